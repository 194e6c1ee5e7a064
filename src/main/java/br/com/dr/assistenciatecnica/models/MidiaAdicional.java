/*
 * Active record for the ast_midia_adicional table, storing an extra media entry attached to a
 * parent record through astsead_id and astsead_id_local. getRequest builds a MidiaAdicionalRequest
 * from it by copying five of its fields.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_midia_adicional")
public class MidiaAdicional extends ActiveRecord {

    /**
     * Single-letter type codes held as Strings, while MidiaType defines int codes 0 to 2 for the
     * same three kinds.
     */
    public static final String AUDIO = "A";
    public static final String VIDEO = "V";
    public static final String IMAGEM = "I";

    @Column(name = "id")
    public Long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astsead_id")
    public Long astsead_id;

    @Column(name = "astsead_id_local")
    public int astsead_id_local;

    @Column(name = "desc_midia")
    public String desc_midia;

    @Column(name = "tipo_midia")
    public String tipo_midia;

    @Column(name = "indr_envia")
    public String indr_envia;

    @Column(name = "data_insercao")
    public String data_insercao;

    public MidiaAdicional(Context context){
        super(context);
    }

    /**
     * id_local, astsead_id_local and indr_envia are left out, so the request carries only the
     * server id, parent id, description, type and insertion date.
     */
    public MidiaAdicionalRequest getRequest(){
        MidiaAdicionalRequest mMidiaAdicionalRequest = new MidiaAdicionalRequest();

        mMidiaAdicionalRequest.id = this.id;
        mMidiaAdicionalRequest.astsead_id = this.astsead_id;
        mMidiaAdicionalRequest.desc_midia = this.desc_midia;
        mMidiaAdicionalRequest.tipo_midia =  this.tipo_midia;
        mMidiaAdicionalRequest.data_insercao = this.data_insercao;

        return mMidiaAdicionalRequest;
    }
}
