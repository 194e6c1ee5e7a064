/*
 * Persists an agendamento in the local ast_agendamento table through ActiveRecord and moves it to
 * and from the server. Local rows are keyed by id_local while id holds the server id; astentd_id,
 * astveic_id and astusua_id_consultor are resolved into Entidade, Veiculo and Usuario records by
 * looking them up by server id. getRequest copies the columns into an AgendamentoRequest, which
 * send serializes with Jackson and PUTs to the api address read from Parametros; a 200 answer sets
 * indr_envia to N and updates the row.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@Table(name="ast_agendamento")
public class Agendamento extends ActiveRecord implements Serializable {

    /**
     * The indr_status value that isFinalizado tests for.
     */
    public static final String STATUS_FINALIZADO = "F";

    @Column(name = "astempr_id")
    public Long astempr_id;

    @Column(name = "astveic_id")
    public Long astveic_id;

    @Column(name = "astentd_id")
    public Long astentd_id;

    @Column(name = "astusua_id_consultor")
    public Long astusua_id_consultor;

    /**
     * Server-side id, used in the PUT URL and in lookups; id_local below is the local primary key.
     */
    @Column(name = "id")
    public Long id;

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "dthr_agendamento")
    public String dthr_agendamento;

    @Column(name = "indr_status")
    public String indr_status;

    public String campanha;

    @Column(name="desc_campanha")
    public String desc_campanha;

    @Column(name="desc_km")
    public String desc_km;

    @Column(name = "astpaco_id")
    public Long astpaco_id;

    @Column(name = "desc_observacao")
    public String desc_observacao;

    @Column(name = "desc_assinatura")
    public String desc_assinatura;

    /**
     * Set to N by send only after the server answers the PUT with status 200.
     */
    @Column(name = "indr_envia")
    public String indr_envia;

    @Column(name = "dthr_atendimento_recepcao")
    public String dthr_atendimento_recepcao;

    @Column(name = "dthr_atendimento_consultor")
    public String dthr_atendimento_consultor;

    @Column(name = "dthr_atendimento_finalizado")
    public String dthr_atendimento_finalizado;

    @Column(name = "desc_email")
    public String desc_email;

    @Column(name = "desc_ddd")
    public String desc_ddd;

    @Column(name = "desc_telefone")
    public String desc_telefone;

    @Column(name = "desc_combustivel")
    public String desc_combustivel;

    public String token;

    public Entidade cliente;

    public Veiculo veiculo;

    public Usuario consultor;

    public PacoteRequest pacote;

    public Agendamento(Context c) {
        super(c);
    }

    /**
     * Needs seconds in the input: a date followed by 09:07:00 yields 09:07, but a value without
     * seconds fails to parse and yields an empty string.
     */
    public String getHoraAgendamento() {
        String s = "";
        try {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date data_agendamento = format.parse(dthr_agendamento);
            s = String.format("%02d:%02d", data_agendamento.getHours(), data_agendamento.getMinutes());
        } catch (ParseException e) {
        }
        return s;
    }

    /**
     * Treats an id_local still 0 after findByAttributes as not found and throws instead of
     * returning an empty record; getVeiculo and getUsuario follow the same pattern.
     */
    public Entidade getEntidade() throws ActiveRecordException, IllegalAccessException {
        Entidade mEntidade = new Entidade(context);
        mEntidade.id = astentd_id;
        mEntidade.findByAttributes();

        if(mEntidade.id_local == 0)
            throw new ActiveRecordException("Entidade não encontrada");

        return mEntidade;
    }

    public Veiculo getVeiculo() throws ActiveRecordException, IllegalAccessException {
        Veiculo mVeiculo = new Veiculo(context);
        mVeiculo.id = astveic_id;
        mVeiculo.findByAttributes();

        if(mVeiculo.id_local == 0)
            throw new ActiveRecordException("Veículo não encontrado");

        return mVeiculo;
    }

    public Usuario getUsuario() throws ActiveRecordException, IllegalAccessException {
        Usuario mUsuario = new Usuario(context);
        mUsuario.id = astusua_id_consultor;
        mUsuario.findByAttributes();

        if(mUsuario.id_local == 0)
            throw new ActiveRecordException("Consultor não encontrado");

        return mUsuario;
    }

    /**
     * id_local, indr_status, indr_envia and the campaign fields are not copied, so send never
     * transmits them.
     */
    public AgendamentoRequest getRequest() {

        AgendamentoRequest mRequest = new AgendamentoRequest();
        mRequest.id = id;
        mRequest.astempr_id = astempr_id;
        mRequest.astusua_id_consultor = astusua_id_consultor;
        mRequest.dthr_agendamento = dthr_agendamento;
        mRequest.astentd_id = astentd_id;
        mRequest.astveic_id = astveic_id;
        mRequest.desc_km = desc_km;

        // A null or zero package id leaves the request's field untouched instead of sending 0.
        if(astpaco_id != null && astpaco_id != 0)
            mRequest.astpaco_id = astpaco_id;

        mRequest.desc_assinatura = desc_assinatura;
        mRequest.desc_observacao = desc_observacao;
        mRequest.dthr_atendimento_recepcao = dthr_atendimento_recepcao;
        mRequest.dthr_atendimento_consultor = dthr_atendimento_consultor;
        mRequest.desc_email = desc_email;
        // The target field has a different name, dthr_agendamento_finalizado.
        mRequest.dthr_agendamento_finalizado = dthr_atendimento_finalizado;
        mRequest.desc_ddd = desc_ddd;
        mRequest.desc_telefone = desc_telefone;
        mRequest.desc_combustivel = desc_combustivel;
        mRequest.token = token;

        return mRequest;
    }

    /**
     * Every numeric key must be present and numeric, since Long.valueOf and Integer.valueOf throw
     * NumberFormatException on null or non-numeric text. Only these eight fields are set; the rest
     * stay null.
     */
    public static Agendamento fromMap(HashMap<String, String> mMap, Context context) {
        Agendamento mAgendamento = new Agendamento(context);

        mAgendamento.id = Long.valueOf(mMap.get("id"));
        mAgendamento.id_local = Integer.valueOf(mMap.get("id_local"));
        mAgendamento.astempr_id = Long.valueOf(mMap.get("astempr_id"));
        mAgendamento.astentd_id = Long.valueOf(mMap.get("astentd_id"));
        mAgendamento.astusua_id_consultor = Long.valueOf(mMap.get("astusua_id_consultor"));
        mAgendamento.astveic_id = Long.valueOf(mMap.get("astveic_id"));
        mAgendamento.dthr_agendamento = mMap.get("dthr_agendamento");
        mAgendamento.desc_campanha = mMap.get("desc_campanha");

        return mAgendamento;
    }

    /**
     * The literal text "null" also counts as empty here, while getDescEmail checks only null and
     * empty.
     */
    public String getDescCombustivel() {
        return desc_combustivel != null && !desc_combustivel.isEmpty() && !"null".equals(desc_combustivel) ? desc_combustivel : "";
    }

    public String getDescEmail() {
        return desc_email != null && !desc_email.isEmpty() ? desc_email : "";
    }

    /**
     * Does nothing for a record with id_local 0. Failures are logged or printed and swallowed, so
     * a caller can tell success only by reading indr_envia afterwards.
     */
    public void send(Context context, Map<String, ?> usuarioPrefs) {

        if (id_local != 0) {

            try {
                AgendamentoRequest mAgendamentoRequest = getRequest();

                ObjectMapper mObjectMapper = new ObjectMapper();
                String json = mObjectMapper.writeValueAsString(mAgendamentoRequest);

                Parametros mParametros = new Parametros(context);
                // Row 1 of Parametros supplies the api base URL.
                mParametros.findByPk(1);

                final String PUT_AGENDAMENTO = mParametros.api + "/agendamento/%d";
                // Uses the server id, so id 42 gives the api base followed by /agendamento/42.
                String url = String.format(PUT_AGENDAMENTO, mAgendamentoRequest.id);

                HttpResponse mHttpResponse = put(url, json, usuarioPrefs);

                // Only status 200 counts as success; any other status, other 2xx codes included,
                // is logged with the JSON and the response and leaves indr_envia unchanged.
                if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                    log("enviaDadosAgendamento", "Agendamento enviado");
                    indr_envia = "N";
                    update();
                } else {
                    log("enviaDadosAgendamento", "Falha no envido do agendamento [" + json + "] " + FastSAGAPollService.responseToString(mHttpResponse));
                }
            } catch (JsonMappingException e) {
                log("enviaDadosAgendamento", e.getMessage());
            } catch (JsonGenerationException e) {
                log("enviaDadosAgendamento", e.getMessage());
            } catch (IOException e) {
                log("enviaDadosAgendamento", e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ActiveRecordException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * indr_status must be non-null, because equals is called on it rather than on the constant.
     */
    public boolean isFinalizado(){
        return indr_status.equals(STATUS_FINALIZADO);
    }
}
