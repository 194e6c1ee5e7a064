package br.com.dr.assistenciatecnica.consultor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        assertEquals("Versão: 1.0.28", ((TextView) activity.findViewById(R.id.login_lbl_version)).getText().toString());
        assertEquals("Entrar", ((Button) activity.findViewById(R.id.login_btn_entrar)).getText().toString());
    }

    @Test
    public void sairFinishes() throws Exception {
        LoginActivity activity = (LoginActivity) AppHost.launch().get();
        activity.findViewById(R.id.login_btn_sair).performClick();
        assertTrue(activity.isFinishing());
    }
}
