/*
 * Serializable transfer form of AvariaMidia; getActiveRecord maps desc_foto back to desc_midia and
 * copies id, astavar_id and indr_envia, while desc_observacao is not stored and both local keys
 * stay 0.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class AvariaMidiaRequest implements Serializable {

    public long id;
    public String desc_foto;
    public String desc_observacao;
    public long astavar_id;
    public String indr_envia;

    public AvariaMidia getActiveRecord(Context context){
        AvariaMidia mAvariaMidia = new AvariaMidia(context);
        mAvariaMidia.id = this.id;
        mAvariaMidia.desc_midia = this.desc_foto;
        mAvariaMidia.astavar_id = this.astavar_id;
        mAvariaMidia.indr_envia = this.indr_envia;
        return mAvariaMidia;
    }


}
