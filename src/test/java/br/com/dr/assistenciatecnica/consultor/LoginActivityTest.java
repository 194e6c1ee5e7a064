/*
 * Robolectric tests that drive the login screen through its views: the labels shown at start, the
 * settings dialog that stores the API address and sync timer, the exit button, and logins against
 * a local API stub. The login helper launches the screen, fills both fields and clicks Entrar.
 * Tests that reach the server then wait with AppHost.waitFor, because the outcome arrives later,
 * and check either the stored session and next activity or a toast. Only tests that start the stub
 * set the api field, and stopApi stops it after each test.
 */
package br.com.dr.assistenciatecnica.consultor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.models.Parametros;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Stays null when a test needs no server or has stopped it itself; stopApi skips it then.
     */
    private ApiServer api;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        assertEquals("Versão: 1.0.28", ((TextView) activity.findViewById(R.id.login_lbl_version)).getText().toString());
        assertEquals("Entrar", ((TextView) activity.findViewById(R.id.login_btn_entrar)).getText().toString());
        assertEquals("Configurações", ((TextView) activity.findViewById(R.id.login_btn_config)).getText().toString());
    }

    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        // The config button opens the settings dialog, which starts out with the default API
        // address.
        activity.findViewById(R.id.login_btn_config).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://api.example:8802/index.php", ((EditText) dialog.findViewById(R.id.config_dialog_url)).getText().toString());
        ((EditText) dialog.findViewById(R.id.config_dialog_url)).setText("http://127.0.0.1:9999");
        ((EditText) dialog.findViewById(R.id.config_dialog_timer)).setText("45");
        // Idling the main looper runs what the positive button posted, so the values are saved and
        // the follow-up alert is shown before the asserts run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the settings back from the database row with primary key 1 rather than from the
        // dialog, proving they were stored; the latest alert must then ask for a restart.
        Parametros stored = new Parametros(activity);
        stored.findByPk(1);
        assertEquals("http://127.0.0.1:9999", stored.api);
        assertEquals(45, stored.timer);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("reiniciar"));

        // Opening settings again, this time from the options menu, must show the values just
        // saved, not the defaults.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://127.0.0.1:9999", ((EditText) dialog.findViewById(R.id.config_dialog_url)).getText().toString());
        assertEquals("45", ((EditText) dialog.findViewById(R.id.config_dialog_timer)).getText().toString());

        ((EditText) dialog.findViewById(R.id.config_dialog_timer)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O timer deve ser um número inteiro de segundos.", ShadowToast.getTextOfLatestToast());
        stored.findByPk(1);
        assertEquals(45, stored.timer);
    }

    @Test
    public void sairFinishes() throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        activity.findViewById(R.id.login_btn_sair).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightLoginStoresTheSessionAndOpensTheMainScreen() throws Exception {
        api = AppHost.api();
        final LoginActivity activity = login("joao", "1234");
        // The login result comes later, so the test waits until the screen finishes before reading
        // the session.
        AppHost.waitFor(() -> activity.isFinishing());

        // The session lives in the "usuario" shared preferences: login name, id 12, astempr_id 3
        // and a non-empty desc_uid.
        SharedPreferences prefs = activity.getSharedPreferences("usuario", 0);
        assertEquals("joao", prefs.getString("desc_login", null));
        assertEquals(12, prefs.getLong("id", 0));
        assertEquals(3, prefs.getLong("astempr_id", 0));
        assertFalse(prefs.getString("desc_uid", "").isEmpty());
        // The next started activity must be PrincipalActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        api = AppHost.api();
        final LoginActivity activity = login("joao", "errada");
        // Waits for any toast; its text must be the server's message, and the screen must neither
        // finish nor start another activity.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noServerSaysSo() throws Exception {
        api = AppHost.api();
        // Stopping the stub right after starting it leaves nothing listening; clearing the field
        // keeps stopApi from stopping it twice.
        api.stop();
        api = null;
        final LoginActivity activity = login("joao", "1234");
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Não foi possível encontrar o servidor", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Launches a fresh login screen, fills both fields and clicks Entrar; callers wait for the
     * outcome themselves.
     */
    private static LoginActivity login(String login, String senha) throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        ((EditText) activity.findViewById(R.id.login_txt_login)).setText(login);
        ((EditText) activity.findViewById(R.id.login_txt_password)).setText(senha);
        activity.findViewById(R.id.login_btn_entrar).performClick();
        return activity;
    }
}
