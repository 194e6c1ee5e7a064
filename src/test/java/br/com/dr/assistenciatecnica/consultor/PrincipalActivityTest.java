/*
 * Robolectric tests for the main screen after a login and an update sync against the API stub.
 * They cover capturing and listing appointments, showing one appointment's client and vehicle,
 * starting a visit, walk-ins, the finished-appointments picker, the options menu, settings and the
 * sync timer. Before each test, loginAndSync logs in, triggers update from the menu and runs the
 * service it started, so local tables are filled; stopApi stops the stub after each test.
 * Appointment rows are read and changed through AppHost.agendamento and update, and row counts
 * come from SyncTest.rows.
 */
package br.com.dr.assistenciatecnica.consultor;

import static br.com.dr.assistenciatecnica.consultor.SyncTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Passante;
import br.com.dr.assistenciatecnica.models.Veiculo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    private ApiServer api;
    private PrincipalActivity principal;

    @Before
    public void loginAndSync() throws Exception {
        api = AppHost.api();
        principal = AppHost.login("joao", "1234");
        // The update menu item starts a service, and runStartedService runs it so the local tables
        // hold the stub's data before any test.
        shadowOf(principal).clickMenuItem(R.id.action_update);
        AppHost.runStartedService();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void captureSendsTheAppointmentAndListsIt() throws Exception {
        // Nothing is listed before capture; capturing 1001 must send it to the stub with status E
        // right away.
        assertEquals(0, list(principal, R.id.principal_agendamentos).getAdapter().getCount());
        AppHost.capture(principal, 1001);

        assertEquals("E", api.held("agendamentos", 1001).get("indr_status").getTextValue());
        // Capture then starts a sync limited to negotiation data, after which 1001 is the only
        // listed row.
        Intent sync = AppHost.runStartedService();
        assertTrue(sync.getBooleanExtra("onlyGetNegociacao", false));
        ListView agendamentos = list(principal, R.id.principal_agendamentos);
        assertEquals(1, agendamentos.getAdapter().getCount());
        assertEquals("1001", ((HashMap<?, ?>) agendamentos.getAdapter().getItem(0)).get("id"));
    }

    @Test
    public void tappingAnAppointmentShowsClientAndVehicle() throws Exception {
        AppHost.capture(principal, 1001);
        ListView agendamentos = list(principal, R.id.principal_agendamentos);
        // Tapping the listed appointment fills the client and vehicle fields on the main screen.
        agendamentos.performItemClick(agendamentos.getAdapter().getView(0, null, agendamentos), 0, 1001);

        assertEquals("Carlos Pereira", text(R.id.principal_cliente_nome));
        assertEquals("ABC1D23", text(R.id.principal_veiculo_placa));
        assertEquals("Gol 1.0 prata", text(R.id.principal_veiculo_desc));
        assertEquals("9BWZZZ377VT004251", text(R.id.principal_veiculo_chassi));
    }

    @Test
    public void listShowsOnlyThisConsultantsAppointmentsInService() throws Exception {
        AppHost.capture(principal, 1001);
        // Moves 1002 to status T with a finish time and 1003 to T without one; after atualizaGrid,
        // only the captured 1001 stays listed.
        Agendamento finished = AppHost.agendamento(principal, 1002);
        finished.indr_status = "T";
        finished.dthr_atendimento_finalizado = "15/12/2026 10:00";
        finished.update();
        Agendamento other = AppHost.agendamento(principal, 1003);
        other.indr_status = "T";
        other.update();
        principal.atualizaGrid();

        assertEquals(1, list(principal, R.id.principal_agendamentos).getAdapter().getCount());
    }

    @Test
    public void iniciarStampsOnceAndOpensTheVisit() throws Exception {
        // With nothing selected, Iniciar only shows a warning.
        principal.findViewById(R.id.resumo_atendimento_botao).performClick();
        assertEquals("Selecione um atendimento antes de Iniciar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppHost.capture(principal, 1001);
        // Starting 1001 stamps the consultant time, flags the row for sending with "S" and opens
        // AtendimentoActivity with the appointment id in a HashMap extra.
        Intent visit = AppHost.iniciar(principal, 1001);

        Agendamento agendamento = AppHost.agendamento(principal, 1001);
        assertNotNull(agendamento.dthr_atendimento_consultor);
        assertEquals("S", agendamento.indr_envia);
        assertEquals(AtendimentoActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("1001", ((HashMap<?, ?>) visit.getSerializableExtra("Agendamento")).get("id"));

        // A second Iniciar must not restamp: the time is set to a fixed earlier value, which must
        // survive the click.
        agendamento.dthr_atendimento_consultor = "01/01/2020 08:00";
        agendamento.update();
        principal.findViewById(R.id.resumo_atendimento_botao).performClick();
        assertEquals("01/01/2020 08:00", AppHost.agendamento(principal, 1001).dthr_atendimento_consultor);
    }

    @Test
    public void walkInIsSentAndCanThenBeCaptured() throws Exception {
        // A walk-in plate is stored with indr_envia "N", and a sync limited to appointments is
        // started. Afterwards the capture dialog lists 4 appointments and a vehicle row exists for
        // the plate.
        AppHost.walkIn(principal, "QWE1R23");

        assertEquals(1, rows(new Passante(principal), "numr_licenca = 'QWE1R23' and indr_envia = 'N'"));
        Intent sync = AppHost.runStartedService();
        assertTrue(sync.getBooleanExtra("onlyGetAgendamentos", false));
        principal.findViewById(R.id.capturar_atendimento_botao).performClick();
        ListView capturar = list(ShadowAlertDialog.getLatestAlertDialog(), R.id.listViewCapturarAtendimento);
        assertEquals(4, capturar.getAdapter().getCount());
        assertEquals(1, rows(new Veiculo(principal), "numr_licenca = 'QWE1R23'"));
    }

    @Test
    public void walkInWithEmptyPlateStoresNothing() throws Exception {
        // Confirming with a blank plate shows a prompt for the plate and stores no walk-in row, so
        // no row has id_local above 0.
        principal.findViewById(R.id.inserir_passante_botao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Por favor informe a placa do veículo"));
        assertEquals(0, rows(new Passante(principal), "id_local > 0"));
    }

    @Test
    public void finalizadosListsTheDaysFinishedAppointments() throws Exception {
        // After 1002 is marked F, accepting the date picker's default date lists it as the only
        // finished appointment, and tapping it opens the visit for 1002.
        Agendamento agendamento = AppHost.agendamento(principal, 1002);
        agendamento.indr_status = "F";
        agendamento.update();

        principal.findViewById(R.id.activity_principal_button_finalizados).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView finalizados = list(dialog, R.id.listViewCapturarAtendimento);
        assertEquals(1, finalizados.getAdapter().getCount());
        finalizados.performItemClick(finalizados.getAdapter().getView(0, null, finalizados), 0, 1002);
        Intent visit = shadowOf(principal).getNextStartedActivity();
        assertEquals(AtendimentoActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("1002", ((HashMap<?, ?>) visit.getSerializableExtra("Agendamento")).get("id"));
    }

    @Test
    public void menuOpensTransportAndFinishes() throws Exception {
        // The transport item starts TransclienteActivity, and the finish item closes the screen.
        shadowOf(principal).clickMenuItem(R.id.action_transcliente);
        assertEquals(TransclienteActivity.class.getName(),
                shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        shadowOf(principal).clickMenuItem(R.id.action_finish);
        assertTrue(principal.isFinishing());
    }

    @Test
    public void menuSettingsAreStoredAndReloaded() throws Exception {
        // The URL field must point at the local host. A timer of 60 is saved and shown again,
        // while a blank timer is rejected with a toast and 60 is kept.
        shadowOf(principal).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((EditText) dialog.findViewById(R.id.config_dialog_url)).getText().toString().startsWith("http://127.0.0.1:"));
        ((EditText) dialog.findViewById(R.id.config_dialog_timer)).setText("60");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(principal).clickMenuItem(R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("60", ((EditText) dialog.findViewById(R.id.config_dialog_timer)).getText().toString());

        ((EditText) dialog.findViewById(R.id.config_dialog_timer)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O timer deve ser um número inteiro de segundos.", ShadowToast.getTextOfLatestToast());
        shadowOf(principal).clickMenuItem(R.id.action_settings);
        assertEquals("60", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.config_dialog_timer)).getText().toString());
    }

    @Test
    public void theSyncTimerIsReplacedOnEachResumeAndCancelledAtDestroy() throws Exception {
        // Counts timer tasks through AppHost.timerTasks. Setting up a second screen adds one,
        // pause and resume keep the count so the task is replaced rather than added, and destroy
        // removes it.
        int before = AppHost.timerTasks("size");
        ActivityController<PrincipalActivity> screen = Robolectric.buildActivity(PrincipalActivity.class, principal.getIntent()).setup();
        assertEquals(before + 1, AppHost.timerTasks("size"));
        screen.pause().resume();
        assertEquals(before + 1, AppHost.timerTasks("size"));
        screen.pause().stop().destroy();
        assertEquals(before, AppHost.timerTasks("size"));
    }


    private String text(int id) {
        return ((TextView) principal.findViewById(id)).getText().toString();
    }

    /**
     * Finds a ListView in either an AlertDialog or the main screen, the two places these tests
     * read lists from; any other owner fails the cast.
     */
    private static ListView list(Object owner, int id) {
        return (ListView) (owner instanceof AlertDialog ? ((AlertDialog) owner).findViewById(id)
                : ((PrincipalActivity) owner).findViewById(id));
    }
}
