/*
 * Drives the extra-service form on a finished visit and the client transport screen through
 * Robolectric. Each test checks what the local tables and lists show, and what the API stub holds
 * or receives after a sync. Every test gets its own stub from AppHost.api() and stops it
 * afterwards. The helpers at the end chain the UI steps: finishedVisit and transport bring the app
 * to the screen under test, and form and book follow the activity or dialog that each tap opens.
 * The main looper is idled after taps so that posted work finishes before the assertions run.
 */
package br.com.dr.assistenciatecnica.consultor;

import static br.com.dr.assistenciatecnica.consultor.SyncTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.models.ServicoAdicional;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * DeviceCamera is installed as a shadow, so the camera opened by the photo dialog can be reached
 * through DeviceCamera.opened and checked for release.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class ServicoTransporteTest {

    private ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = AppHost.api();
    }

    @After
    public void stopApi() {
        // Runs after every test, failed ones included.
        api.stop();
    }

    @Test
    public void anExtraServiceIsSavedListedEditedWithPhotosAndSent() throws Exception {
        AtendimentoActivity finished = finishedVisit();
        assertEquals(8, finished.actionbar.getTabCount());
        AppHost.select(finished, finished.servicoAdicionalTab);
        finished.findViewById(R.id.fragment_servico_adicional_add).performClick();
        ServicoAdicionalFormActivity form = form(finished);
        // The value is typed as plain digits and read as cents: 15000 shows as R$ 150,00 in the
        // form and reaches the API as 150.00.
        fill(form, "Alinhamento", "15000", "Cliente autorizou");
        assertEquals("R$\u00a0150,00", ((EditText) form.findViewById(R.id.activity_servico_adicional_form_valr_servico)).getText().toString());
        form.findViewById(R.id.activity_servico_adicional_form_button_salvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.isFinishing());
        ListView servicos = (ListView) finished.findViewById(R.id.fragment_servico_adicional_list);
        assertEquals(1, servicos.getAdapter().getCount());
        assertEquals("Alinhamento", ((TextView) servicos.getAdapter().getView(0, null, servicos)
                .findViewById(R.id.list_item_servico_adicional_desc_servico)).getText().toString());
        AppHost.sync(finished);
        // This is the local id of the one saved service; with any other row count it stays 0 and
        // the held lookups below fail.
        long id = new ServicoAdicional(finished).findAll().size() == 1 ? Long.parseLong(new ServicoAdicional(finished).findAll().get(0).get("id")) : 0;
        assertEquals("150.00", api.held("servicos_adicionais", id).get("valr_servico").getTextValue());
        // A newly sent service goes out with status P.
        assertEquals("P", api.held("servicos_adicionais", id).get("indr_status").getTextValue());

        // Tapping the listed row reopens the saved service in the form, where the photo gallery is
        // shown.
        servicos.performItemClick(servicos.getAdapter().getView(0, null, servicos), 0, servicos.getAdapter().getItemId(0));
        form = form(finished);
        assertEquals(View.VISIBLE, form.findViewById(R.id.activity_servico_adicional_form_galeria).getVisibility());
        addPhoto(form);
        addPhoto(form);
        AdapterView<?> fotos = (AdapterView<?>) form.findViewById(R.id.activity_servico_adicional_form_image_list);
        assertEquals(2, fotos.getAdapter().getCount());
        // Long-pressing the second photo and confirming the dialog removes it, leaving one.
        fotos.getOnItemLongClickListener().onItemLongClick(fotos, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((AdapterView<?>) form.findViewById(R.id.activity_servico_adicional_form_image_list)).getAdapter().getCount());
        ((EditText) form.findViewById(R.id.activity_servico_adicional_form_valr_servico)).setText("17550");
        // Saves the edited value 17550, which as cents must reach the API as 175.50 after the next
        // sync.
        form.findViewById(R.id.activity_servico_adicional_form_button_salvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppHost.sync(finished);
        assertEquals("175.50", api.held("servicos_adicionais", id).get("valr_servico").getTextValue());
        // The list row formats the same value without the trailing zero.
        assertEquals("R$ 175,5", row((ListView) finished.findViewById(R.id.fragment_servico_adicional_list), 0, R.id.list_item_servico_adicional_valr_servico));
        // Only the photo left after the deletion is sent, and it is tied to the service through
        // astsead_id.
        JsonNode foto = api.received("midias_adicionais").get(0);
        assertEquals(id, foto.get("astsead_id").getLongValue());
        assertEquals(1, api.received("midias_adicionais").size());

        // The form closed while its photo dialog is open lets the camera go.
        servicos.performItemClick(servicos.getAdapter().getView(0, null, servicos), 0, servicos.getAdapter().getItemId(0));
        // Built through a controller rather than form(), so the test can drive pause, stop and
        // destroy itself.
        ActivityController<ServicoAdicionalFormActivity> closing = Robolectric.buildActivity(ServicoAdicionalFormActivity.class, shadowOf(finished).getNextStartedActivity()).setup();
        closing.get().findViewById(R.id.activity_servico_adicional_form_button_add_image).performClick();
        closing.pause().stop().destroy();
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
    }

    @Test
    public void anEmptyDescriptionOrAZeroValueIsRefused() throws Exception {
        AtendimentoActivity finished = finishedVisit();
        AppHost.select(finished, finished.servicoAdicionalTab);
        finished.findViewById(R.id.fragment_servico_adicional_add).performClick();
        ServicoAdicionalFormActivity form = form(finished);

        // Each refusal shows its message in an alert, and the last assertion proves that neither
        // attempt stored a local row.
        fill(form, "", "15000", "");
        form.findViewById(R.id.activity_servico_adicional_form_button_salvar).performClick();
        assertEquals("A descrição do serviço é obrigatória.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 000 counts as a zero value, not as an empty field.
        fill(form, "Alinhamento", "000", "");
        form.findViewById(R.id.activity_servico_adicional_form_button_salvar).performClick();
        assertEquals("O valor do serviço deve ser informado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, rows(new ServicoAdicional(form), "id_local > 0"));
    }

    @Test
    public void aFreeSeatTakesAClientInServiceAndIsSent() throws Exception {
        TransclienteActivity transporte = transport(1001);
        ListView horarios = (ListView) transporte.findViewById(R.id.transcliente_list_horarios);
        assertEquals(2, horarios.getAdapter().getCount());
        // The first slot's free-seat text, reduced to its digits, reads 3.
        assertEquals("3", row(horarios, 0, R.id.list_transcliente_vagas).replaceAll("\\D", ""));

        // After booking in slot 0, the seat list shows two named rows and the third still marked
        // Livre.
        book(transporte, 0, 0);
        ListView clientes = (ListView) transporte.findViewById(R.id.transcliente_list_clientes);
        assertEquals("Pedro Alves", row(clientes, 0, R.id.list_transcliente_nome));
        assertEquals("Carlos Pereira", row(clientes, 1, R.id.list_transcliente_nome));
        assertEquals("Livre", row(clientes, 2, R.id.list_transcliente_destaque));

        // The update menu starts the sync service, which sends the booked passenger with the slot
        // id 80.
        shadowOf(transporte).clickMenuItem(R.id.action_update);
        AppHost.runStartedService();
        JsonNode passageiro = api.received("passageiros").get(0);
        assertEquals("Carlos Pereira", passageiro.get("desc_passageiro").getTextValue());
        assertEquals(80, passageiro.get("asttrho_id").getLongValue());
    }

    @Test
    public void aSeatBookedHereIsNotOfferedAgain() throws Exception {
        TransclienteActivity transporte = transport(1001);
        book(transporte, 0, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView clientes = (ListView) transporte.findViewById(R.id.transcliente_list_clientes);
        // The just-booked seat now reads Ocupado, and tapping it opens no dialog: the latest alert
        // is still the picker used for the booking.
        assertEquals("Ocupado", row(clientes, 1, R.id.list_transcliente_destaque));
        clientes.performItemClick(clientes.getAdapter().getView(1, null, clientes), 1, clientes.getAdapter().getItemId(1));
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void twoPassengersAreBothSent() throws Exception {
        TransclienteActivity transporte = transport(1001, 1002);
        // Both bookings use slot 1 and take picker positions 0 and 1, so two different passengers
        // go out.
        book(transporte, 1, 0);
        book(transporte, 1, 1);
        shadowOf(transporte).clickMenuItem(R.id.action_update);
        AppHost.runStartedService();

        assertEquals(2, api.received("passageiros").size());
        assertTrue(!api.received("passageiros").get(0).get("desc_passageiro").equals(api.received("passageiros").get(1).get("desc_passageiro")));
    }

    @Test
    public void transportMenuGoesBackToTheAppointmentsAndFinishes() throws Exception {
        TransclienteActivity transporte = transport(1001);
        // The appointments menu starts the main screen and finishes the transport screen.
        shadowOf(transporte).clickMenuItem(R.id.action_agendamentos);
        assertEquals(PrincipalActivity.class.getName(), shadowOf(transporte).getNextStartedActivity().getComponent().getClassName());
        assertTrue(transporte.isFinishing());

        transporte = Robolectric.buildActivity(TransclienteActivity.class).setup().get();
        shadowOf(transporte).clickMenuItem(R.id.action_settings);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // The settings dialog shows the URL of the local stub.
        assertTrue(((EditText) settings.findViewById(R.id.config_dialog_url)).getText().toString().startsWith("http://127.0.0.1:"));
        ((EditText) settings.findViewById(R.id.config_dialog_timer)).setText("");
        // Confirming with an empty timer is rejected with a toast.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O timer deve ser um número inteiro de segundos.", ShadowToast.getTextOfLatestToast());
        shadowOf(transporte).clickMenuItem(R.id.action_finish);
        assertTrue(transporte.isFinishing());
    }

    /** Logs in, captures the appointments and opens transport from the main screen's menu. */
    private static TransclienteActivity transport(long... captured) throws Exception {
        PrincipalActivity principal = AppHost.login("joao", "1234");
        // A full sync runs first; each listed appointment is then captured, and the service
        // started by the capture is run.
        shadowOf(principal).clickMenuItem(R.id.action_update);
        AppHost.runStartedService();
        for (long id : captured) {
            AppHost.capture(principal, id);
            AppHost.runStartedService();
        }
        shadowOf(principal).clickMenuItem(R.id.action_transcliente);
        // Transport is built from the intent the menu started, so it receives the same extras the
        // app would pass.
        return Robolectric.buildActivity(TransclienteActivity.class, shadowOf(principal).getNextStartedActivity()).setup().get();
    }

    /** Chooses the slot, taps its first free seat and picks the client at that position. */
    private static void book(TransclienteActivity transporte, int horario, int cliente) {
        ListView horarios = (ListView) transporte.findViewById(R.id.transcliente_list_horarios);
        horarios.performItemClick(horarios.getAdapter().getView(horario, null, horarios), horario, horarios.getAdapter().getItemId(horario));
        ListView clientes = (ListView) transporte.findViewById(R.id.transcliente_list_clientes);
        // Scans for the first seat row whose id_local is "0", which marks a free seat, and taps
        // it. When no seat is free, nothing is tapped and the picker read below is whatever alert
        // was shown last.
        for (int i = 0; i < clientes.getAdapter().getCount(); i++) {
            if ("0".equals(((HashMap<?, ?>) clientes.getAdapter().getItem(i)).get("id_local"))) {
                clientes.performItemClick(clientes.getAdapter().getView(i, null, clientes), i, clientes.getAdapter().getItemId(i));
                break;
            }
        }
        ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The picker position is passed as the item id as well.
        picker.performItemClick(picker.getAdapter().getView(cliente, null, picker), cliente, cliente);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Visit 1001 finished (signature, Finalizar, sync) and opened again as Finalizados opens it. */
    private static AtendimentoActivity finishedVisit() throws Exception {
        AtendimentoActivity visit = AppHost.visit(1001);
        ((EditText) visit.findViewById(R.id.dados_agendamento_km)).setText("12000");
        AppHost.select(visit, visit.assinaturaTab);
        // Fills the km field, presses Finalizar on the signature tab and syncs, so the visit is
        // stored as finished before it is reopened.
        visit.findViewById(R.id.fragment_assinatura_finalizar).performClick();
        AppHost.sync(visit);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("id", "1001");
        // Reopened with a map that holds only the id, under the Agendamento extra.
        return AppHost.open(new Intent(visit, AtendimentoActivity.class).putExtra("Agendamento", extra));
    }

    /**
     * Builds the activity the visit started last, so call it right after the tap that opens the
     * form.
     */
    private static ServicoAdicionalFormActivity form(AtendimentoActivity visit) {
        return Robolectric.buildActivity(ServicoAdicionalFormActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
    }

    private static void fill(ServicoAdicionalFormActivity form, String descricao, String valor, String observacao) {
        ((EditText) form.findViewById(R.id.activity_servico_adicional_form_desc_servico)).setText(descricao);
        ((EditText) form.findViewById(R.id.activity_servico_adicional_form_valr_servico)).setText(valor);
        ((EditText) form.findViewById(R.id.activity_servico_adicional_form_desc_observacao)).setText(observacao);
    }

    private static void addPhoto(ServicoAdicionalFormActivity form) {
        // Adds one photo per call: open the dialog, tap its frame, then confirm. Two calls give
        // the count of 2 checked above.
        form.findViewById(R.id.activity_servico_adicional_form_button_add_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.activity_servico_adicional_form_dialog_frame).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position, int id) {
        // Inflates a fresh row for the position and reads the text of the given view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

}
