/*
 * Active record for the ast_modelo table, holding a model's company id, code, description and
 * integration id, keyed locally by id_local, with the server id in its own column.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_modelo")
public class Modelo extends ActiveRecord {

    @Column(name = "id")
    public long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astempr_id")    public long astempr_id;

    @Column(name = "codg_modelo")    public String codg_modelo;

    @Column(name = "desc_modelo")    public String desc_modelo;

    /**
     * A text identifier, filled from ModeloRequest.id_integracao by getActiveRecord.
     */
    @Column(name = "id_integracao")    public String id_integracao;

    public Modelo(Context context){
        super(context);
    }

}
