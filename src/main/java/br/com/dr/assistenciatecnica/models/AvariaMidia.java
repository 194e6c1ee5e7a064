/*
 * Maps ast_avaria_foto via ActiveRecord; each row refers to an avaria both by astavar_id and by
 * astavar_id_local, and can be converted to an AvariaMidiaRequest.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_avaria_foto")
public class AvariaMidia extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "desc_midia")
    public String desc_midia;
    @Column(name = "astavar_id")
    public long astavar_id;
    @Column(name = "astavar_id_local")
    public int astavar_id_local;
    @Column(name = "indr_envia")
    public String indr_envia;


    public AvariaMidia(Context context) {
        super(context);
    }

    /**
     * The desc_midia column travels as desc_foto in the request; astavar_id_local and id_local are
     * not carried, so only astavar_id links the request to its avaria.
     */
    public AvariaMidiaRequest getRequest(){
        AvariaMidiaRequest mAvariaMidiaRequest = new AvariaMidiaRequest();
        mAvariaMidiaRequest.id = this.id;
        mAvariaMidiaRequest.desc_foto = this.desc_midia;
        mAvariaMidiaRequest.astavar_id = this.astavar_id;
        mAvariaMidiaRequest.indr_envia = this.indr_envia;

        return mAvariaMidiaRequest;
    }
}
