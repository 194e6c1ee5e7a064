/*
 * Carries a model as received and copies its fields into a new Modelo through getActiveRecord.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class ModeloRequest implements Serializable{
    public long id;
    public long astempr_id;
    public String codg_modelo;
    public String desc_modelo;
    public String id_integracao;
    /**
     * astchec and checklist arrive as plain strings and are not copied into the record.
     */
    public String astchec;
    public String checklist;

    public Modelo getActiveRecord(final Context context){
        Modelo mModelo = new Modelo(context);
        mModelo.id = this.id;
        mModelo.codg_modelo = this.codg_modelo;
        mModelo.desc_modelo = this.desc_modelo;
        mModelo.astempr_id  = this.astempr_id;
        mModelo.id_integracao = this.id_integracao;

        return mModelo;
    }
}
