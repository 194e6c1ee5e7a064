/*
 * Carries an extra media entry and rebuilds a MidiaAdicional from it, the reverse of
 * MidiaAdicional.getRequest.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class MidiaAdicionalRequest implements Serializable {
    public Long id;
    public Long astsead_id;
    public String desc_midia;
    public String tipo_midia;
    public String data_insercao;

    /**
     * The rebuilt record gets no id_local, astsead_id_local or indr_envia, since this class has no
     * such fields.
     */
    public MidiaAdicional getActiveRecord(final Context context){

        MidiaAdicional mMidiaAdicional = new MidiaAdicional(context);
        mMidiaAdicional.id = this.id;
        mMidiaAdicional.astsead_id = this.astsead_id;
        mMidiaAdicional.desc_midia = this.desc_midia;
        mMidiaAdicional.tipo_midia = this.tipo_midia;
        mMidiaAdicional.data_insercao = this.data_insercao;

        return mMidiaAdicional;

    }
}
