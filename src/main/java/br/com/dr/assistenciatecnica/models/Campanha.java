/*
 * Maps ast_campanha via ActiveRecord, with id_local as primary key and the id, astempr_id,
 * desc_campanha, desc_descricao, astmode_id and codg_fabrica columns. Only a constructor is
 * declared, which hands the Context to the base class; the long columns default to 0 when unset.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_campanha")
public class Campanha extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "astempr_id")
    public long astempr_id;
    @Column(name = "desc_campanha")
    public String desc_campanha;
    @Column(name = "desc_descricao")
    public String desc_descricao;
    @Column(name = "astmode_id")
    public long astmode_id;
    @Column(name = "codg_fabrica")
    public String codg_fabrica;


    public Campanha(Context context) {
        super(context);
    }
}
