/*
 * Carries an additional service as exchanged with the server, and Jackson is told to ignore
 * unknown JSON properties. getActiveRecord copies it into a ServicoAdicional, and findAndSave
 * upserts that copy into local storage, keyed by the server id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicoAdicionalRequest implements Serializable {
    public int id_local;
    public Long id;
    public Long astagen_id;
    public int astagen_id_local;
    public String desc_servico;
    public String valr_servico;
    public String indr_status;
    public String desc_observacao;
    public String indr_envia;
    public String data_insercao;
    public String data_autorizacao;
    /**
     * Nested scheduling data; getActiveRecord copies neither this nor indr_envia.
     */
    public Agendamento agendamento;

    public ServicoAdicionalRequest() {}

    public ServicoAdicional getActiveRecord(Context context) {

        ServicoAdicional servicoAdicional = new ServicoAdicional(context);
        servicoAdicional.id = this.id;
        servicoAdicional.id_local = this.id_local;
        servicoAdicional.astagen_id = this.astagen_id;
        servicoAdicional.astagen_id_local = this.astagen_id_local;
        servicoAdicional.desc_servico = this.desc_servico;
        servicoAdicional.valr_servico = this.valr_servico;
        servicoAdicional.desc_observacao = this.desc_observacao;
        servicoAdicional.indr_status = this.indr_status;
        servicoAdicional.data_insercao = this.data_insercao;
        servicoAdicional.data_autorizacao = this.data_autorizacao;

        return servicoAdicional;
    }

    /**
     * Looks up the local row whose id column equals this request's id. If none is found, id_local
     * stays 0 and a fresh copy is inserted under getNextId(). Otherwise the copy reuses the found
     * id_local and overwrites that row. For example, server id 42 stored under id_local 7 yields a
     * model with id_local 7, which is updated.
     */
    public ServicoAdicional findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {
        ServicoAdicional model = new ServicoAdicional(mContext);
        model.criteria = new Criteria();
        model.criteria.addCondition("id = " + id);
        model.findByAttributes();

        if (model.id_local == 0) {
            model = this.getActiveRecord(mContext);
            model.id_local = model.getNextId();
            model.insert();
        } else {
            int id_local = model.id_local;
            model = this.getActiveRecord(mContext);
            model.id_local = id_local;
            model.update();
        }

        return model;
    }
}
