/*
 * Maps ast_avaria via ActiveRecord and converts to and from AvariaRequest. setRequest overwrites
 * fields of an existing record in place, while getRequest builds a new request; both touch the
 * same four fields, id, numr_x, numr_y and astagen_id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_avaria")
public class Avaria extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public Long id;
    @Column(name = "astagen_id")
    public Long astagen_id;
    @Column(name = "desc_imagem")
    public String desc_imagem;
    @Column(name = "numr_x")
    public long numr_x;
    @Column(name = "numr_y")
    public long numr_y;
    @Column(name = "indr_envia")
    public String indr_envia;

    public Avaria(Context context) {
        super(context);
    }

    /**
     * desc_imagem, indr_envia and id_local are left as they were, so a record loaded before this
     * call keeps its local key and image.
     */
    public void setRequest(AvariaRequest request){
        this.id = request.id;
        this.numr_x = request.numr_x;
        this.numr_y = request.numr_y;
        this.astagen_id = request.astagen_id;
    }

    public AvariaRequest getRequest(){
        AvariaRequest request = new AvariaRequest();

        request.id = this.id;
        request.numr_x = this.numr_x;
        request.numr_y = this.numr_y;
        request.astagen_id = this.astagen_id;

        return request;
    }

}
