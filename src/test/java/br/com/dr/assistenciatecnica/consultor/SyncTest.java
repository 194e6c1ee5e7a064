/*
 * Exercises FastSAGAPollService against the API stub after logging in, by counting rows in the
 * local ActiveRecord tables and reading records back. start runs the service in full or in one
 * partial mode, receptionAtAnotherDesk changes an appointment on the server, and rows turns a SQL
 * condition into a count that ServicoTransporteTest reuses.
 */
package br.com.dr.assistenciatecnica.consultor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import apistub.ApiServer;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.framework.utils.Config;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoChecklistItem;
import br.com.dr.assistenciatecnica.models.AgendamentoPacote;
import br.com.dr.assistenciatecnica.models.Empresa;
import br.com.dr.assistenciatecnica.models.Entidade;
import br.com.dr.assistenciatecnica.models.Kit;
import br.com.dr.assistenciatecnica.models.PacoteKit;
import br.com.dr.assistenciatecnica.models.ParametroEmpresa;
import br.com.dr.assistenciatecnica.models.Pertence;
import br.com.dr.assistenciatecnica.models.TransclienteHorario;
import br.com.dr.assistenciatecnica.models.Usuario;
import br.com.dr.assistenciatecnica.models.Veiculo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private ApiServer api;
    /**
     * The logged-in main screen, used as the context for every model and as the activity that
     * starts the service.
     */
    private PrincipalActivity principal;

    @Before
    public void login() throws Exception {
        api = AppHost.api();
        principal = AppHost.login("joao", "1234");
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void fullSyncPullsTheDayIntoTheLocalTablesAndRefreshesTheList() throws Exception {
        // Appointment 1002 is assigned on the server first; it is the one whose checklist items
        // and packages are counted below.
        receptionAtAnotherDesk(1002);
        Calendar today = Calendar.getInstance();
        // Today's log file, named log_ followed by year, month and day; %<t reuses the same
        // Calendar for each part.
        File log = new File(Config.BASE_FILE_PATH, String.format("log_%tY%<tm%<td.txt", today));
        // File.length gives 0 when the file does not exist yet, so the growth check also holds on
        // the first write of the day.
        long logged = log.length();
        shadowOf(principal).clickMenuItem(R.id.action_update);
        AppHost.runStartedService();

        assertEquals(3, rows(new Agendamento(principal), "id > 0"));
        assertEquals(3, rows(new Entidade(principal), "id > 0"));
        assertEquals(3, rows(new Veiculo(principal), "id > 0"));
        assertEquals(2, rows(new Usuario(principal), "id > 0"));
        assertEquals(1, rows(new Empresa(principal), "id = 3"));
        assertEquals(1, rows(new ParametroEmpresa(principal), "astempr_id = 3"));
        assertEquals(3, rows(new Kit(principal), "id > 0"));
        assertEquals(2, rows(new AgendamentoChecklistItem(principal), "astagen_id = 1002"));
        assertEquals(2, rows(new AgendamentoPacote(principal), "astagen_id = 1002"));
        assertEquals(3, rows(new PacoteKit(principal), "id > 0"));
        assertEquals(3, rows(new Pertence(principal), "astempr_id = 3"));
        assertEquals(2, rows(new TransclienteHorario(principal), "id > 0"));
        // Three appointments are stored, but the refreshed main list shows only one.
        assertEquals(1, ((ListView) principal.findViewById(R.id.principal_agendamentos)).getAdapter().getCount());
        assertTrue(log.length() > logged);
    }

    @Test
    public void partialModesPullOnlyTheirPart() throws Exception {
        // The appointments-only mode leaves belongings and packages empty.
        start("onlyGetAgendamentos");
        assertEquals(3, rows(new Agendamento(principal), "id > 0"));
        assertEquals(0, rows(new Pertence(principal), "id > 0"));
        assertEquals(0, rows(new AgendamentoPacote(principal), "id > 0"));

        receptionAtAnotherDesk(1001);
        start("onlyGetNegociacao");
        // After the reception capture, a negotiation pull still leaves the status at O.
        assertEquals("O", AppHost.agendamento(principal, 1001).indr_status);
        Agendamento agendamento = AppHost.agendamento(principal, 1001);
        // With the local status set to E, the next negotiation pull brings this appointment's
        // packages and checklist items, but still no kits or companies.
        agendamento.indr_status = "E";
        agendamento.update();
        start("onlyGetNegociacao");
        assertEquals(2, rows(new AgendamentoPacote(principal), "astagen_id = 1001"));
        assertEquals(2, rows(new AgendamentoChecklistItem(principal), "astagen_id = 1001"));
        assertEquals(0, rows(new Kit(principal), "id = 92"));
        assertEquals(0, rows(new Empresa(principal), "id > 0"));
    }

    @Test
    public void aStoredAppointmentAndTheCompanyAreUpdatedByTheNextSync() throws Exception {
        start("onlyGetAgendamentos");
        // Stores the company and its parameters, so they can be edited locally below.
        start(null);
        Agendamento agendamento = AppHost.agendamento(principal, 1001);
        agendamento.desc_telefone = "000";
        agendamento.update();
        ParametroEmpresa parametro = new ParametroEmpresa(principal);
        // findByAttributes loads the row that matches the attributes already set, here the id.
        parametro.id = 1L;
        parametro.findByAttributes();
        parametro.numr_minuto_agendamento = 99L;
        parametro.update();
        Empresa empresa = new Empresa(principal);
        empresa.id = 3L;
        empresa.findByAttributes();
        empresa.nome_razao_empresa = "Outra";
        empresa.update();
        receptionAtAnotherDesk(1001);

        // The next full sync overwrites the local edits to the phone, the parameter and the
        // company name. The status follows the server, and the appointment is not duplicated.
        start(null);
        assertEquals("988887777", AppHost.agendamento(principal, 1001).desc_telefone);
        assertEquals("E", AppHost.agendamento(principal, 1001).indr_status);
        parametro = new ParametroEmpresa(principal);
        parametro.id = 1L;
        parametro.findByAttributes();
        assertEquals(15L, (long) parametro.numr_minuto_agendamento);
        empresa = new Empresa(principal);
        empresa.id = 3L;
        empresa.findByAttributes();
        assertEquals("Oficina Modelo", empresa.nome_razao_empresa);
        assertEquals(1, rows(new Agendamento(principal), "id = 1001"));
    }

    @Test
    public void aLikeCriteriaMatchesTheTextAndACriteriaWithoutConditionsTakesEveryRow() throws Exception {
        start(null);
        Entidade cliente = new Entidade(principal);
        cliente.criteria = new Criteria();
        // The true flag makes this a LIKE comparison, so the % matches any ending.
        cliente.criteria.compare("nome_razao_social", "Carlos P%", true);
        assertEquals(1, cliente.findAllByAttributes().size());

        cliente.criteria = new Criteria();
        // A criteria holding only an order has no condition and returns every row.
        cliente.criteria.addOrder("nome_razao_social");
        assertEquals(3, cliente.findAllByAttributes().size());
    }

    @Test
    public void aStartedVisitWaitingToBeSentKeepsItsStartTimeThroughTheWalkInPull() throws Exception {
        start(null);
        AppHost.capture(principal, 1001);
        AppHost.runStartedService();
        // Starts the visit, which records its start time locally before anything is sent.
        AppHost.iniciar(principal, 1001);
        String inicio = AppHost.agendamento(principal, 1001).dthr_atendimento_consultor;

        AppHost.walkIn(principal, "QWE1R23");
        // The walk-in starts the service in appointments-only mode, and runStartedService hands
        // back that intent.
        assertTrue(AppHost.runStartedService().getBooleanExtra("onlyGetAgendamentos", false));
        // After that pull, the started visit is still flagged S, meaning it is waiting to be sent.
        assertEquals("S", AppHost.agendamento(principal, 1001).indr_envia);
        start(null);
        // The next full sync sends the start time recorded before the walk-in, not one overwritten
        // by the pull.
        assertEquals(inicio, api.held("agendamentos", 1001).get("dthr_atendimento_consultor").getTextValue());
    }

    /** The service run in the given partial mode (or a full run), as the app's tasks start it. */
    private void start(String mode) throws Exception {
        Intent intent = new Intent(principal, FastSAGAPollService.class);
        // A null mode means a full run; otherwise the mode name is set as a true boolean extra.
        if (mode != null) {
            intent.putExtra(mode, true);
        }
        principal.startService(intent);
        AppHost.runStartedService();
    }

    /** The reception desk captures the appointment for joao through the API. */
    private void receptionAtAnotherDesk(long id) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + api.getPort() + "/agendamento/" + id).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The token the login stored under desc_uid in the usuario preferences authorises the
        // call.
        put.setRequestProperty("Authorization", "Bearer " + principal.getSharedPreferences("usuario", 0).getString("desc_uid", ""));
        OutputStream out = put.getOutputStream();
        // Assigns the consultant with id 12, and sets a reception time and a new phone number.
        out.write("{\"astusua_id_consultor\": 12, \"dthr_atendimento_recepcao\": \"15/12/2026 08:00\", \"desc_telefone\": \"988887777\"}".getBytes("UTF-8"));
        out.close();
        // Any response other than 200 fails the test here, rather than in a later assertion.
        assertEquals(200, put.getResponseCode());
    }


    static int rows(ActiveRecord model, String condition) throws Exception {
        // Replaces any criteria the model had, so each count uses only this raw SQL condition.
        model.criteria = new Criteria();
        model.criteria.addCondition(condition);
        return model.findAllByAttributes().size();
    }
}
