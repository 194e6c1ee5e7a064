/*
 * Maps one row of the ast_servico_adicional table, linked to a scheduling record locally through
 * astagen_id_local and on the server through astagen_id. Display helpers turn the status code and
 * amount into text. The class converts itself to a ServicoAdicionalRequest and can also be built
 * from a string map. send() serializes the request to JSON with Jackson and PUTs it to the API
 * base read from the Parametros row with key 1. On HTTP 200 it sets indr_envia to "N" and persists
 * the row; failures are logged, not thrown.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@Table(name = "ast_servico_adicional")
public class ServicoAdicional extends ActiveRecord implements Serializable {

    /**
     * Single-letter codes stored in indr_status; getDescStatus turns each into its display label.
     */
    public static final String STATUS_AUTORIZADO = "A";
    public static final String STATUS_CANCELADO = "C";
    public static final String STATUS_PENDENTE = "P";
    public static final String STATUS_RECUSADO = "R";

    public static String TAG = "ServicoAdicional";

    /**
     * Device-side key; send and findAndSave treat 0 as a record with no local row.
     */
    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    /**
     * Server-side identifier, nullable; fromMap leaves it null when the map has no "id" entry.
     */
    @Column(name = "id")
    public Long id;

    @Column(name = "astagen_id")
    public Long astagen_id;

    @Column(name = "astagen_id_local")
    public int astagen_id_local;

    @Column(name = "desc_servico")
    public String desc_servico;

    @Column(name = "valr_servico")
    public String valr_servico;

    @Column(name = "indr_status")
    public String indr_status;

    @Column(name = "desc_observacao")
    public String desc_observacao;

    @Column(name = "indr_envia")
    public String indr_envia;

    @Column(name = "data_insercao")
    public String data_insercao;

    @Column(name = "data_autorizacao")
    public String data_autorizacao;

    public ServicoAdicional(Context context) {
        super(context);
    }

    /**
     * Passes the stored string amount to StringUtils.formatCurrency for display.
     */
    public String getDescValrServico() {
        return StringUtils.formatCurrency(valr_servico);
    }

    /**
     * Returns the label for one of the four status codes, or an empty string for any other code.
     * indr_status must be non-null, because equals is called on it.
     */
    public String getDescStatus() {
        String status = "";

        if (indr_status.equals(STATUS_AUTORIZADO)) {
            status = "AUTORIZADO PELO CLIENTE";
        } else if (indr_status.equals(STATUS_CANCELADO)) {
            status = "CANCELADO";
        } else if (indr_status.equals(STATUS_PENDENTE)) {
            status = "AGUARDANDO AUTORIZAÇÃO";
        } else if (indr_status.equals(STATUS_RECUSADO)) {
            status = "RECUSADO PELO CLIENTE";
        }

        return status;
    }

    /**
     * Copies astagen_id_local into a new Agendamento before findByAttributes. Throws
     * ActiveRecordException when the resulting id_local is 0, for example when astagen_id_local
     * was never set.
     */
    public Agendamento getAgendamento() throws ActiveRecordException, IllegalAccessException {
        Agendamento mAgendamento = new Agendamento(context);
        mAgendamento.id_local = this.astagen_id_local;
        mAgendamento.findByAttributes();

        if (mAgendamento.id_local == 0) {
            throw new ActiveRecordException("Agendamento não encontrado");
        }

        return mAgendamento;
    }

    /**
     * Copies the server-facing fields into a request; the local keys id_local and astagen_id_local
     * are not carried.
     */
    public ServicoAdicionalRequest getRequest() {
        ServicoAdicionalRequest mRequest = new ServicoAdicionalRequest();
        mRequest.id = this.id;
        mRequest.astagen_id = this.astagen_id;
        mRequest.desc_servico = this.desc_servico;
        mRequest.valr_servico = this.valr_servico;
        mRequest.indr_status = this.indr_status;
        mRequest.desc_observacao = this.desc_observacao;
        mRequest.indr_envia = this.indr_envia;
        mRequest.data_insercao = this.data_insercao;
        mRequest.data_autorizacao = this.data_autorizacao;
        return mRequest;
    }

    /**
     * Only "id" may be absent from the map. id_local, astagen_id and astagen_id_local are parsed
     * directly, so a missing or non-numeric value makes valueOf throw NumberFormatException.
     */
    public static ServicoAdicional fromMap(HashMap<String, String> mMap, Context context) {
        ServicoAdicional mServicoAdicional = new ServicoAdicional(context);
        mServicoAdicional.id = mMap.get("id") != null ? Long.valueOf(mMap.get("id")) : null;
        mServicoAdicional.id_local = Integer.valueOf(mMap.get("id_local"));
        mServicoAdicional.astagen_id = Long.valueOf(mMap.get("astagen_id"));
        mServicoAdicional.astagen_id_local = Integer.valueOf(mMap.get("astagen_id_local"));
        mServicoAdicional.desc_servico = mMap.get("desc_servico");
        mServicoAdicional.valr_servico = mMap.get("valr_servico");
        mServicoAdicional.indr_status = mMap.get("indr_status");
        mServicoAdicional.desc_observacao = mMap.get("desc_observacao");
        mServicoAdicional.data_insercao = mMap.get("data_insercao");
        mServicoAdicional.data_autorizacao = mMap.get("data_autorizacao");
        mServicoAdicional.indr_envia = mMap.get("indr_envia");
        return mServicoAdicional;
    }

    public void send (Context context, Map<String, ?> usuarioPrefs) {
        // Rows with id_local 0 are skipped, so no request is made for them.
        if (id_local == 0) return;

        try {
            ServicoAdicionalRequest mServicoAdicionalRequest = this.getRequest();
            ObjectMapper mObjectMapper = new ObjectMapper();
            String json = mObjectMapper.writeValueAsString(mServicoAdicionalRequest);
            final Parametros mParametros = new Parametros(context);
            // The API base URL comes from the Parametros row with primary key 1.
            mParametros.findByPk(1);
            String POST_SERVICO_ADICIONAL = mParametros.api + "/servico-adicional";
            String url = String.format(POST_SERVICO_ADICIONAL, mServicoAdicionalRequest.id);
            // put is inherited and sends the JSON body together with the given user preference
            // map.
            HttpResponse mHttpResponse = put(url, json, usuarioPrefs);

            // Only status 200 counts as success: indr_envia becomes "N" and update() writes that
            // flag back. Any other status logs the payload and response body and leaves the flag
            // as it was.
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                log(TAG, "Serviço adicional enviado");
                indr_envia = "N";
                this.update();
            } else {
                log(TAG, "Falha no envido do serviço adicional" + " [" + json + "] " + FastSAGAPollService.responseToString(mHttpResponse));
            }

        } catch (JsonMappingException ex) {
            log(TAG, ex.getMessage());
        } catch (JsonGenerationException ex) {
            log(TAG, ex.getMessage());
        } catch (IOException ex) {
            log(TAG, ex.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }
}
