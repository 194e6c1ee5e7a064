/*
 * Serializable transfer form of Campanha; getActiveRecord copies its six shared fields into a new
 * record built with the given Context, leaving id_local 0.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class CampanhaRequest implements Serializable {

    public long id;
    public long astempr_id;
    public String desc_campanha;
    public String desc_descricao;
    public long astmode_id;
    public String codg_fabrica;
    /**
     * numr_licenca has no Campanha column and is dropped by getActiveRecord.
     */
    public String numr_licenca;

    public Campanha getActiveRecord(Context context){
        Campanha mCampanha = new Campanha(context);
        mCampanha.id = this.id;
        mCampanha.astempr_id = this.astempr_id;
        mCampanha.desc_campanha = this.desc_campanha;
        mCampanha.desc_descricao = this.desc_descricao;
        mCampanha.astmode_id = this.astmode_id;
        mCampanha.codg_fabrica = this.codg_fabrica;

        return mCampanha;
    }

}
