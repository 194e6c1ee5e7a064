/*
 * Active record for the ast_entidade table, with id_local as the primary key. Its string getters
 * prepare missing data for display: a null value, an empty string or the literal text null all
 * come back as an empty string. getNumrCgc returns the stored Long unchanged, which may be null.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_entidade")
public class Entidade extends ActiveRecord {

    @Column(name = "id")
    public Long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "nome_razao_social")    public String nome_razao_social;

    @Column(name = "nome_fantasia")    public String nome_fantasia;

    @Column(name = "numr_cgc")    public Long numr_cgc;

    @Column(name = "nome_email")    public String nome_email;

    @Column(name = "fone_contato")    public String fone_contato;

    @Column(name = "id_integracao")    public String id_integracao;

    public Entidade(Context context){
        super(context);
    }

    /**
     * No normalization happens here, so a missing value comes back as null, unlike the string
     * getters.
     */
    public Long getNumrCgc() {
        return numr_cgc;
    }

    /**
     * The "null" check catches the word stored as text; for example "null" and "" both yield "",
     * while any other value is returned unchanged.
     */
    public String getNomeEmail(){
        if(this.nome_email == null || this.nome_email.isEmpty() || "null".equals(this.nome_email))
            return "";
        else
            return nome_email;
    }

    public String getNomeRazaoSocial(){
        if(this.nome_razao_social == null || this.nome_razao_social.isEmpty() || "null".equals(this.nome_razao_social))
            return "";
        else
            return nome_razao_social;
    }

    public String getFoneContato(){
        if(this.fone_contato == null || this.fone_contato.isEmpty() || "null".equals(this.fone_contato))
            return "";
        else
            return fone_contato;
    }
}
