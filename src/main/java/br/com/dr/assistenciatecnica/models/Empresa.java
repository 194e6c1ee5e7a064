/*
 * Active record for the ast_empresa table, mapping each annotated field to its column, with
 * id_local as the primary key and id kept as a separate column.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_empresa")
public class Empresa extends ActiveRecord {

    @Column(name = "id")
    public Long id;

    /**
     * An int key; the findAndSave methods in this package treat a value of 0 as no row found.
     */
    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "codg_empresa")    public String codg_empresa;

    @Column(name = "numr_cgc_empresa")    public String numr_cgc_empresa;

    @Column(name = "nome_razao_empresa")    public String nome_razao_empresa;

    @Column(name = "id_integracao")    public String id_integracao;

    public Empresa(Context context){
        super(context);
    }

}
