/*
 * Serializable transfer form of AgendamentoKit that also carries a KitRequest and a list of
 * KitProdutoRequest. getActiveRecord copies its columns into a fresh record, and findAndSave uses
 * it to insert or update the local row that has the same id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;
import java.util.List;

public class AgendamentoKitRequest implements Serializable {

    public Long id;
    public Long astkit_id;
    public String valr_venda;
    public Long astagen_id;
    public Long astpaco_id;
    public Long astchit_id;
    public String indr_opcional;
    public KitRequest kit;
    public List<KitProdutoRequest> produtos;

    /**
     * kit and produtos are not copied; the new record has id_local 0 and indr_envia null.
     */
    public AgendamentoKit getActiveRecord(Context context){
        AgendamentoKit mAgendamentoKit = new AgendamentoKit(context);
        mAgendamentoKit.id = this.id;
        mAgendamentoKit.astkit_id = this.astkit_id;
        mAgendamentoKit.valr_venda = this.valr_venda;
        mAgendamentoKit.astagen_id = this.astagen_id;
        mAgendamentoKit.astpaco_id = this.astpaco_id;
        mAgendamentoKit.astchit_id = this.astchit_id;
        mAgendamentoKit.indr_opcional = this.indr_opcional;

        return mAgendamentoKit;
    }

    /**
     * Looks up the row with this.id, then writes a record built from this request, so every copied
     * column takes the request's values.
     */
    public AgendamentoKit findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {
        AgendamentoKit mAgendamentoKit = new AgendamentoKit(mContext);
        mAgendamentoKit.criteria = new Criteria();
        mAgendamentoKit.criteria.addCondition("id = "+ this.id);
        mAgendamentoKit.findByAttributes();

        // id_local 0 is taken to mean no row matched: the new record gets getNextId() as its key
        // and is inserted.
        if (mAgendamentoKit.id_local == 0){
            mAgendamentoKit = this.getActiveRecord(mContext);
            mAgendamentoKit.id_local = mAgendamentoKit.getNextId();

            mAgendamentoKit.insert();
        }else{
            // The found key is saved before the rebuild, because getActiveRecord returns a record
            // with id_local 0; restoring it makes the update target the existing row.
            int id_local = mAgendamentoKit.id_local;

            mAgendamentoKit = this.getActiveRecord(mContext);
            mAgendamentoKit.id_local = id_local;

            mAgendamentoKit.update();
        }

        return mAgendamentoKit;
    }


}
