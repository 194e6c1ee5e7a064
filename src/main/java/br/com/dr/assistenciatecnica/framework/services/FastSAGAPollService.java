/*
 * Runs as an IntentService that keeps a local active-record database in step with a REST API. Each
 * intent loads the API base address from the stored Parametros row, rebuilds the static URL
 * templates from it, opens a dated log file and runs one of three passes chosen by boolean extras.
 * The full pass first pushes every row flagged indr_envia = 'S' with POST or PUT and clears the
 * flag on HTTP 200. It then pulls appointments, checklists, company data, kits, negotiations,
 * package items, belongings, transport data and additional services, and writes them to local rows
 * matched by server id. The company id and the bearer token come from the "usuario" preferences,
 * and local broadcasts announce refreshed appointment data.
 */
package br.com.dr.assistenciatecnica.framework.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.Config;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.framework.utils.FileLog;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoCampanha;
import br.com.dr.assistenciatecnica.models.AgendamentoCampanhaRequest;
import br.com.dr.assistenciatecnica.models.AgendamentoChecklist;
import br.com.dr.assistenciatecnica.models.AgendamentoChecklistItem;
import br.com.dr.assistenciatecnica.models.AgendamentoChecklistItemRequest;
import br.com.dr.assistenciatecnica.models.AgendamentoFinalizar;
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.AgendamentoKitRequest;
import br.com.dr.assistenciatecnica.models.AgendamentoPacote;
import br.com.dr.assistenciatecnica.models.AgendamentoPertence;
import br.com.dr.assistenciatecnica.models.AgendamentoPertenceRequest;
import br.com.dr.assistenciatecnica.models.AgendamentoRequest;
import br.com.dr.assistenciatecnica.models.Avaria;
import br.com.dr.assistenciatecnica.models.AvariaMidia;
import br.com.dr.assistenciatecnica.models.AvariaMidiaRequest;
import br.com.dr.assistenciatecnica.models.AvariaRequest;
import br.com.dr.assistenciatecnica.models.Campanha;
import br.com.dr.assistenciatecnica.models.CampanhaKit;
import br.com.dr.assistenciatecnica.models.CampanhaKitRequest;
import br.com.dr.assistenciatecnica.models.ChecklistItemRequest;
import br.com.dr.assistenciatecnica.models.ChecklistRequest;
import br.com.dr.assistenciatecnica.models.Empresa;
import br.com.dr.assistenciatecnica.models.EmpresaRequest;
import br.com.dr.assistenciatecnica.models.Entidade;
import br.com.dr.assistenciatecnica.models.KitMidia;
import br.com.dr.assistenciatecnica.models.KitMidiaRequest;
import br.com.dr.assistenciatecnica.models.KitProdutoRequest;
import br.com.dr.assistenciatecnica.models.KitRequest;
import br.com.dr.assistenciatecnica.models.MidiaAdicional;
import br.com.dr.assistenciatecnica.models.MidiaAdicionalRequest;
import br.com.dr.assistenciatecnica.models.Modelo;
import br.com.dr.assistenciatecnica.models.ModeloRequest;
import br.com.dr.assistenciatecnica.models.Pacote;
import br.com.dr.assistenciatecnica.models.PacoteKitRequest;
import br.com.dr.assistenciatecnica.models.PacoteRequest;
import br.com.dr.assistenciatecnica.models.ParametroEmpresa;
import br.com.dr.assistenciatecnica.models.Parametros;
import br.com.dr.assistenciatecnica.models.Passante;
import br.com.dr.assistenciatecnica.models.PassanteRequest;
import br.com.dr.assistenciatecnica.models.Pertence;
import br.com.dr.assistenciatecnica.models.PertenceMidia;
import br.com.dr.assistenciatecnica.models.PertenceMidiaRequest;
import br.com.dr.assistenciatecnica.models.PertenceRequest;
import br.com.dr.assistenciatecnica.models.ProdutoRequest;
import br.com.dr.assistenciatecnica.models.Reclamacao;
import br.com.dr.assistenciatecnica.models.ReclamacaoMidia;
import br.com.dr.assistenciatecnica.models.ReclamacaoMidiaRequest;
import br.com.dr.assistenciatecnica.models.ReclamacaoRequest;
import br.com.dr.assistenciatecnica.models.ServicoAdicional;
import br.com.dr.assistenciatecnica.models.ServicoAdicionalRequest;
import br.com.dr.assistenciatecnica.models.Transcliente;
import br.com.dr.assistenciatecnica.models.TransclienteHorario;
import br.com.dr.assistenciatecnica.models.TransclienteHorarioRequest;
import br.com.dr.assistenciatecnica.models.TransclientePassageiro;
import br.com.dr.assistenciatecnica.models.TransclientePassageiroRequest;
import br.com.dr.assistenciatecnica.models.TransclienteRequest;
import br.com.dr.assistenciatecnica.models.Usuario;
import br.com.dr.assistenciatecnica.models.Veiculo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * Class FastSAGAPollService
 * Api Url must end without slash
 */
public class FastSAGAPollService extends IntentService {

	/**
	 * Default base address. onHandleIntent replaces it with the api value of the Parametros row
	 * with primary key 1. Every template below is concatenated once, when the class is
	 * initialised, so reassigning API_URL alone leaves them unchanged; a template only picks up a
	 * new base when it is rebuilt after API_URL changes. Every path appended below starts with a
	 * slash, so the base must not end with one.
	 */
	public static String API_URL = "http://api.example:8802/index.php";
    public static String LOGIN    = API_URL + "/login";

    /**
     * GET templates. Each %d is filled by String.format with a numeric server id, so
     * GET_AGENDAMENTO formatted with 7 ends in /agendamento/7. Templates without a placeholder
     * also go through String.format, which returns them unchanged because they contain no %
     * sequence.
     */
    public static String GET_AGENDAMENTO     = API_URL + "/agendamento/%d";
    public static String GET_AGENDAMENTOS    = API_URL + "/agendamento";
    public static String GET_AVARIAS_AGENDAMENTO = API_URL + "/agendamento/%d/avaria";
    public static String GET_CHECKLIST       = API_URL + "/negociacao/%d/checklist";
    public static String GET_CONSULTORES     = API_URL + "/consultor-tecnico";
    public static String GET_EMPRESA     = API_URL + "/empresa/%d";
    public static String GET_KITS            = API_URL + "/kits";
    public static String GET_KITS_CAMPANHA   = API_URL + "/campanha/%d/kit";
    /**
     * The company filter is part of this template from the start. GET_KITS and GET_CONSULTORES
     * only gain their astempr_id query parameter when onHandleIntent rebuilds them.
     */
    public static String GET_MODELOS         = API_URL + "/modelo?astempr_id=%d";
    public static String GET_NEGOCIACAO      = API_URL + "/negociacao/%d";
    public static String GET_PACOTE_ITENS    = API_URL + "/pacote/%d/itens";
    public static String GET_PACOTES_NEGOCIACAO = API_URL + "/negociacao/%d/pacotes";
    public static String GET_PERTENCES       = API_URL + "/pertence";
    public static String GET_TRANSCLIENTE    = API_URL + "/transcliente";

    /**
     * POST templates used by the enviaDados* senders. Templates with two placeholders take the
     * parent id first: POST_AVARIA_IMAGEM formatted with 10 and 55 gives
     * /agendamento/10/avaria/55/midia.
     */
    public static String POST_AGENDAMENTO    = API_URL + "/agendamento";
    public static String POST_AGENDAMENTO_KIT = API_URL + "/negociacao/%d/kit";
    public static String POST_AGENDAMENTO_CHECKLIST = API_URL + "/negociacao/%d/checklist/%d";
    public static String POST_AVARIA_AGENDAMENTO = API_URL + "/agendamento/%d/avaria";
    public static String POST_AVARIA_IMAGEM = API_URL + "/agendamento/%d/avaria/%d/midia";
    public static String POST_CAMPANHA_NEGOCIACAO = API_URL + "/negociacao/%d/campanha";
    public static String POST_CLIENTE_ATENDIDO = API_URL + "/agendamento/%d/cliente-atendido";
    public static String POST_CONSULTOR_ATENDENDO = API_URL + "/agendamento/%d/consultor-iniciou-atendimento";
    public static String POST_FINALIZAR_NEGOCIACAO = API_URL + "/negociacao/%d/finalizar-negociacao";
    public static String POST_PERTENCE_AGENDAMENTO = API_URL + "/agendamento/%d/pertence";
    public static String POST_PERTENCE_MIDIA = API_URL + "/pertenceMidia/%d";
    public static String POST_RECLAMACAO = API_URL + "/negociacao/%d/reclamacao";
    public static String POST_RECLAMACAO_MIDIA = API_URL + "/reclamacao/%d/midia";
    public static String POST_TRANSCLIENTE = API_URL + "/transcliente";
    public static String POST_AGENDAMENTO_TOKEN = API_URL + "/agendamento/%/add-token";


    // Serviços adicionais
    public static String GET_SERVICO_ADICIONAL    = API_URL + "/servico-adicional-get/%d";
    /**
     * Of the additional-service templates, onHandleIntent rebuilds only GET_SERVICO_ADICIONAL,
     * POST_SERVICO_ADICIONAL, PUT_SERVICO_ADICIONAL and POST_MIDIA_ADICIONAL. The remaining routes
     * keep the prefix captured at class initialisation.
     */
    public static String POST_SERVICO_ADICIONAL   = API_URL + "/servico-adicional";
    public static String PUT_SERVICO_ADICIONAL    = API_URL + "/servico-adicional/%d";
    public static String DELETE_SERVICO_ADICIONAL = API_URL + "/servico-adicional/%d";
    public static String GET_MIDIA_ADICIONAL      = API_URL + "/servico-adicional/%d/midia-adicional"; // ID do serviço
    public static String POST_MIDIA_ADICIONAL     = API_URL + "/servico-adicional/%d/midia-adicional"; // ID do serviço
    public static String PUT_MIDIA_ADICIONAL      = API_URL + "/servico-adicional/%d/midia-adicional/%d";  // ID do serviço, ID da mídia
    public static String DELETE_MIDIA_ADICIONAL   = API_URL + "/servico-adicional/%d/midia-adicional/%d";  // ID do serviço, ID da mídia

    /**
     * PUT_AGENDAMENTO is filled with the appointment's server id by enviaDadosAgendamento.
     * PUT_AGENDAMENTO_CAMPANHA takes the appointment id and then the campaign id, and
     * enviaDadosAgendamentoCampanha sends it through post().
     */
    public static String PUT_AGENDAMENTO     = API_URL + "/agendamento/%d";
    public static String PUT_AGENDAMENTO_CAMPANHA = API_URL + "/negociacao/%d/campanha/%d";
    public static String PUT_AGENDAMENTO_CHECKLIST = API_URL + "/negociacao/%d/checklist/%d";
    public static String PUT_AGENDAMENTO_CHECKLIST_ITEM = API_URL + "/negociacao/%d/checklist/%d/item/%d";
    public static String PUT_CHECKLIST       = API_URL + "/agendamento/%d/checklist/%d/item/%d";
    public static String PUT_SELECIONAR_PACOTE = API_URL + "/negociacao/%d/selecionar-pacote/%d";

    public static String DELETE_AGENDAMENTO_KIT = API_URL + "/negociacao/%d/kit/%d";
    public static String DELETE_PACOTE_ITEM  = API_URL + "/pacote/%d/itens";

    /**
     * Created in onCreate and shared by every intent of this instance. getAgendamentos and
     * getTranscliente use it to send the br.com.dr.assistenciatecnica.getagendamentos action to
     * in-process receivers once their data is stored.
     */
    public LocalBroadcastManager broadcaster;

    /**
     * Reloaded at the start of every intent. The methods that read astempr_id from it need
     * onHandleIntent to have assigned it first; before the first intent the field is still null.
     */
    private SharedPreferences user;

    /**
     * Both switches are overwritten from the intent extras on every intent, with false as the
     * default, so a value never carries over from an earlier intent. When both are true,
     * onlyGetAgendamentos wins because onHandleIntent tests it first.
     */
    public Boolean onlyGetAgendamentos = false;
    public Boolean onlyGetNegociacao = false;

    /**
     * IntentService uses the name passed to super for its worker thread. onHandleIntent runs on
     * that thread one intent at a time, so the blocking HTTP and database work below stays off the
     * main thread and two passes never overlap.
     */
    public FastSAGAPollService() {
		super("FastSAGAPollService");
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so the broadcasts sent during
        // onHandleIntent always find the manager set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        // Re-read on every intent, so a company or token saved since the last pass is used in this
        // one.
        user = this.getApplicationContext().getSharedPreferences("usuario", Context.MODE_PRIVATE);
        onlyGetAgendamentos = intent.getBooleanExtra("onlyGetAgendamentos", false);
        onlyGetNegociacao = intent.getBooleanExtra("onlyGetNegociacao", false);

        try {
            // The base address is loaded before any request, because every template is rebuilt
            // from it. If findByPk throws one of the two caught exceptions, nothing below is
            // reassigned. The static templates then keep whatever prefix they already held, either
            // from class initialisation or from an earlier intent.
            Parametros mParametros = new Parametros(this.getApplicationContext());
            mParametros.findByPk(1);
            API_URL = mParametros.api;
            DELETE_PACOTE_ITEM  = API_URL + "/pacote/%d/itens";
            GET_AGENDAMENTO     = API_URL + "/agendamento/%d";
            GET_AGENDAMENTOS    = API_URL + "/agendamento";
            GET_AVARIAS_AGENDAMENTO = API_URL + "/agendamento/%d/avaria";
            GET_CHECKLIST       = API_URL + "/negociacao/%d/checklist";
            // From this point the consultant and kit lists carry an astempr_id placeholder that
            // the initial templates lack. getKits passes the company id either way; with the
            // initial template, String.format ignores the extra argument.
            GET_CONSULTORES     = API_URL + "/consultor-tecnico?astempr_id=%d";
            GET_EMPRESA     = API_URL + "/empresa/%d";
            GET_KITS            = API_URL + "/kits?astempr_id=%d";
            GET_KITS_CAMPANHA   = API_URL + "/campanha/%d/kit";
            GET_MODELOS         = API_URL + "/modelo?astempr_id=%d";
            GET_NEGOCIACAO      = API_URL + "/negociacao/%d";
            GET_PACOTE_ITENS    = API_URL + "/pacote/%d/itens";
            GET_PACOTES_NEGOCIACAO = API_URL + "/negociacao/%d/pacotes";
            GET_PERTENCES       = API_URL + "/pertence";
            GET_TRANSCLIENTE    = API_URL + "/transcliente";

            POST_AGENDAMENTO    = API_URL + "/agendamento";
            POST_AGENDAMENTO_KIT = API_URL + "/negociacao/%d/kit";
            POST_AGENDAMENTO_CHECKLIST = API_URL + "/negociacao/%d/checklist/%d";
            POST_AVARIA_AGENDAMENTO = API_URL + "/agendamento/%d/avaria";
            POST_AVARIA_IMAGEM = API_URL + "/agendamento/%d/avaria/%d/midia";
            POST_CAMPANHA_NEGOCIACAO = API_URL + "/negociacao/%d/campanha";
            POST_CLIENTE_ATENDIDO = API_URL + "/agendamento/%d/cliente-atendido";
            POST_CONSULTOR_ATENDENDO = API_URL + "/agendamento/%d/consultor-iniciou-atendimento";
            POST_FINALIZAR_NEGOCIACAO = API_URL + "/negociacao/%d/finalizar-negociacao";
            POST_PERTENCE_AGENDAMENTO = API_URL + "/agendamento/%d/pertence";
            POST_PERTENCE_MIDIA = API_URL + "/pertenceMidia/%d";
            POST_RECLAMACAO = API_URL + "/negociacao/%d/reclamacao";
            POST_RECLAMACAO_MIDIA = API_URL + "/reclamacao/%d/midia";
            POST_TRANSCLIENTE = API_URL + "/transcliente";
            // Every template rebuilt here repeats its path from the declarations above. A new
            // template must be added to both places to follow the configured base.
            POST_AGENDAMENTO_TOKEN = API_URL + "/agendamento/%d/add-token";

            // Servico Adicional
            GET_SERVICO_ADICIONAL    = API_URL + "/servico-adicional-get/%s";
            POST_SERVICO_ADICIONAL   = API_URL + "/servico-adicional";
            PUT_SERVICO_ADICIONAL    = API_URL + "/servico-adicional/%d";
            POST_MIDIA_ADICIONAL     = API_URL + "/servico-adicional/%d/midia-adicional"; // ID do serviço

            // PUT_CHECKLIST and PUT_AGENDAMENTO_CHECKLIST_ITEM both take three ids, parent first.
            // PUT_SELECIONAR_PACOTE takes the negotiation id and then the package id.
            PUT_AGENDAMENTO     = API_URL + "/agendamento/%d";
            PUT_AGENDAMENTO_CAMPANHA = API_URL + "/negociacao/%d/campanha/%d";
            PUT_AGENDAMENTO_CHECKLIST = API_URL + "/negociacao/%d/checklist/%d";
            PUT_AGENDAMENTO_CHECKLIST_ITEM = API_URL + "/negociacao/%d/checklist/%d/item/%d";
            PUT_CHECKLIST       = API_URL + "/agendamento/%d/checklist/%d/item/%d";
            PUT_SELECIONAR_PACOTE = API_URL + "/negociacao/%d/selecionar-pacote/%d";
        } catch (ActiveRecordException e) {
            // Only the message is logged, and the pass goes on with the templates as they stood.
            Log.d("FastSAGAPollException", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("FastSAGAPollException", e.getMessage());
        }

        // Abrindo o arquivo de log
        final Calendar c = Calendar.getInstance();
        // The file is named by the day's date, e.g. log_20261216.txt.
        FileLog.open(
                String.format("log_%d%02d%02d.txt", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                1,
                10241024
        );

        // In the full pass, local changes are pushed before anything is pulled. getAgendamentos
        // only overwrites a stored appointment whose indr_envia is 'N', so sending first clears
        // the 'S' flags and lets the fresh server copy replace the row. getChecklist and
        // getNegociacao select local appointments with status 'E' or 'T', so they see rows that
        // getAgendamentos has just written.
        if( onlyGetAgendamentos ) {
            getAgendamentos();
        } else if ( onlyGetNegociacao ) {
            // The negotiation-only pass refreshes packages and kits, then checklists, for
            // appointments already stored. It pushes no local changes and does not reload the
            // appointment list.
            getNegociacao();
            getChecklist();

        } else {
            // Each sender catches its own checked exceptions, so the pulls below still run when a
            // push fails.
            enviaDados();

            getAgendamentos();
            getChecklist();
            getEmpresas();
            // System.gc() only asks the runtime to collect; it sits between groups of pulls and
            // does not change their results.
            System.gc();
            getKits();

            getNegociacao();
            getPacoteItens();
            System.gc();
            getPertences();
            getTranscliente();

            // Servicos Adicionais
            syncServicoAdicional();
        }
	}

    /**
     * Pulls today's open appointments for the stored company and mirrors each one locally,
     * together with its client, vehicle and consultant. A single catch of Exception surrounds the
     * whole loop, so any failure, runtime errors included, stops the remaining appointments and
     * skips the broadcast. Rows written before the failure stay written.
     */
    public void getAgendamentos() {
        try {
            // The query string is appended before formatting so that both %s placeholders are
            // filled. With astempr_id 3 the URL ends in
            // /agendamento?astempr_id=3&dthr_agendamento= followed by DateHelper.getCurrentDate()
            // and &indr_status=O. A missing astempr_id preference formats as 0.
            String url = String.format(GET_AGENDAMENTOS.concat("?astempr_id=%s&dthr_agendamento=%s&indr_status=O"), user.getLong("astempr_id",0), DateHelper.getCurrentDate());

            log( "getAgendamentos", "Carregando agendamentos: "+url );
            // responseToString reads the body whatever the status code, so an error page reaches
            // the JSON mapper and ends the method there.
            HttpResponse mHttpResponse = get( url );
            String response = responseToString( mHttpResponse );

            InputStream is = new ByteArrayInputStream(response.getBytes());
            ObjectMapper mapper = new ObjectMapper();
            TypeFactory typeFactory = mapper.getTypeFactory();

            // The list type is built at runtime through the TypeFactory, because Jackson cannot
            // see the element type of a generic List. A body that is not a JSON array of
            // appointments throws and ends the method.
            List<AgendamentoRequest> agendamento = mapper.readValue(is, typeFactory.constructCollectionType(List.class, AgendamentoRequest.class));

            for (int i=0;i<agendamento.size();i++) {
                log("getAgendamentos", "Processando agendamento ["+(i+1)+"] de ["+agendamento.size()+"]");
                // Cadastrando ou atualizando o agendamento
                Agendamento model = agendamento.get(i).getActiveRecord(getApplicationContext());
                // Looks up the stored row by server id. After the lookup, the code treats a null
                // dthr_agendamento as 'no stored row' and takes the insert branch.
                Agendamento verify = new Agendamento(getApplicationContext());
                verify.id = model.id;
                verify.findByAttributes();

                if (verify.dthr_agendamento == null) {
                    log("getAgendamentos", "Cadastrando agendamento");
                    // Timestamps are normalised with DateHelper.formatTimestamp before storage.
                    // The two attendance times are optional and are only converted when present.
                    model.dthr_agendamento = DateHelper.formatTimestamp(model.dthr_agendamento);

                    if (model.dthr_atendimento_consultor != null) {
                        model.dthr_atendimento_consultor = DateHelper.formatTimestamp(model.dthr_atendimento_consultor);
                    }

                    if (model.dthr_atendimento_recepcao != null) {
                        model.dthr_atendimento_recepcao = DateHelper.formatTimestamp(model.dthr_atendimento_recepcao);
                    }

                    // A new row starts at 'N', so the next send pass does not return it to the
                    // server. It gets a fresh local key from getNextId.
                    model.indr_envia = "N";
                    model.id_local = model.getNextId();
                    model.insert();

                } else {
                    log("getAgendamentos", "Editando agendamento");
                    // On the edit path, the server's indr_envia is kept when present and defaults
                    // to 'N'. Unlike the insert path, dthr_agendamento is stored as received.
                    if (model.indr_envia==null) {
                        model.indr_envia = "N";
                    }

                    if (model.dthr_atendimento_consultor != null) {
                        model.dthr_atendimento_consultor = DateHelper.formatTimestamp(model.dthr_atendimento_consultor);
                    }

                    if (model.dthr_atendimento_recepcao != null) {
                        model.dthr_atendimento_recepcao = DateHelper.formatTimestamp(model.dthr_atendimento_recepcao);
                    }

                    // Editar o agendamento, unless the stored row still waits to be sent
                    if ("N".equals(verify.indr_envia)) {
                        // Reusing the stored local key makes update() overwrite that row. When the
                        // stored row is still 'S', meaning changed locally and not yet sent, the
                        // server copy is discarded this time, and the local change survives until
                        // enviaDadosAgendamento clears the flag.
                        model.id_local = verify.id_local;
                        model.update();
                    }

                }

                // The client is looked up by astentd_id and inserted only when absent; an existing
                // client is not updated here. An id_local of 0 after findByAttributes is the 'not
                // found' marker that every lookup in this class relies on.
                Entidade mEntidade = agendamento.get(i).cliente.getActiveRecord(getApplicationContext());
                Entidade mEntidadeVerify = new Entidade(getApplicationContext());
                mEntidadeVerify.id = agendamento.get(i).astentd_id;
                mEntidadeVerify.findByAttributes();
                if( mEntidadeVerify.id_local==0 ) {
                    mEntidade.id = agendamento.get(i).astentd_id;
                    mEntidade.id_local = mEntidade.getNextId();
                    mEntidade.insert();
                }

                // Carregando o veiculo
                Veiculo mVeiculo = agendamento.get(i).veiculo.getActiveRecord(getApplicationContext());
                // The vehicle is matched by the id carried in the mapped record and, like the
                // client, is inserted only when missing.
                Veiculo mVeiculoVerify = new Veiculo(getApplicationContext());
                mVeiculoVerify.id = mVeiculo.id;
                mVeiculoVerify.findByAttributes();
                if (mVeiculoVerify.id_local==0) {
                    mVeiculo.id_local = mVeiculo.getNextId();
                    mVeiculo.insert();
                }

                log("getAgendamentos", "Verificando consultor do agendamento ["+i+"] de ["+agendamento.size()+"]");
                // Carregando o usuario
                Usuario mUsuario = agendamento.get(i).consultor.getActiveRecord(getApplicationContext());
                // The consultant is matched through an explicit criteria on astusua_id_consultor
                // and is always written. It is inserted when missing, otherwise updated over the
                // stored id_local so its local key stays stable.
                Usuario mUsuarioVerify = new Usuario(getApplicationContext());
                mUsuarioVerify.criteria = new Criteria();
                // The id is concatenated into the condition text, so it must be numeric for the
                // query to match.
                mUsuarioVerify.criteria.addCondition("id = "+agendamento.get(i).astusua_id_consultor);
                mUsuarioVerify.findByAttributes();
                if (mUsuarioVerify.id_local==0) {
                    log("getAgendamentos", "Inserindo consultor do agendamento ["+i+"] de ["+agendamento.size()+"]");
                    mUsuario.id = agendamento.get(i).astusua_id_consultor;
                    mUsuario.id_local = mUsuario.getNextId();
                    mUsuario.insert();
                } else {
                    log("getAgendamentos", "Atualizando consultor do agendamento ["+i+"] de ["+agendamento.size()+"]");
                    mUsuario.id_local = mUsuarioVerify.id_local;
                    mUsuario.update();
                }

            }

            // Reached only when every appointment was processed without an exception.
            // getTranscliente sends the same action, so receivers cannot tell the two sources
            // apart.
            Intent intent = new Intent("br.com.dr.assistenciatecnica.getagendamentos");
            broadcaster.sendBroadcast(intent);

        } catch (Exception e) {
            log("getAgendamentos", e.getMessage());
        }
    }

    /**
     * For each local appointment with status 'E' or 'T', pulls its checklists and stores each
     * checklist, its items, and any kit with its products, then creates the appointment link rows
     * that do not exist yet. An IOException for one appointment, from the network or from JSON, is
     * logged and the loop moves on. An ActiveRecordException or IllegalAccessException ends the
     * whole method.
     */
    private void getChecklist() {
        try {

            Agendamento mAgendamento = new Agendamento(getApplicationContext());
            mAgendamento.criteria = new Criteria();
            mAgendamento.criteria.addCondition("indr_status = 'E' or indr_status = 'T'");

            ArrayList<HashMap<String, String>> mListAgendamento = mAgendamento.findAllByAttributes();
            for( HashMap<String, String> mItemListAgendamento : mListAgendamento ) {
                try {
                    // The appointment's server id comes from the row map as text and is parsed to
                    // fill %d; for id 12 the request goes to /negociacao/12/checklist.
                    String url = String.format(GET_CHECKLIST, Long.parseLong(mItemListAgendamento.get("id")));
                    HttpResponse response = get( url );
                    String response_str = responseToString( response );
                    log("getChecklist", "Carregando checklist - " + response_str);

                    InputStream is = new ByteArrayInputStream(response_str.getBytes());
                    ObjectMapper mapper = new ObjectMapper();

                    TypeFactory typeFactory = mapper.getTypeFactory();
                    // The body must be a JSON array of checklists. An empty array stores nothing
                    // and leaves existing links as they are.
                    List<ChecklistRequest> mListChecklistRequest = mapper.readValue(is, typeFactory.constructCollectionType(List.class, ChecklistRequest.class));

                    // Salvando o AgendamentoChecklist
                    for( ChecklistRequest mChecklistRequest : mListChecklistRequest ) {
                        // Salvo o checklist recebido
                        mChecklistRequest.findAndSave( getApplicationContext() );

                        // Salvo o checklist do agendamento
                        AgendamentoChecklist mAgendamentoChecklist = new AgendamentoChecklist( getApplicationContext() );
                        // The link between appointment and checklist is matched on both ids, so
                        // each pair is stored once.
                        mAgendamentoChecklist.criteria = new Criteria();
                        mAgendamentoChecklist.criteria.addCondition("astagen_id = "+mItemListAgendamento.get("id"));
                        mAgendamentoChecklist.criteria.addCondition("astchec_id = "+mChecklistRequest.id);
                        mAgendamentoChecklist.findByAttributes();
                        if( mAgendamentoChecklist.id_local==0 ) {
                            mAgendamentoChecklist.astagen_id = Long.parseLong(mItemListAgendamento.get("id"));
                            mAgendamentoChecklist.astchec_id = mChecklistRequest.id;
                            mAgendamentoChecklist.id_local = mAgendamentoChecklist.getNextId();
                            // The local key doubles as a provisional id. New checklist links start
                            // at 'S', while the item links below start at 'N'.
                            mAgendamentoChecklist.id = mAgendamentoChecklist.id_local; // Temp ID
                            mAgendamentoChecklist.indr_envia = "S";
                            mAgendamentoChecklist.insert();
                        }

                        List<ChecklistItemRequest> mListChecklistItemRequest = mChecklistRequest.items;
                        // Salvo a AgendamentoCheckListItem
                        for( ChecklistItemRequest mChecklistItemRequest : mListChecklistItemRequest ) {
                            // Salvo o item do checklist
                            mChecklistItemRequest.findAndSave( getApplicationContext() );

                            // At most one link is kept per appointment and checklist item.
                            // Starting at 'N' keeps a new link out of
                            // enviaDadosAgendamentoChecklist until something on the device sets it
                            // to 'S'.
                            AgendamentoChecklistItem mAgendamentoChecklistItem = new AgendamentoChecklistItem( getApplicationContext() );
                            mAgendamentoChecklistItem.criteria = new Criteria();
                            mAgendamentoChecklistItem.criteria.addCondition("astagen_id = "+mItemListAgendamento.get("id"));
                            mAgendamentoChecklistItem.criteria.addCondition("astchit_id = "+mChecklistItemRequest.id);
                            mAgendamentoChecklistItem.findByAttributes();

                            if( mAgendamentoChecklistItem.id_local==0 ) {
                                mAgendamentoChecklistItem.id_local = mAgendamentoChecklistItem.getNextId();
                                // As with the checklist link, the provisional id equals the local
                                // key until the server assigns one.
                                mAgendamentoChecklistItem.id = mAgendamentoChecklistItem.id_local; // Temp ID
                                mAgendamentoChecklistItem.astagen_id = Long.parseLong(mItemListAgendamento.get("id"));
                                mAgendamentoChecklistItem.astchit_id = mChecklistItemRequest.id;
                                mAgendamentoChecklistItem.indr_envia = "N";
                                mAgendamentoChecklistItem.insert();
                            }


                            // When an item carries a kit, the kit, each kit-product link and each
                            // product go through their own findAndSave; a null kit is skipped.
                            KitRequest mKitRequest = mChecklistItemRequest.kit;

                            if( mKitRequest!=null ) {
                                mKitRequest.findAndSave(getApplicationContext());

                                // Salvando os produtos
                                List<KitProdutoRequest> mListKitProdutoRequest = mKitRequest.produtos;
                                for( KitProdutoRequest mKitProdutoRequest : mListKitProdutoRequest ) {
                                    mKitProdutoRequest.findAndSave(getApplicationContext());

                                    ProdutoRequest mProdutoRequest = mKitProdutoRequest.produto;
                                    mProdutoRequest.findAndSave(getApplicationContext());
                                }
                            }
                        }
                    }
                } catch( IOException e ) {
                    // Only this appointment is abandoned; links and records already saved for it
                    // stay.
                    log("getChecklist.Exception", e.getMessage());
                }
            }
        } catch (ActiveRecordException e) {
            log("getChecklist.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("getChecklist.Exception", e.getMessage());
        }
    }

    /**
     * Pulls the stored company's record with its parameters and writes both. The parameters are
     * saved first because the company's id is taken from their astempr_id rather than from the
     * company object. Each caught exception type is only logged, and it ends the method.
     */
    public void getEmpresas() {
        try {

            // With astempr_id 3 the request goes to /empresa/3.
            String url = String.format(GET_EMPRESA, user.getLong("astempr_id",0));
            log("getEmpresa", "Carregando empresas");
            HttpResponse response = get( url );
            String response_str = responseToString( response );
            log("getEmpresa", response_str);

            InputStream is = new ByteArrayInputStream(response_str.getBytes());
            ObjectMapper mapper = new ObjectMapper();
            // A single JSON object is expected here, not an array.
            EmpresaRequest mEmpresaRequest = mapper.readValue(is, EmpresaRequest.class);

            Empresa mEmpresa = mEmpresaRequest.getActiveRecord(getApplicationContext());
            ParametroEmpresa mParametroEmpresa = mEmpresaRequest.parametro.getActiveRecord(getApplicationContext());

            // The parameters are matched by their own server id and inserted or updated under the
            // stored local key.
            ParametroEmpresa mParametroEmpresaVerify = new ParametroEmpresa(getApplicationContext());
            mParametroEmpresaVerify.id = mEmpresaRequest.parametro.id;
            mParametroEmpresaVerify.findByAttributes();

            if( mParametroEmpresaVerify.id_local==0 ) {
                mParametroEmpresa.id_local = mParametroEmpresa.getNextId();
                mParametroEmpresa.insert();
            } else {
                mParametroEmpresa.id_local = mParametroEmpresaVerify.id_local;
                mParametroEmpresa.update();
            }

            // The company is looked up by the astempr_id carried in the parameters.
            Empresa mEmpresaVerify = new Empresa(getApplicationContext());
            mEmpresaVerify.id = mParametroEmpresa.astempr_id;
            mEmpresaVerify.findByAttributes();

            // mEmpresa.id is set in both branches, so the stored company always carries the id
            // that its parameters name.
            if( mEmpresaVerify.id_local==0 ) {
                mEmpresa.id = mParametroEmpresa.astempr_id;
                mEmpresa.id_local = mEmpresa.getNextId();
                mEmpresa.insert();
            } else {
                mEmpresa.id = mParametroEmpresa.astempr_id;
                mEmpresa.id_local = mEmpresaVerify.id_local;
                mEmpresa.update();
            }

        } catch (IllegalAccessException e) {
            log("getEmpresa", e.getMessage());
        } catch (ActiveRecordException e) {
            log("getEmpresa", e.getMessage());
        } catch (JsonMappingException e) {
            log("getEmpresa", e.getMessage());
        } catch (JsonParseException e) {
            log("getEmpresa", e.getMessage());
        } catch (ClientProtocolException e) {
            log("getEmpresa", e.getMessage());
        } catch (IOException e) {
            log("getEmpresa", e.getMessage());
        }
    }

    /**
     * For each locally stored campaign, requests its kit and writes it by server id. Responses
     * other than 200 are skipped without logging. A parsed object with id 0 is taken as 'no kit'
     * and skipped. Any of the three caught exceptions ends the loop for all remaining campaigns.
     */
    private void getKitsCampanha() {
        try {
            log("getKitsCampanha", "Iniciando");
            Campanha mFilterCampanha = new Campanha( getApplicationContext() );
            ArrayList<HashMap<String, String>> mListCampanha = mFilterCampanha.findAll();
            for( HashMap<String, String> mItemListCampanha : mListCampanha ) {
                log("getKitsCampanha", "CampanhaKits encontrados: " + mListCampanha.size());
                // The campaign's server id is read as text from the row map; campaign 4 gives
                // /campanha/4/kit.
                HttpResponse mHttpResponse = get( String.format( GET_KITS_CAMPANHA, Long.parseLong(mItemListCampanha.get("id")) ) );
                if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                    InputStream is = new ByteArrayInputStream( responseToString(mHttpResponse).getBytes() );
                    ObjectMapper mapper = new ObjectMapper();
                    CampanhaKitRequest mCampanhaKitRequest = mapper.readValue( is, CampanhaKitRequest.class );

                    // A body without an id, or with id 0, leaves the local table untouched.
                    if( mCampanhaKitRequest.id!=0 ) {
                        CampanhaKit mCampanhaKit = mCampanhaKitRequest.getActiveRecord( getApplicationContext() );

                        // Verificando se o registro existe
                        CampanhaKit mVerifyCampanhaKit = new CampanhaKit( getApplicationContext() );
                        mVerifyCampanhaKit.criteria = new Criteria();
                        // An id_local of 0 after the lookup means no stored row, so a fresh local
                        // key is taken; otherwise the stored key is reused so update() overwrites
                        // that row.
                        mVerifyCampanhaKit.criteria.addCondition("id = "+ mCampanhaKitRequest.id );
                        mVerifyCampanhaKit.findByAttributes();

                        if( mVerifyCampanhaKit.id_local == 0 ) {
                            mCampanhaKit.id_local = mCampanhaKit.getNextId();
                            mCampanhaKit.insert();
                        } else {
                            mCampanhaKit.id_local = mVerifyCampanhaKit.id_local;
                            mCampanhaKit.update();
                        }
                    }
                }
            }
        } catch (ActiveRecordException e) {
            log("getKitsCampanha.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("getKitsCampanha.Exception", e.getMessage());
        } catch (IOException e) {
            log("getKitsCampanha.Exception", e.getMessage());
        }
    }

    /**
     * Pulls the company's kit list and hands each kit to KitRequest.findAndSave, which chooses
     * between insert and update. Any exception, including a non-array body, ends the method with
     * the remaining kits unsaved.
     */
    private void getKits() {
        try {
            log("getKits", "getKits");
            // After the rebuild in onHandleIntent, GET_KITS carries the company placeholder, so
            // company 3 gives /kits?astempr_id=3.
            HttpResponse mHttpResponse = get( String.format( GET_KITS, user.getLong("astempr_id",0) ) );
            InputStream is = new ByteArrayInputStream( responseToString(mHttpResponse).getBytes() );
            ObjectMapper mapper = new ObjectMapper();
            TypeFactory typeFactory = mapper.getTypeFactory();

            List<KitRequest> mListKitsRequest = mapper.readValue(is, typeFactory.constructCollectionType(List.class, KitRequest.class));

            for( KitRequest mKitRequest : mListKitsRequest ) {
                log("getKits", "Recebendo kit: " + mKitRequest.desc_kit);
                mKitRequest.findAndSave( getApplicationContext() );
            }
        } catch (Exception e) {
            log("getModelos.Exception", e.getMessage());
        }
    }

    /**
     * Pulls the company's vehicle models and writes each one by server id: a new local key when no
     * stored row matches, otherwise an update of the stored row. Any exception ends the method.
     */
    private void getModelos() {
        try {
            log("getModelos", "getModelos");
            // The template has had its company filter since class initialisation, so with
            // astempr_id 3 the request is /modelo?astempr_id=3.
            HttpResponse mHttpResponse = get( String.format( GET_MODELOS, user.getLong("astempr_id",0) ) );
            InputStream is = new ByteArrayInputStream( responseToString(mHttpResponse).getBytes() );
            ObjectMapper mapper = new ObjectMapper();
            TypeFactory typeFactory = mapper.getTypeFactory();

            List<ModeloRequest> mListModeloRequest = mapper.readValue(is, typeFactory.constructCollectionType(List.class, ModeloRequest.class));

            for( ModeloRequest mModeloRequest : mListModeloRequest ) {
                log("getModelos", "Recebendo modelo");
                Modelo mModelo = mModeloRequest.getActiveRecord( getApplicationContext() );

                // Verificando se o registro existe
                Modelo mVerifyModelo = new Modelo( getApplicationContext() );
                mVerifyModelo.criteria = new Criteria();
                mVerifyModelo.criteria.addCondition("id = "+ mModelo.id );
                mVerifyModelo.findByAttributes();

                // The same lookup-then-insert-or-update step used throughout this class; id_local
                // 0 means the lookup found nothing.
                if( mVerifyModelo.id_local == 0 ) {
                    mModelo.id_local = mModelo.getNextId();
                    mModelo.insert();
                } else {
                    mModelo.id_local = mVerifyModelo.id_local;
                    mModelo.update();
                }
            }
        } catch (Exception e) {
            log("getModelos.Exception", e.getMessage());
        }
    }

    /**
     * For each local appointment of the stored company, requests its packages and writes each one
     * as an AgendamentoKit through trataPacote. The body may be a JSON array or a single object:
     * the array parse is tried first, and on IOException the same text is parsed again as one
     * object. A database exception from trataPacote ends the whole method, not just the current
     * appointment.
     */
    private void getPacotes() {
        try {
            log("getPacotes", "Carregando pacotes");
            Agendamento model = new Agendamento( getApplicationContext() );
            Criteria criteria = new Criteria();
            // Only appointments of the company in the preferences are visited, whatever their
            // status.
            criteria.addCondition("astempr_id = " + user.getLong("astempr_id",0));
            model.criteria = criteria;
            ArrayList<HashMap<String, String>> agendamentos = model.findAllByAttributes();
            for (int i = 0; i<agendamentos.size();i++ ) {
                Log.d("FastSAGAPollService", "Processando pacotes do agendamento ["+(i+1)+"] de ["+agendamentos.size()+"]");
                // Appointment 12 gives /negociacao/12/pacotes.
                String url = String.format( GET_PACOTES_NEGOCIACAO, Long.parseLong(agendamentos.get(i).get("id")) );
                try {
                    HttpResponse response = get( url );
                    String response_str = responseToString( response );
                    log("getPacotes", response_str);
                    InputStream is = new ByteArrayInputStream(response_str.getBytes());
                    ObjectMapper mapper = new ObjectMapper();

                    try {
                        // Tentando receber uma lista de pacotes
                        TypeFactory typeFactory = mapper.getTypeFactory();
                        List<AgendamentoKitRequest> pacotes = mapper.readValue(is, typeFactory.constructCollectionType(List.class, AgendamentoKitRequest.class));

                        // Jackson returns null for a body that is the JSON null literal; that case
                        // stores nothing.
                        if( pacotes!=null ) {
                            log("getPacotes", "Array de pacotes");
                            for( AgendamentoKitRequest mAgendamentoKitRequest : pacotes ) {
                                trataPacote(mAgendamentoKitRequest);
                            }
                        }
                    } catch (IOException ex) {
                        // Se não vier uma lista, tenta ler um único pacote
                        log("getPacotes", ex.getMessage());
                        // This branch runs when the body was not an array of packages, for example
                        // a single JSON object.
                        try {
                            log("getPacotes", "Unico pacote");
                            // A fresh stream over the saved text is needed because the first parse
                            // already consumed the original one.
                            InputStream is1 = new ByteArrayInputStream(response_str.getBytes());
                            trataPacote(mapper.readValue(is1, AgendamentoKitRequest.class));
                        } catch(IOException e) {
                            log("getPacotes", ex.getMessage());
                        }
                    }
                } catch (IOException e) {
                    // Network failures for this appointment are logged and the loop moves on to
                    // the next one.
                    log("getPacotes", e.getMessage());
                }
            }
        } catch (ActiveRecordException e) {
            log("getPacotes", e.getMessage());
        } catch (IllegalAccessException e) {
            log("getPacotes", e.getMessage());
        }
    }

    /**
     * For each local package, pulls its kit entries and saves each entry, its kit and its media.
     * Each media item's base64 content is decoded and written as kitmidia_<id>.mp4 under
     * Config.BASE_FILE_PATH, so a later sync of the same media overwrites the file. Database
     * errors for one entry are logged and the loop goes on; an IOException, including a failed
     * file write, ends the method.
     */
    private void getPacoteItens() {
        try {
            log("getPacoteItens", "Iniciando");
            Pacote mFilterPacote = new Pacote( getApplicationContext() );
            ArrayList<HashMap<String, String>> mListPacote = mFilterPacote.findAll();
            for( HashMap<String, String> mItemListPacote : mListPacote ) {
                // Package 9 gives /pacote/9/itens.
                HttpResponse mHttpResponse = get( String.format( GET_PACOTE_ITENS, Long.parseLong(mItemListPacote.get("id")) ) );
                // Responses other than 200 are skipped without logging, and that package keeps its
                // stored items.
                if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                    String response = responseToString(mHttpResponse);
                    InputStream is = new ByteArrayInputStream( response.getBytes() );
                    ObjectMapper mapper = new ObjectMapper();
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    List<PacoteKitRequest> mListRequestPacoteKit = mapper.readValue( is, typeFactory.constructCollectionType(List.class, PacoteKitRequest.class) );

                    for( PacoteKitRequest mRequestPacoteKit : mListRequestPacoteKit ) {
                        // Falhas ao salvar um kit não interrompem os demais
                        try {
                            // The entry is saved before its kit and media, so a failure on the kit
                            // still leaves the entry stored.
                            mRequestPacoteKit.findAndSave( getApplicationContext() );
                            mRequestPacoteKit.kit.findAndSave( getApplicationContext() );

                            // The media loop expects a list on the entry; each medium's
                            // findAndSave returns the stored model whose id and desc_arquivo are
                            // used below.
                            for( KitMidiaRequest mKitMidiaRequest : mRequestPacoteKit.midia ) {
                                KitMidia mKitMidia = mKitMidiaRequest.findAndSave(getApplicationContext());
                                // Salvar arquivo
                                File folder = new File(Config.BASE_FILE_PATH);
                                // mkdirs also creates missing parent folders. Its result is not
                                // checked, so a folder that cannot be created surfaces as an
                                // exception from the FileOutputStream constructor.
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                // Media id 42 is written to Config.BASE_FILE_PATH followed by
                                // /kitmidia_42.mp4. An existing file of that name is replaced.
                                FileOutputStream stream = new FileOutputStream(Config.BASE_FILE_PATH.concat("/kitmidia_").concat(String.valueOf(mKitMidia.id)).concat(".mp4"));
                                // finally closes the stream even when decoding or writing throws;
                                // the exception then moves on to the outer catch.
                                try {
                                    stream.write( Base64.decode( mKitMidia.desc_arquivo, Base64.DEFAULT ));
                                } finally {
                                    stream.close();
                                }
                            }
                        } catch (ActiveRecordException e) {
                            // A database failure skips the rest of this entry, including its
                            // remaining media, but not the other entries.
                            log("getPacoteItens.Exception", e.getMessage());
                        } catch (IllegalAccessException e) {
                            log("getPacoteItens.Exception", e.getMessage());
                        }
                    }
                }
            }
        } catch (ActiveRecordException e) {
            log("getPacoteItens.Exception", e.getMessage());
        } catch( IOException e ) {
            // A network, JSON or file failure abandons every remaining package.
            log("getPacoteItens.Exception", e.getMessage());
        }
    }

    /**
     * For each local appointment with status 'E' or 'T', requests its negotiation, which arrives
     * as a list of packages. It stores the appointment-package links, the packages, their kits,
     * and the kits' products. An IOException for one appointment is logged and the loop continues;
     * database exceptions end the method.
     */
    private void getNegociacao() {
        try {
            log("getNegociacao", "Carregando negociacoes");
            Agendamento mAgendamento = new Agendamento( getApplicationContext() );
            mAgendamento.criteria = new Criteria();
            mAgendamento.criteria.addCondition("(indr_status = 'E' or indr_status = 'T')");
            // This uses the same status filter as getChecklist, so both methods visit the same
            // appointments.
            ArrayList<HashMap<String, String>> mListAgendamentos = mAgendamento.findAllByAttributes();
            log("getNegociacao", "Encontradas "+mListAgendamentos.size()+" negociações");
            for( HashMap<String, String> mItemListAgendamento : mListAgendamentos ) {
                String url = String.format( GET_NEGOCIACAO, Long.parseLong(mItemListAgendamento.get("id")) );
                try {
                    HttpResponse response = get( url );
                    String response_str = responseToString( response );
                    log("getNegociacao", response_str);
                    InputStream is = new ByteArrayInputStream(response_str.getBytes());

                    ObjectMapper mapper = new ObjectMapper();
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    // The negotiation body must be a JSON array of packages. An empty array adds
                    // nothing and removes no existing links.
                    List<PacoteRequest> mListPacoteRequest = mapper.readValue(is, typeFactory.constructCollectionType(List.class, PacoteRequest.class));
                    // Salvando todos os pacotes recebidos para consulta posterior
                    for( PacoteRequest mPacoteRequest : mListPacoteRequest ) {
                        // Associar o pacote ao agendamento
                        AgendamentoPacote mAgendamentoPacote = new AgendamentoPacote( getApplicationContext() );
                        mAgendamentoPacote.criteria = new Criteria();
                        mAgendamentoPacote.criteria.addCondition("astagen_id = "+mItemListAgendamento.get("id"));
                        mAgendamentoPacote.criteria.addCondition("astpaco_id = "+mPacoteRequest.id);
                        mAgendamentoPacote.findByAttributes();

                        // The link is created once per appointment and package, keeps the server's
                        // numr_sequencia, and uses its local key as a provisional id. An existing
                        // link is left untouched even if the sequence has since changed.
                        if( mAgendamentoPacote.id_local==0 ) {
                            mAgendamentoPacote.astagen_id = Long.parseLong(mItemListAgendamento.get("id"));
                            mAgendamentoPacote.astpaco_id = mPacoteRequest.id;
                            mAgendamentoPacote.id_local = mAgendamentoPacote.getNextId();
                            mAgendamentoPacote.id = mAgendamentoPacote.id_local; // Temp ID
                            mAgendamentoPacote.numr_sequencia = mPacoteRequest.numr_sequencia;
                            mAgendamentoPacote.insert();
                        }
                        // The package itself is saved whether or not the link already existed.
                        mPacoteRequest.findAndSave( getApplicationContext() );

                        // A package may carry no kits. Each kit's products are read from the
                        // AgendamentoKitRequest, not from its KitRequest.
                        if( mPacoteRequest.kits != null ) {
                            List<AgendamentoKitRequest> mListAgendamentoKitRequest = mPacoteRequest.kits;
                            for( AgendamentoKitRequest mAgendamentoKitRequest : mListAgendamentoKitRequest ) {
                                // Verificando se o kit já existe
                                mAgendamentoKitRequest.findAndSave( getApplicationContext() );

                                // Verificando se o kit recebido já existe
                                KitRequest mKitRequest = mAgendamentoKitRequest.kit;
                                mKitRequest.findAndSave( getApplicationContext() );

                                // Salvando os produtos
                                List<KitProdutoRequest> mListKitProdutoRequest = mAgendamentoKitRequest.produtos;
                                // Each product goes through two saves: the kit-product link first,
                                // then the product it points to.
                                for( KitProdutoRequest mKitProdutoRequest : mListKitProdutoRequest ) {
                                    mKitProdutoRequest.findAndSave(getApplicationContext());

                                    ProdutoRequest mProdutoRequest = mKitProdutoRequest.produto;
                                    mProdutoRequest.findAndSave(getApplicationContext());
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    log("getNegociacao", e.getMessage());
                }
            }
        } catch (ActiveRecordException e) {
            log("getNegociacao", e.getMessage());
        } catch (IllegalAccessException e) {
            log("getNegociacao", e.getMessage());
        }
    }

    /**
     * Pulls the full belongings catalogue, with no company filter, and writes each item by server
     * id. Database errors are caught per item, so one bad row does not stop the rest; a network or
     * JSON failure ends the method.
     */
    private void getPertences() {
        try {
            // With no arguments, String.format returns the template unchanged because the template
            // has no % sequence.
            String url = String.format( GET_PERTENCES );
            HttpResponse response = get( url );
            String response_str = responseToString( response );
            log("getPertences", response_str);
            InputStream is = new ByteArrayInputStream(response_str.getBytes());

            ObjectMapper mapper = new ObjectMapper();
            TypeFactory typeFactory = mapper.getTypeFactory();
            List<PertenceRequest> mListPertenceRequest = mapper.readValue(is, typeFactory.constructCollectionType(List.class, PertenceRequest.class));
            // The counter in the log message is one-based: item 0 is logged as [1] of [n].
            for (int i = 0; i < mListPertenceRequest.size(); i++) {
                log("getPertences", "Processando pertence [" + (i + 1) + "] de [" + mListPertenceRequest.size() + "]");
                // A failure here only skips this item.
                try {
                    Pertence mPertence = mListPertenceRequest.get(i).getActiveRecord(getApplicationContext());
                    // Verifica se o pertence existe
                    Pertence mPertenceVerify = new Pertence(getApplicationContext());
                    Criteria criteria = new Criteria();
                    criteria.addCondition("id = " + mPertence.id);
                    mPertenceVerify.criteria = criteria;
                    mPertenceVerify.findByAttributes();
                    if (mPertenceVerify.id_local == 0) {
                        log("getPertences", "Inserindo pertence");
                        mPertence.id_local = mPertence.getNextId();
                        mPertence.insert();
                    } else {
                        log("getPertences", "Atualizando pertence");
                        mPertence.id_local = mPertenceVerify.id_local;
                        mPertence.update();
                    }
                } catch (ActiveRecordException e) {
                    log("getPertences", e.getMessage());
                } catch (IllegalAccessException e) {
                    log("getPertences", e.getMessage());
                }
            }
        } catch (ClientProtocolException e) {
            log("getPertences", e.getMessage());
        } catch (IOException e) {
            log("getPertences", e.getMessage());
        }
    }

    /**
     * Pulls transport schedules. For each schedule it writes the schedule and its transport record
     * and inserts the passengers not yet stored. Only a 200 response is processed, but the
     * appointments broadcast is sent whatever the status, as long as no exception occurred.
     */
    private void getTranscliente() {
        try {
            String url = String.format( GET_TRANSCLIENTE );
            HttpResponse response = get( url );

            // Responses other than 200 are neither parsed nor logged.
            if( response.getStatusLine().getStatusCode() == 200 ) {
                String response_str = responseToString(response);
                log("getTranscliente", response_str);

                ObjectMapper mObjectMapper = new ObjectMapper();
                InputStream is = new ByteArrayInputStream(response_str.getBytes());
                TypeFactory typeFactory = mObjectMapper.getTypeFactory();
                // The body must be a JSON array of schedules, each carrying its transport record
                // and passenger list.
                List <TransclienteHorarioRequest> mListTransclienteHorarioRequest = mObjectMapper.readValue(is, typeFactory.constructCollectionType(List.class, TransclienteHorarioRequest.class));
                for (TransclienteHorarioRequest mTransclienteHorarioRequest : mListTransclienteHorarioRequest) {
                    // Carrega o horario
                    TransclienteHorario mTransclienteHorario = mTransclienteHorarioRequest.getActiveRecord(getApplicationContext());
                    TransclienteHorario mTransclienteHorarioVerify = new TransclienteHorario(getApplicationContext());
                    mTransclienteHorarioVerify.criteria = new Criteria();
                    mTransclienteHorarioVerify.criteria.addCondition("id = "+ mTransclienteHorarioRequest.id);
                    mTransclienteHorarioVerify.findByAttributes();
                    // The schedule is written by server id, inserted under a new local key or
                    // updated under the stored one.
                    if( mTransclienteHorarioVerify.id_local==0 ) {
                        mTransclienteHorario.id_local = mTransclienteHorario.getNextId();
                        mTransclienteHorario.insert();
                    } else {
                        mTransclienteHorario.id_local = mTransclienteHorarioVerify.id_local;
                        mTransclienteHorario.update();
                    }

                    // Carrega o Transcliente
                    TransclienteRequest mTransclienteRequest = mTransclienteHorarioRequest.transcliente;
                    Transcliente mTranscliente = mTransclienteRequest.getActiveRecord(getApplicationContext());
                    Transcliente mTransclienteVerify = new Transcliente(getApplicationContext());
                    mTransclienteVerify.criteria = new Criteria();
                    mTransclienteVerify.criteria.addCondition("id = "+ mTransclienteRequest.id);
                    mTransclienteVerify.findByAttributes();
                    // On insert, the transport row takes asttran_id from the schedule as its id,
                    // so the stored row matches the reference the schedule holds. An existing row
                    // is updated under its stored id_local.
                    if( mTransclienteVerify.id_local==0 ) {
                        mTranscliente.id_local = mTranscliente.getNextId();
                        mTranscliente.id = mTransclienteHorarioRequest.asttran_id; // Forçar o mesmo ID
                        mTranscliente.insert();
                    } else {
                        mTranscliente.id_local = mTransclienteVerify.id_local;
                        mTranscliente.update();
                    }

                    // Carrega os passageiros
                    for (TransclientePassageiroRequest mRequestTransclientePassageiro : mTransclienteHorarioRequest.passageiros) {
                        // Passengers are only inserted, never updated.
                        TransclientePassageiro mTransclientePassageiro = mRequestTransclientePassageiro.getActiveRecord(getApplicationContext());
                        TransclientePassageiro mVerifyTransclientePassageiro = new TransclientePassageiro(getApplicationContext());
                        mVerifyTransclientePassageiro.criteria = new Criteria();
                        mVerifyTransclientePassageiro.criteria.addCondition("id = "+mTransclientePassageiro.id);
                        mVerifyTransclientePassageiro.findByAttributes();
                        // A new passenger is tied to the schedule id just stored and starts at
                        // 'N', so the send pass does not return it to the server.
                        if (mVerifyTransclientePassageiro.id_local == 0) {
                            mTransclientePassageiro.asttrho_id = mTransclienteHorario.id; // Id do horário carregado acima
                            mTransclientePassageiro.id_local = mTransclientePassageiro.getNextId();
                            mTransclientePassageiro.indr_envia = "N";
                            mTransclientePassageiro.insert();
                        }
                    }
                }
            }

            // Sent after any pass through this method that raised no exception, even when the
            // status was not 200 and nothing was stored.
            Intent intent = new Intent("br.com.dr.assistenciatecnica.getagendamentos");
            broadcaster.sendBroadcast(intent);
        } catch (ClientProtocolException e) {
            log("getTranscliente", e.getMessage());
        } catch (JsonMappingException e) {
            log("getTranscliente", e.getMessage());
        } catch (JsonParseException e) {
            log("getTranscliente", e.getMessage());
        } catch (IOException e) {
            log("getTranscliente", e.getMessage());
        } catch (IllegalAccessException e) {
            log("getTranscliente", e.getMessage());
        } catch (ActiveRecordException e) {
            log("getTranscliente", e.getMessage());
        }
    }

    /**
     * Pushes locally pending rows in a fixed sequence. Each sender catches and logs its own
     * checked exceptions, so a failure in one does not stop the next. Rows whose request fails
     * keep indr_envia 'S' and are tried again on the next full pass.
     */
    private void enviaDados() {
        // Envia os dados locais pendentes de envio
        enviaDadosAgendamento();
        enviaDadosAgendamentoCampanha();
        enviaDadosAgendamentoChecklist();
        enviaDadosAgendamentoKit();
        enviaDadosAvaria();
        System.gc();
        enviaDadosFinalizarAgendamento();
        enviaDadosPassantes();
        enviaDadosPertences();
        System.gc();
        enviaDadosReclamacao();
        System.gc();
        enviaDadosTransclientePassageiro();
        enviaDadosServicoAdicional();
    }

    /**
     * Sends every appointment flagged 'S' with PUT, carrying the appointment's current data and
     * the device's Firebase messaging token. A 200 response clears the flag; any other status logs
     * the JSON and the response and leaves the row pending. Network and JSON errors are caught per
     * appointment; database errors end the method.
     */
    private void enviaDadosAgendamento() {
        try {
            // Pegar agendamentos que não foram enviados ainda.....
            log("enviaDadosAgendamento", "Levantando agendamentos para enviar");
            Agendamento agendamentos = new Agendamento( getApplicationContext() );
            Criteria criteria = new Criteria();
            criteria.addCondition("indr_envia = 'S'");
            agendamentos.criteria = criteria;
            // The list only holds column maps, so each row is reloaded below as a full model for
            // getRequest() and update().
            ArrayList<HashMap<String, String>> lista = agendamentos.findAllByAttributes();
            for( int i=0;i<lista.size();i++ ) {
                // This try is inside the loop, so a failed request for one appointment does not
                // stop the others.
                try {
                    log("enviaDadosAgendamento", "Enviando agendamento ["+(i+1)+"] de ["+lista.size()+"]");
                    Agendamento mAgendamento = new Agendamento( getApplicationContext() );
                    // The reload is by server id; an id_local of 0 afterwards means the row is
                    // gone and it is skipped.
                    mAgendamento.id = Long.parseLong( lista.get(i).get("id") );
                    mAgendamento.findByAttributes();

                    if( mAgendamento.id_local!=0 ){
						// FirebaseInstanceId.getToken() returns null while no token has been
						// issued yet. Whatever it returns is set on the model before the request
						// is built, so the request carries the current value.
						String token = FirebaseInstanceId.getInstance().getToken();
						mAgendamento.token = token;

                        AgendamentoRequest mAgendamentoRequest = mAgendamento.getRequest();
                        ObjectMapper mObjectMapper = new ObjectMapper();
                        String json = mObjectMapper.writeValueAsString( mAgendamentoRequest );

                        // The URL uses the id in the generated request; appointment 12 gives a PUT
                        // to /agendamento/12.
                        String url = String.format(PUT_AGENDAMENTO, mAgendamentoRequest.id );

                        HttpResponse mHttpResponse = this.put(url, json);

                        // responseToString consumes the body, so each branch reads it once, only
                        // for the log.
                        if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                            log("enviaDadosAgendamento", "Agendamento ["+(i+1)+"] de ["+lista.size()+"] enviado - "+responseToString( mHttpResponse ));
                            mAgendamento.indr_envia = "N";
                            mAgendamento.update();
                        } else {
                            // The flag stays 'S', so the appointment is sent again on the next
                            // full pass.
                            log("enviaDadosAgendamento", "Falha no envido do agendamento ["+(i+1)+"] de ["+lista.size()+"] - [" + json + "] " + responseToString( mHttpResponse ) );
                        }
                    }

                } catch (JsonMappingException e) {
                    log("enviaDadosAgendamento", e.getMessage());
                } catch (JsonGenerationException e) {
                    log("enviaDadosAgendamento", e.getMessage());
                } catch (IOException e) {
                    log("enviaDadosAgendamento", e.getMessage());
                }
            }
        } catch (ActiveRecordException e) {
            log("enviaDadosAgendamento", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosAgendamento", e.getMessage());
        }
    }

    /**
     * Sends each pending appointment-campaign row with post() to the URL built from
     * PUT_AGENDAMENTO_CAMPANHA; appointment 10 and campaign 4 give /negociacao/10/campanha/4. Only
     * a 200 response clears the flag; other statuses are not logged and leave the row pending. Any
     * caught exception ends the loop for the remaining rows.
     */
    private void enviaDadosAgendamentoCampanha() {
        try {
            AgendamentoCampanha mFilterAgendamentoCampanha = new AgendamentoCampanha( getApplicationContext() );
            mFilterAgendamentoCampanha.criteria = new Criteria();
            mFilterAgendamentoCampanha.criteria.addCondition("indr_envia = 'S'");
            ArrayList<HashMap<String, String>> mListAgendamentoCampanha = mFilterAgendamentoCampanha.findAllByAttributes();
            for( HashMap<String, String> mItemListAgendamentoCampanha : mListAgendamentoCampanha ) {
                AgendamentoCampanha mAgendamentoCampanha = new AgendamentoCampanha( getApplicationContext() );
                mAgendamentoCampanha.criteria = new Criteria();
                mAgendamentoCampanha.criteria.addCondition("id = "+mItemListAgendamentoCampanha.get("id"));
                mAgendamentoCampanha.findByAttributes();

                AgendamentoCampanhaRequest mRequestAgendamentoCampanha = mAgendamentoCampanha.getRequest();

                // The row is reloaded by server id to get a full model for getRequest() and
                // update().
                HttpResponse mHttpResponse = post( String.format(PUT_AGENDAMENTO_CAMPANHA, mAgendamentoCampanha.astagen_id, mAgendamentoCampanha.astcamp_id), new ObjectMapper().writeValueAsString( mRequestAgendamentoCampanha ) );
                // The response body is not read on either branch.
                if( mHttpResponse.getStatusLine().getStatusCode()==200 ) {
                    mAgendamentoCampanha.indr_envia = "N";
                    mAgendamentoCampanha.update();
                }
            }

        } catch (ActiveRecordException e) {
            log("enviaDadosAgendamentoCampanha.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosAgendamentoCampanha.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosAgendamentoCampanha.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosAgendamentoCampanha.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosAgendamentoCampanha.Exception", e.getMessage());
        }
    }

    /**
     * Sends each pending appointment checklist item to POST_AGENDAMENTO_CHECKLIST, filled with the
     * appointment id and the checklist item id astchit_id; 10 and 3 give
     * /negociacao/10/checklist/3. A 200 response clears the flag; otherwise the body is logged
     * under the 'falha' tag and the row stays pending. Any caught exception ends the method.
     */
    private void enviaDadosAgendamentoChecklist() {
        try {
            // Selecionando os itens de checklist de agendamento
            AgendamentoChecklistItem mAgendamentoChecklistFilter = new AgendamentoChecklistItem( getApplicationContext() );
            mAgendamentoChecklistFilter.criteria = new Criteria();
            mAgendamentoChecklistFilter.criteria.addCondition("indr_envia = 'S'");
            // getChecklist inserts these item rows at 'N', so only rows set to 'S' elsewhere on
            // the device are selected.
            ArrayList<HashMap<String, String>> mListAgendamentoChecklist = mAgendamentoChecklistFilter.findAllByAttributes();
            for( HashMap<String, String> mItemListAgendamentoChecklist : mListAgendamentoChecklist ) {
                // Selecionando o item
                AgendamentoChecklistItem mAgendamentoChecklist = new AgendamentoChecklistItem( getApplicationContext() );
                mAgendamentoChecklist.criteria = new Criteria();
                mAgendamentoChecklist.criteria.addCondition("id = "+mItemListAgendamentoChecklist.get("id"));
                mAgendamentoChecklist.findByAttributes();

                // Criando Request
                AgendamentoChecklistItemRequest mAgendamentoChecklistRequest = mAgendamentoChecklist.getRequest();

                // The JSON body is the item's request object; the route itself names the
                // appointment and the item.
                HttpResponse mHttpResponse = post( String.format( POST_AGENDAMENTO_CHECKLIST, mAgendamentoChecklist.astagen_id, mAgendamentoChecklist.astchit_id), new ObjectMapper().writeValueAsString( mAgendamentoChecklistRequest ) );
                if( mHttpResponse.getStatusLine().getStatusCode()==200 ) {
                    mAgendamentoChecklist.indr_envia = "N";
                    mAgendamentoChecklist.update();
                } else {
                    String response = responseToString( mHttpResponse );
                    log("falha", response);
                }
            }

        } catch (ActiveRecordException e) {
            log("enviaDadosAgendamentoChecklist.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosAgendamentoChecklist.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosAgendamentoChecklist.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosAgendamentoChecklist.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosAgendamentoChecklist.Exception", e.getMessage());
        }
    }

    /**
     * Sends each selected belonging, then that belonging's pending media. The server id from the
     * belonging's response is written to the local row, copied into each media row (astpert_id)
     * and into its request (astagpe_id), and used in the media URL. A 200 media response supplies
     * the media's server id and clears its flag. Any caught exception ends the whole method,
     * including the remaining belongings.
     */
    private void enviaDadosPertences() {
        try {
            log("enviaDadosPertences", "Levantando pertences para enviar");
            AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence( getApplicationContext() );
            mAgendamentoPertence.criteria = new Criteria();
            // A row is picked either for its own pending flag or because it has pending
            // ast_pertence_midia rows. The flag is not checked again below, so a row picked only
            // through the subquery is posted again as a pertence before its media go out.
            mAgendamentoPertence.criteria.addCondition("indr_envia = 'S' or id_local in (select astpert_id_local from ast_pertence_midia where indr_envia = 'S')");
            // ast_pertence_midia is read directly by table name in the subquery.
            ArrayList<HashMap<String, String>> mListAgendamentoPertence = mAgendamentoPertence.findAllByAttributes();

            for( HashMap<String, String> mItemListAgendamentoPertence : mListAgendamentoPertence ) {
                AgendamentoPertence mItemAgendamentoPertence = new AgendamentoPertence( getApplicationContext() );
                mItemAgendamentoPertence.criteria = new Criteria();
                // Reloaded by id_local, the key that both the list and the media rows refer to.
                mItemAgendamentoPertence.criteria.addCondition("id_local = "+mItemListAgendamentoPertence.get("id_local"));
                mItemAgendamentoPertence.findByAttributes();

                if( mItemAgendamentoPertence.id_local != 0 ) {
                    // The appointment id comes from the list map; with astagen_id 10 the post goes
                    // to /agendamento/10/pertence.
                    String url = String.format(POST_PERTENCE_AGENDAMENTO, Long.parseLong(mItemListAgendamentoPertence.get("astagen_id")) );
                    AgendamentoPertenceRequest mItemAgendamentoPertenceRequest = mItemAgendamentoPertence.getRequest();
                    ObjectMapper mObjectMapper = new ObjectMapper();
                    String json = mObjectMapper.writeValueAsString( mItemAgendamentoPertenceRequest );
                    HttpResponse mHttpResponse = post( url, json );

                    if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                        String response = responseToString( mHttpResponse );
                        log("enviaDadosPertences", "Pertence enviado - "+response);

                        InputStream is = new ByteArrayInputStream(response.getBytes());
                        // The response must be the stored belonging as JSON; its id replaces the
                        // local row's id.
                        AgendamentoPertenceRequest mAgendamentoPertenceRequestReceived = mObjectMapper.readValue(is, AgendamentoPertenceRequest.class);

                        mItemAgendamentoPertence.id = mAgendamentoPertenceRequestReceived.id;
                        mItemAgendamentoPertence.indr_envia = "N";

                        if( mItemAgendamentoPertence.update() ) { // Caso tenha atualizado o id do agendamento pertence devem ser enviados os dados de midia para esse pertence
                            // Pegar todas as midias vinculadas
                            PertenceMidia mPertenceMidia = new PertenceMidia( getApplicationContext() );
                            mPertenceMidia.criteria = new Criteria();
                            // Media are matched by the belonging's local key and its appointment,
                            // and only those still 'S' are sent.
                            mPertenceMidia.criteria.addCondition("astpert_id_local = "+mItemAgendamentoPertence.id_local);
                            mPertenceMidia.criteria.addCondition("astagen_id = "+ mItemAgendamentoPertence.astagen_id);
                            mPertenceMidia.criteria.addCondition("indr_envia = 'S'");
                            ArrayList<HashMap<String, String>> mListPertenceMidia = mPertenceMidia.findAllByAttributes();

                            for( HashMap<String, String> mItemListPertenceMidia : mListPertenceMidia ) {
                                // Recebe a midia
                                PertenceMidia mItemPertenceMidia = new PertenceMidia( getApplicationContext() );
                                mItemPertenceMidia.criteria = new Criteria();
                                mItemPertenceMidia.criteria.addCondition("id_local = "+mItemListPertenceMidia.get("id_local"));
                                mItemPertenceMidia.findByAttributes();

                                // Media rows removed since the list was read are skipped.
                                if( mItemPertenceMidia.id_local!=0 ) {
                                    String url_midia = String.format( POST_PERTENCE_MIDIA, mAgendamentoPertenceRequestReceived.id );

                                    // The server id is stored on the media row before posting, so
                                    // it stays there even when the media request fails.
                                    mItemPertenceMidia.astpert_id = mAgendamentoPertenceRequestReceived.id;
                                    mItemPertenceMidia.update();

                                    PertenceMidiaRequest mPertenceMidiaRequest = mItemPertenceMidia.getRequest();
                                    // The request gets the parent id explicitly, in addition to
                                    // what getRequest() filled from the row.
                                    mPertenceMidiaRequest.astagpe_id = mAgendamentoPertenceRequestReceived.id;

                                    // json, mHttpResponse and response are reused for each medium,
                                    // so after this point they no longer describe the belonging
                                    // request.
                                    json = mObjectMapper.writeValueAsString( mPertenceMidiaRequest );

                                    mHttpResponse = post( url_midia, json );
                                    if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                                        response = responseToString( mHttpResponse );

                                        log("enviaDadosPertences", "Midia enviado - " + response);

                                        InputStream is_midia = new ByteArrayInputStream(response.getBytes());

                                        PertenceMidiaRequest mPertenceMidiaRequestReceived = mObjectMapper.readValue( is_midia, PertenceMidiaRequest.class );
                                        mItemPertenceMidia.id = mPertenceMidiaRequestReceived.id;
                                        mItemPertenceMidia.indr_envia = "N";
                                        mItemPertenceMidia.update();
                                    } else {
                                        // The medium stays 'S'. Its parent is now 'N' but is still
                                        // selected next time through the subquery.
                                        response = responseToString( mHttpResponse );
                                        log("enviaDadosPertences", "Midia não enviada - " + response);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (ActiveRecordException e) {
            log("enviaDadosPertences.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosPertences.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosPertences.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosPertences.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosPertences.Exception", e.getMessage());
        }
    }

    /**
     * Sends every pending walk-in (Passante) through the appointment POST route with indr_tipo=S.
     * A 200 response clears the flag; other statuses log the JSON and the response. Network and
     * JSON errors are caught per row; database errors end the method.
     */
    private void enviaDadosPassantes() {
        try {
            // Pegar passantes que não foram enviados ainda
            log("enviaDadosPassantes", "Levantando passantes para enviar");
            Passante mPassantes = new Passante( getApplicationContext() );
            Criteria criteria = new Criteria();
            criteria.addCondition("indr_envia = 'S'");
            mPassantes.criteria = criteria;
            ArrayList<HashMap<String, String>> lista = mPassantes.findAllByAttributes();
            for( int i=0;i<lista.size();i++ ) {
                try {
                    log("enviaDadosPassantes", "Enviando passante ["+(i+1)+"] de ["+lista.size()+"]");
                    Passante mPassante = new Passante( getApplicationContext() );
                    Criteria criteria1 = new Criteria();
                    // The row is reloaded by server id to get a full model.
                    criteria1.addCondition("id = " + lista.get(i).get("id"));
                    mPassante.criteria = criteria1;
                    mPassante.findByAttributes();

                    if( mPassante.id_local!=0 ){
                        PassanteRequest mPassanteRequest = mPassante.getRequest();
                        ObjectMapper mObjectMapper = new ObjectMapper();
                        String json = mObjectMapper.writeValueAsString( mPassanteRequest );
                        // The format string has no placeholder, so the id argument leaves the URL
                        // unchanged: the result is always /agendamento?indr_tipo=S.
                        String url = String.format(POST_AGENDAMENTO.concat("?indr_tipo=S"), mPassanteRequest.id );

                        HttpResponse mHttpResponse = this.post( url, json );
                        // The response body is only logged; the local row keeps its id.
                        if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                            log("enviaDadosPassantes", "Passante ["+(i+1)+"] de ["+lista.size()+"] enviado - "+responseToString( mHttpResponse ));
                            mPassante.indr_envia = "N";
                            mPassante.update();
                        } else {
                            log("enviaDadosPassantes", "Falha no envio do passante ["+(i+1)+"] de ["+lista.size()+"] - [" + json + "] " + responseToString( mHttpResponse ) );
                        }
                    }

                } catch (JsonMappingException e) {
                    log("enviaDadosPassantes", e.getMessage());
                } catch (JsonGenerationException e) {
                    log("enviaDadosPassantes", e.getMessage());
                } catch (IOException e) {
                    log("enviaDadosPassantes", e.getMessage());
                }
            }
        } catch (ActiveRecordException e) {
            log("enviaDadosPassantes", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosPassantes", e.getMessage());
        }
    }

    /**
     * Sends damages that are pending themselves or have pending photos, then sends the pending
     * media of each damage whose post returned 200. The damage's server id from the response
     * replaces its local id and goes into the media URL; each media response supplies that
     * medium's server id. Damages that fail are logged with their JSON and keep their flag. Any
     * caught exception ends the whole method.
     */
    private void enviaDadosAvaria() {
        try {
            log("enviaDadosAvaria", "Levantando avarias para enviar");
            Avaria mAvaria = new Avaria( getApplicationContext() );
            mAvaria.criteria = new Criteria();
            // The subquery reads ast_avaria_foto by table name and links rows to damages through
            // astavar_id_local.
            mAvaria.criteria.addCondition("indr_envia = 'S' or id_local in (select astavar_id_local from ast_avaria_foto where indr_envia = 'S')");
            ArrayList<HashMap<String, String>> mListAvaria = mAvaria.findAllByAttributes();

            for( HashMap<String, String> mItemAvaria : mListAvaria ) {
                log("enviaDadosAvaria", "Enviando avaria");
                Avaria mTAvaria = new Avaria( getApplicationContext() );
                mTAvaria.criteria = new Criteria();
                mTAvaria.criteria.addCondition("id_local = "+mItemAvaria.get("id_local"));
                // Reloaded by id_local; a row removed since the list was read comes back with
                // id_local 0 and is skipped.
                mTAvaria.findByAttributes();

                if( mTAvaria.id_local != 0 ) {
                    AvariaRequest mAvariaRequest = mTAvaria.getRequest();
                    // The appointment id comes from the generated request; appointment 10 gives
                    // /agendamento/10/avaria.
                    String url = String.format(POST_AVARIA_AGENDAMENTO, mAvariaRequest.astagen_id);
                    ObjectMapper mObjectMapper = new ObjectMapper();
                    String json = mObjectMapper.writeValueAsString( mAvariaRequest );

                    HttpResponse mHttpResponse = post( url, json );
                    if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                        String response = responseToString( mHttpResponse );
                        log("enviaDadosAvaria", "Avaria enviada - "+response);

                        InputStream is = new ByteArrayInputStream(response.getBytes());
                        ObjectMapper mapper = new ObjectMapper();
                        // The response must be the stored damage as JSON; its id is written back
                        // before the media are sent.
                        AvariaRequest mAvariaRecived = mapper.readValue(is, AvariaRequest.class);

                        mTAvaria.id = mAvariaRecived.id;
                        mTAvaria.indr_envia = "N";
                        mTAvaria.update();

                        // Carregando midias
                        log("enviaDadosAvaria", "Levantando midias da avaria");
                        AvariaMidia mAvariaMidia = new AvariaMidia( getApplicationContext() );
                        mAvariaMidia.criteria = new Criteria();
                        // Media are matched on the damage's local key, so they are found whatever
                        // server id the damage now has.
                        mAvariaMidia.criteria.addCondition("astavar_id_local = "+ mTAvaria.id_local);
                        mAvariaMidia.criteria.addCondition("indr_envia = 'S'");

                        ArrayList<HashMap<String, String>> mListAvariaMidia = mAvariaMidia.findAllByAttributes();

                        for( HashMap<String, String> map : mListAvariaMidia ) {
                            AvariaMidia mTAvariaMidia = new AvariaMidia( getApplicationContext() );
                            mTAvariaMidia.criteria = new Criteria();
                            mTAvariaMidia.criteria.addCondition("id_local = " + map.get("id_local"));
                            mTAvariaMidia.findByAttributes();

                            AvariaMidiaRequest mAvariaMidiaRequest = mTAvariaMidia.getRequest();

                            // mTAvaria.id was just set from the response, so appointment 10 and
                            // new damage 55 give /agendamento/10/avaria/55/midia.
                            String url_midia = String.format(POST_AVARIA_IMAGEM, mAvariaRequest.astagen_id, mTAvaria.id);

                            ObjectMapper mObjectMapper2 = new ObjectMapper();
                            String json2 = mObjectMapper2.writeValueAsString( mAvariaMidiaRequest );
                            log("enviaDadosAvaria", "Enviando midia da avaria - "+ json2);

                            // A separate mapper and separate variables keep the damage request's
                            // json and response untouched for the outer log.
                            HttpResponse mHttpResponse2 = post(url_midia, json2);
                            if( mHttpResponse2.getStatusLine().getStatusCode() == 200 ) {
                                String response2 = responseToString(mHttpResponse2);
                                log("enviaDadosAvaria", "Midia enviada - "+response2);

                                InputStream is2 = new ByteArrayInputStream(response2.getBytes());
                                ObjectMapper mapper2 = new ObjectMapper();
                                AvariaMidiaRequest mAvariaMidiaRecived = mapper2.readValue(is2, AvariaMidiaRequest.class);

                                mTAvariaMidia.id = mAvariaMidiaRecived.id;
                                mTAvariaMidia.indr_envia = "N";
                                mTAvariaMidia.update();
                            } else {
                                // A failed medium keeps its 'S' flag and its damage now has a
                                // server id, so the next pass selects the damage again through the
                                // subquery.
                                String response2 = responseToString(mHttpResponse2);
                                log("enviaDadosAvaria", "Falha no envio da Midia - "+response2);
                            }
                        }
                    } else {
                        // A failed damage is not followed by its media in this pass.
                        log("enviaDadosAvaria", "Falha no envio da avaria - [" + json + "] " + responseToString( mHttpResponse ));
                    }

                }
            }
        } catch (ActiveRecordException e) {
            log("enviaDadosAvaria.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosAvaria.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosAvaria.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosAvaria.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosAvaria.Exception", e.getMessage());
        }
    }

    /**
     * Sends complaints that are pending themselves or have pending media, then the pending media
     * of each complaint whose post returned 200. The complaint's server id from the response is
     * stored locally and names the media URL; each media response supplies that medium's server
     * id. Failures are logged with the response body. Any caught exception ends the method.
     */
    private void enviaDadosReclamacao() {
        try {
            Reclamacao mReclamacao = new Reclamacao( getApplicationContext() );
            mReclamacao.criteria = new Criteria();
            // ast_reclamacao_midia is read by table name, linked through astrecl_id_local.
            mReclamacao.criteria.addCondition("indr_envia = 'S' or id_local in (select astrecl_id_local from ast_reclamacao_midia where indr_envia = 'S')");

            ArrayList<HashMap<String, String>> mListReclamacao = mReclamacao.findAllByAttributes();
            for( HashMap<String, String> mItemListReclamacao : mListReclamacao ) {
                Reclamacao mItemReclamacao = new Reclamacao(getApplicationContext());
                mItemReclamacao.criteria = new Criteria();
                mItemReclamacao.criteria.addCondition("id_local = " + mItemListReclamacao.get("id_local"));
                mItemReclamacao.findByAttributes();

                if( mItemReclamacao.id_local!=0 ) {
                    // The complaint is posted to the negotiation of its appointment; astagen_id 10
                    // gives /negociacao/10/reclamacao.
                    ReclamacaoRequest mReclamacaoRequest = mItemReclamacao.getRequest();

                    String url = String.format(POST_RECLAMACAO, mItemReclamacao.astagen_id);
                    ObjectMapper mObjectMapper = new ObjectMapper();
                    String json = mObjectMapper.writeValueAsString( mReclamacaoRequest );
                    HttpResponse mHttpResponse = post( url, json );
                    // The body is read before the status check so that both outcomes can use it;
                    // it can only be read once.
                    String response = responseToString( mHttpResponse );

                    if( mHttpResponse.getStatusLine().getStatusCode()==200 ) {
                        InputStream is = new ByteArrayInputStream(response.getBytes());
                        ReclamacaoRequest mReclamacaoRequestResult = mObjectMapper.readValue(is, ReclamacaoRequest.class);
                        mItemReclamacao.id = mReclamacaoRequestResult.id;
                        mItemReclamacao.indr_envia = "N";
                        // The complaint's flag is cleared before its media are sent, so a medium
                        // that fails later keeps the complaint selectable only through the
                        // subquery.
                        mItemReclamacao.update();

                        ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia( getApplicationContext() );

                        Criteria criteria = new Criteria();
                        // Media are matched on the complaint's local key and must still be 'S'.
                        criteria.addCondition("astrecl_id_local = "+ mItemReclamacao.id_local);
                        criteria.addCondition("indr_envia = 'S'");
                        mReclamacaoMidia.criteria = criteria;

                        ArrayList<HashMap<String, String>> mListReclamacaoMidia = mReclamacaoMidia.findAllByAttributes();

                        for( HashMap<String, String> map : mListReclamacaoMidia ) {
                            ReclamacaoMidia mItemReclamacaoMidia = new ReclamacaoMidia( getApplicationContext() );
                            mItemReclamacaoMidia.criteria = new Criteria();
                            mItemReclamacaoMidia.criteria.addCondition("id_local = " + map.get("id_local"));
                            mItemReclamacaoMidia.findByAttributes();

                            if( mItemReclamacaoMidia.id_local!=0) {
                                ReclamacaoMidiaRequest mReclamacaoMidiaRequest = mItemReclamacaoMidia.getRequest();

                                // url, json, mHttpResponse and response are reused for the media,
                                // so from here on they no longer describe the complaint request.
                                // The URL uses the complaint's new server id; 77 gives
                                // /reclamacao/77/midia.
                                url = String.format(POST_RECLAMACAO_MIDIA, mItemReclamacao.id);
                                json = mObjectMapper.writeValueAsString( mReclamacaoMidiaRequest );

                                mHttpResponse = post( url, json );
                                response = responseToString( mHttpResponse );

                                // A 200 response must carry the stored medium as JSON; its id
                                // replaces the local one.
                                if( mHttpResponse.getStatusLine().getStatusCode()==200 ) {
                                    InputStream is1 = new ByteArrayInputStream(response.getBytes());
                                    ReclamacaoMidiaRequest mReclamacaoMidiaRequestReceived = mObjectMapper.readValue(is1, ReclamacaoMidiaRequest.class);
                                    mItemReclamacaoMidia.id = mReclamacaoMidiaRequestReceived.id;
                                    mItemReclamacaoMidia.indr_envia = "N";
                                    mItemReclamacaoMidia.update();
                                } else {
                                    log("enviaDadosReclamacao.Exception", "Falha no envio da midia - "+response);
                                }
                            }
                        }
                    } else {
                        log("enviaDadosReclamacao.Exception", "Falha no envio da reclamacao - "+response);
                    }
                }
            }
        } catch (ActiveRecordException e) {
            log("enviaDadosReclamacao.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosReclamacao.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosReclamacao.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosReclamacao.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosReclamacao.Exception", e.getMessage());
        }
    }

    /**
     * For each pending finalisation row, looks up the appointment by its server id and posts the
     * whole appointment to the finalise-negotiation URL. Only a 200 response clears the flag of
     * the finalisation row, which is re-read by id_local. When the appointment is not stored
     * locally, the row stays pending and is tried again on the next pass.
     */
    private void enviaDadosFinalizarAgendamento() {
        try {
            AgendamentoFinalizar mAgendamentoFinalizar = new AgendamentoFinalizar( getApplicationContext() );
            mAgendamentoFinalizar.criteria = new Criteria();
            mAgendamentoFinalizar.criteria.addCondition("indr_envia = 'S'");
            ArrayList<HashMap<String, String>> mListAgendamentoFinalizar = mAgendamentoFinalizar.findAllByAttributes();

            for( HashMap<String, String> mItemListAgendamentoFinalizar : mListAgendamentoFinalizar ) {

                Agendamento mAgendamento = new Agendamento( getApplicationContext() );
                mAgendamento.criteria = new Criteria();
                // astagen_id in the finalisation row holds the appointment's server id, so it is
                // matched against id.
                mAgendamento.criteria.addCondition("id = " + mItemListAgendamentoFinalizar.get("astagen_id"));
                mAgendamento.findByAttributes();

                if (mAgendamento.id_local != 0) {

                    AgendamentoRequest mAgendamentoRequest = mAgendamento.getRequest();
                    String mJson = new ObjectMapper().writeValueAsString(mAgendamentoRequest);
                    // Appointment 12 gives /negociacao/12/finalizar-negociacao.
                    String mUrl = String.format(POST_FINALIZAR_NEGOCIACAO, mAgendamento.id);

                    HttpResponse mHttpResponse = post(mUrl, mJson);

                    if (mHttpResponse.getStatusLine().getStatusCode() == 200) {

                        // A fresh model is loaded for the update because the list only holds
                        // column maps.
                        AgendamentoFinalizar mAgendamentoFinalizarClose = new AgendamentoFinalizar(getApplicationContext());
                        mAgendamentoFinalizarClose.criteria = new Criteria();
                        mAgendamentoFinalizarClose.criteria.addCondition("id_local = " + mItemListAgendamentoFinalizar.get("id_local"));
                        mAgendamentoFinalizarClose.findByAttributes();

                        mAgendamentoFinalizarClose.indr_envia = "N";
                        mAgendamentoFinalizarClose.update();
                    }
                }
            }

        } catch (ActiveRecordException e) {
            log("enviaDadosFinalizarAgendamento.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosFinalizarAgendamento.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosFinalizarAgendamento.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosFinalizarAgendamento.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosFinalizarAgendamento.Exception", e.getMessage());
        }
    }

    /**
     * Posts each pending transport passenger to the single POST_TRANSCLIENTE route. A 200 response
     * clears the flag; other statuses leave the row pending without logging. Any caught exception
     * ends the loop.
     */
    private void enviaDadosTransclientePassageiro() {
        try {
            TransclientePassageiro mTransclientePassageiro = new TransclientePassageiro( getApplicationContext() );
            mTransclientePassageiro.criteria = new Criteria();
            mTransclientePassageiro.criteria.addCondition("indr_envia = 'S'");
            ArrayList<HashMap<String, String>> mListTransclientePassageiro = mTransclientePassageiro.findAllByAttributes();

            for( HashMap<String, String> mItemListTransclientePassageiro : mListTransclientePassageiro ) {
                TransclientePassageiro mItemTransclientePassageiro = new TransclientePassageiro( getApplicationContext() );
                mItemTransclientePassageiro.criteria = new Criteria();
                mItemTransclientePassageiro.criteria.addCondition("id_local = "+mItemListTransclientePassageiro.get("id_local"));
                // Reloaded by local key. Passengers inserted by getTranscliente start at 'N', so
                // only rows marked 'S' on the device are sent.
                mItemTransclientePassageiro.findByAttributes();

                TransclientePassageiroRequest mTransclientePassageiroRequest = mItemTransclientePassageiro.getRequest();

                // The template has no placeholder, so String.format returns it unchanged.
                HttpResponse mHttpResponse = post( String.format(POST_TRANSCLIENTE), new ObjectMapper().writeValueAsString( mTransclientePassageiroRequest ) );
                if( mHttpResponse.getStatusLine().getStatusCode()==200 ) {
                    mItemTransclientePassageiro.indr_envia = "N";
                    mItemTransclientePassageiro.update();
                }
            }
        } catch (ActiveRecordException e) {
            log("enviaDadosTransclientePassageiro.Exception", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosTransclientePassageiro.Exception", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosTransclientePassageiro.Exception", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosTransclientePassageiro.Exception", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosTransclientePassageiro.Exception", e.getMessage());
        }
    }

    /**
     * Posts each pending appointment kit to the kit route of its appointment; astagen_id 10 gives
     * /negociacao/10/kit. A 200 response clears the flag. Every exception, runtime ones included,
     * is caught once around the loop, so the first failure ends it.
     */
    private void enviaDadosAgendamentoKit() {
        try {
            log("enviaDadosAgendamentoKit", "Iniciando");
            AgendamentoKit mAgendamentoKitFilter = new AgendamentoKit( getApplicationContext() );
            mAgendamentoKitFilter.criteria = new Criteria();
            mAgendamentoKitFilter.criteria.addCondition("indr_envia = 'S'");
            ArrayList<HashMap<String, String>> mListAgendamentoKit = mAgendamentoKitFilter.findAllByAttributes();
            for( HashMap<String, String> mItemListAgendamentoKit : mListAgendamentoKit ) {
                // Selecionando o item
                AgendamentoKit mAgendamentoKit = new AgendamentoKit( getApplicationContext() );
                mAgendamentoKit.criteria = new Criteria();
                // Rows removed since the list was read come back with id_local 0 and are skipped.
                mAgendamentoKit.criteria.addCondition("id_local = "+mItemListAgendamentoKit.get("id_local"));
                mAgendamentoKit.findByAttributes();

                if( mAgendamentoKit.id_local!=0 ) {
                    // Criando Request
                    AgendamentoKitRequest mAgendamentoKitRequest = mAgendamentoKit.getRequest();

                    // The response body is neither read nor logged, and the local row keeps its
                    // id.
                    HttpResponse mHttpResponse = post(String.format(POST_AGENDAMENTO_KIT, mAgendamentoKit.astagen_id), new ObjectMapper().writeValueAsString(mAgendamentoKitRequest));
                    if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                        mAgendamentoKit.indr_envia = "N";
                        mAgendamentoKit.update();
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; rows not yet reached stay 'S' for the next pass.
            log("enviaDadosAgendamentoKit.Exception", e.getMessage());
        }
    }

    /**
     * Works in two phases. First each pending additional service is sent, with PUT when it has a
     * positive server id and POST otherwise, and a 200 response stores the returned id and clears
     * the flag. Then pending media are sent, but only those whose service has been sent and has a
     * positive server id. Because the media query runs after the first phase, a service created in
     * this call has its media sent in the same call.
     */
    private void enviaDadosServicoAdicional() {
        try {
            log("enviaDadosAdicional", "Levantando serviços adicionais para enviar");
            ServicoAdicional mServicoAdicional = new ServicoAdicional( getApplicationContext() );
            mServicoAdicional.criteria = new Criteria();
            mServicoAdicional.criteria.addCondition("indr_envia = 'S'");

            // Reloading by id_local below lets new services with no server id be found.
            ArrayList<HashMap<String, String>> mListServicoAdicional = mServicoAdicional.findAllByAttributes();
            for( HashMap<String, String> mItemListServicoAdicional : mListServicoAdicional ) {
                ServicoAdicional mItemServicoAdicional = new ServicoAdicional( getApplicationContext() );
                mItemServicoAdicional.criteria = new Criteria();
                mItemServicoAdicional.criteria.addCondition("id_local = "+mItemListServicoAdicional.get("id_local"));
                mItemServicoAdicional.findByAttributes();

                if( mItemServicoAdicional.id_local != 0 ){
                    ServicoAdicionalRequest mItemServicoAdicionalRequest = mItemServicoAdicional.getRequest();
                    ObjectMapper mObjectMapper = new ObjectMapper();
                    String json = mObjectMapper.writeValueAsString( mItemServicoAdicionalRequest );

                    HttpResponse mHttpResponse;
                    // A service with id 0 or below is POSTed. The reply fills id, say 31, so later
                    // changes go as PUT to /servico-adicional/31.
                    if( mItemServicoAdicional.id > 0 ) {
                        String urlPut = String.format(PUT_SERVICO_ADICIONAL, mItemServicoAdicional.id);
                        mHttpResponse = this.put( urlPut, json );
                    } else {
                        mHttpResponse = this.post( POST_SERVICO_ADICIONAL, json );
                    }

                    if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                        String response = responseToString( mHttpResponse );
                        log("enviaDadosAdicional", "Serviço adicional enviado - "+response);

                        InputStream is = new ByteArrayInputStream(response.getBytes());
                        // The response must be the stored service as JSON; its id overwrites the
                        // local one even after a PUT.
                        ServicoAdicionalRequest mServicoAdicionalRequestReceived = mObjectMapper.readValue(is, ServicoAdicionalRequest.class);

                        // A failed request leaves the flag at 'S', so that service is retried next
                        // pass and its media wait for it.
                        mItemServicoAdicional.id = mServicoAdicionalRequestReceived.id;

                        mItemServicoAdicional.indr_envia = "N";
                        mItemServicoAdicional.update();
                    }
                }
            }

            // Envio das mídias adicionais
            MidiaAdicional mMidiaAdicional = new MidiaAdicional( getApplicationContext() );
            // A new criteria is built here rather than reusing the service query's.
            mMidiaAdicional.criteria = new Criteria();

            // The EXISTS clause is correlated on the medium's astsead_id_local. A medium whose
            // service is still pending, or has no positive server id, stays 'S' and is retried on
            // a later pass.
            mMidiaAdicional.criteria.addCondition("indr_envia = 'S' and " +
                    "exists (select null " +
                            "              from ast_servico_adicional sa " +
                            "             where sa.id_local = ast_midia_adicional.astsead_id_local " +
                            "               and sa.indr_envia = 'N' " +
                            "               and sa.id > 0)");
            ArrayList<HashMap<String, String>> mListMidiaAdicional = mMidiaAdicional.findAllByAttributes();

            for( HashMap<String, String> mItemListMidiaAdicional : mListMidiaAdicional ) {
                MidiaAdicional mItemMidiaAdicional = new MidiaAdicional( getApplicationContext() );
                mItemMidiaAdicional.criteria = new Criteria();
                mItemMidiaAdicional.criteria.addCondition("id_local = "+mItemListMidiaAdicional.get("id_local"));
                mItemMidiaAdicional.findByAttributes();

                if( mItemMidiaAdicional.id_local != 0 ) {
                    ServicoAdicional mServicoAdicionalTemp = new ServicoAdicional( getApplicationContext() );
                    mServicoAdicionalTemp.criteria = new Criteria();
                    // The parent service is loaded by local key to get the server id it has by
                    // now.
                    mServicoAdicionalTemp.criteria.addCondition("id_local = " + mItemListMidiaAdicional.get("astsead_id_local"));
                    mServicoAdicionalTemp.findByAttributes();

                    // The service's server id is copied into the medium and saved before the post.
                    // It also fills the URL: service 31 gives
                    // /servico-adicional/31/midia-adicional.
                    mItemMidiaAdicional.astsead_id = mServicoAdicionalTemp.id;
                    mItemMidiaAdicional.update();

                    MidiaAdicionalRequest mMidiaAdicionalRequest = mItemMidiaAdicional.getRequest();

                    ObjectMapper mObjectMapper = new ObjectMapper();
                    String json = mObjectMapper.writeValueAsString( mMidiaAdicionalRequest );
                    // The body is the medium's request object, built after astsead_id was set.
                    HttpResponse mHttpResponse = post( String.format( POST_MIDIA_ADICIONAL, mServicoAdicionalTemp.id), json );

                    // A 200 response must be the stored medium as JSON; its id becomes the local
                    // row's id.
                    if( mHttpResponse.getStatusLine().getStatusCode() == 200 ) {
                        String response = responseToString( mHttpResponse );
                        log("enviaDadosAdicional", "Midia adicional enviada - "+response);

                        InputStream is = new ByteArrayInputStream(response.getBytes());
                        MidiaAdicionalRequest mMidiaAdicionalRequestReceived = mObjectMapper.readValue(is, MidiaAdicionalRequest.class);

                        mItemMidiaAdicional.id = mMidiaAdicionalRequestReceived.id;
                        mItemMidiaAdicional.indr_envia = "N";
                        mItemMidiaAdicional.update();
                    } else {
                        String response = responseToString( mHttpResponse );
                        log("enviaDadosAdicional", "Midia adicional não enviada - "+response);
                    }
                }
            }

        } catch (ActiveRecordException e) {
            log("enviaDadosAdicional", e.getMessage());
        } catch (IllegalAccessException e) {
            log("enviaDadosAdicional", e.getMessage());
        } catch (JsonMappingException e) {
            log("enviaDadosAdicional", e.getMessage());
        } catch (JsonGenerationException e) {
            log("enviaDadosAdicional", e.getMessage());
        } catch (IOException e) {
            log("enviaDadosAdicional", e.getMessage());
        }
    }

    /**
     * Writes one AgendamentoKit by server id. It takes a fresh local key when no stored row
     * matches; otherwise it reuses the stored key so update() overwrites that row. Exceptions go
     * back to getPacotes.
     */
    private void trataPacote(AgendamentoKitRequest mAgendamentoKitRequest) throws ActiveRecordException, IllegalAccessException {
        log("trataPacote", "Tratando pacote recebido");
        // The mapped model carries the server id used in the lookup below.
        AgendamentoKit mAgendamentoKit = mAgendamentoKitRequest.getActiveRecord(getApplicationContext());
        AgendamentoKit mAgendamentoKitVerify = new AgendamentoKit(getApplicationContext());
        mAgendamentoKitVerify.criteria = new Criteria();
        mAgendamentoKitVerify.criteria.addCondition("id = "+mAgendamentoKit.id);
        mAgendamentoKitVerify.findByAttributes();

        // id_local 0 after findByAttributes means no stored kit has this id.
        if (mAgendamentoKitVerify.id_local == 0) {
            mAgendamentoKit.id_local = mAgendamentoKit.getNextId();
            mAgendamentoKit.insert();
        } else {
            mAgendamentoKit.id_local = mAgendamentoKitVerify.id_local;
            mAgendamentoKit.update();
        }
    }

    /**
     * Atualiza localmente os serviços adicionais com status pendente ('P')
     * a partir dos dados da API.
     */
    public void syncServicoAdicional() {
        // Each locally stored service with status 'P' is fetched by its server id and handed to
        // findAndSave, which updates the local copy. A single catch of Exception surrounds the
        // loop, so the first failure ends it for the remaining services.
        try {
            log("syncSA", "Levantando serviços adicionais para atualizar local");
            ServicoAdicional mServicoAdicional = new ServicoAdicional( getApplicationContext() );
            mServicoAdicional.criteria = new Criteria();
            // Only the status filter is applied, so services of any company are refreshed.
            mServicoAdicional.criteria.addCondition("indr_status = 'P'");

            ArrayList<HashMap<String, String>> mListServicoAdicional = mServicoAdicional.findAllByAttributes();
            for( HashMap<String, String> mItemListServicoAdicional : mListServicoAdicional ) {
                ObjectMapper mObjectMapper = new ObjectMapper();
                // The id is taken from the row map as text and fills the %s placeholder that
                // onHandleIntent sets on GET_SERVICO_ADICIONAL; id 31 gives
                // /servico-adicional-get/31.
                HttpResponse mHttpResponse = this.get( String.format(GET_SERVICO_ADICIONAL, mItemListServicoAdicional.get("id")));
                String response = responseToString( mHttpResponse );

                InputStream is = new ByteArrayInputStream(response.getBytes());
                // The body is read and parsed whatever the status code; an error body that is not
                // a service object throws and ends the loop.
                ServicoAdicionalRequest servicoAdicionalRequest = mObjectMapper.readValue(is, ServicoAdicionalRequest.class);

                log("syncSA", "Recebendo Serviço Adicional: "+servicoAdicionalRequest.desc_servico);
                // Saving goes through the request object's findAndSave, as in getKits.
                servicoAdicionalRequest.findAndSave( getApplicationContext() );
            }
        } catch(Exception e) {
            // Only the message is logged; the services not yet reached keep their stored data.
            log("syncSA", e.getMessage());
        }
    }

    /**
     * Reads the whole response body as text, line by line, and appends a newline after every line;
     * a body a\r\nb becomes a\nb\n, with a trailing newline even when the body had none. The
     * reader uses the platform default charset. The content stream can only be read once, so each
     * caller keeps the returned string and reuses it for logging and parsing.
     */
    public static String responseToString(HttpResponse response) throws IOException {

        InputStream is = null;

        StringBuilder str = new StringBuilder();
        String line = null;

        try{

            BufferedReader bufferedReader = null;

            is = response.getEntity().getContent();

            // The content stream is wrapped in a reader without an explicit charset, so the
            // platform default is used.
            bufferedReader = new BufferedReader(new InputStreamReader(is));


            // readLine strips \n, \r and \r\n, which is why the line break is added back below.
            while((line = bufferedReader.readLine()) != null){

                // Every line ends in \n, so the result ends in \n when the body was not empty.
                str.append(line + "\n");

            }


        } catch (IOException e1) {

            // The stack trace is printed and the exception is then rethrown, so the callers' catch
            // blocks still see the failure.
            e1.printStackTrace();

            // Rethrown as it is, for the callers' catch (IOException) blocks.
            throw e1;

        } finally{

            try{

                // Closing the content stream releases it even when reading failed; a failure to
                // close is only printed.
                is.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        // An empty body yields an empty string.
        return str.toString();

    }

    /**
     * Each request builds a new DefaultHttpClient with default parameters. It reads the bearer
     * token (desc_uid) fresh from the "usuario" preferences, so a token saved after login applies
     * to the next request. The call blocks until the response arrives, and the body is left for
     * responseToString.
     */
    private HttpResponse get(String url) throws IOException {
        log("get", url);
        DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
        HttpGet get = new HttpGet(url);
        // The preferences are read again here rather than through the user field, so get() works
        // even before onHandleIntent has assigned that field.
        get.addHeader("Authorization", "Bearer "+getApplicationContext().getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("desc_uid",""));
        // Any status code is returned as a response; only transport failures throw.
        return  httpClient.execute(get);
    }

    /**
     * Sends the JSON body as UTF-8, with Accept and Content-Type set to application/json and the
     * same bearer header as get().
     */
    private HttpResponse put(String url, String json) throws IOException {
        log("put", url);
        DefaultHttpClient mHttpCliente = new DefaultHttpClient(new BasicHttpParams());
        HttpPut mPut = new HttpPut(url);
        mPut.addHeader("Authorization", "Bearer "+getApplicationContext().getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("desc_uid",""));
        mPut.addHeader("Accept", "application/json");
        mPut.addHeader("Content-Type", "application/json");
        // The entity is built from the JSON string with UTF-8, so non-ASCII text in the payload is
        // sent in that encoding.
        mPut.setEntity(new StringEntity(json, HTTP.UTF_8));
        return mHttpCliente.execute(mPut);
    }

    /**
     * Same headers and encoding as put(), sent as a POST; most senders in this class use it,
     * including for routes named PUT_*.
     */
    private HttpResponse post(String url, String json) throws IOException {
        log("post", url);
        DefaultHttpClient mHttpCliente = new DefaultHttpClient(new BasicHttpParams());
        HttpPost mPost = new HttpPost(url);
        mPost.addHeader("Authorization", "Bearer "+getApplicationContext().getSharedPreferences("usuario", Context.MODE_PRIVATE).getString("desc_uid",""));
        mPost.addHeader("Accept", "application/json");
        mPost.addHeader("Content-Type", "application/json");
        mPost.setEntity(new StringEntity(json, HTTP.UTF_8));
        // The full request body is logged after the URL.
        log("post", json);
        return mHttpCliente.execute(mPost);
    }

    /**
     * Log the error to file or console
     *
     * @param method Method where error ocurred
     * @param msg Error message
     */
    private void log( String method, String msg ) {
        // The tag is the class name plus the caller's label; getKits logs under
        // FastSAGAPollService.getKits.
        FileLog.d("FastSAGAPollService."+method, msg);
    }
}
