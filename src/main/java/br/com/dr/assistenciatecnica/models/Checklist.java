/*
 * Maps ast_checklist via ActiveRecord with id_local as primary key, boxed Long id, astempr_id and
 * astmode_id columns that stay null until set, plus codg_checklist and desc_checklist text. Only
 * the constructor, passing the Context to the base class, is declared.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_checklist")
public class Checklist extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public Long id;
    @Column(name = "astempr_id")
    public Long astempr_id;
    @Column(name = "codg_checklist")
    public String codg_checklist;
    @Column(name = "desc_checklist")
    public String desc_checklist;
    @Column(name = "astmode_id")
    public Long astmode_id;


    public Checklist(Context context) {
        super(context);
    }


}
