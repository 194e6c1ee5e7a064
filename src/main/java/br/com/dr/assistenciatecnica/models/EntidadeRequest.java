/*
 * Carries an entity record as received and copies each of its seven fields into a new Entidade
 * through getActiveRecord.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class EntidadeRequest implements Serializable{
    public Long id;
    public String nome_razao_social;
    public String nome_fantasia;
    public Long numr_cgc;
    public String nome_email;
    public String fone_contato;
    public String id_integracao;

    /**
     * The returned record carries no id_local, and this method writes nothing to storage.
     */
    public Entidade getActiveRecord(final Context context){
        Entidade mEntidade = new Entidade(context);
        mEntidade.id = this.id;
        mEntidade.nome_razao_social = this.nome_razao_social;
        mEntidade.nome_fantasia = this.nome_fantasia;
        mEntidade.numr_cgc = this.numr_cgc;
        mEntidade.nome_email = this.nome_email;
        mEntidade.fone_contato = this.fone_contato;
        mEntidade.id_integracao = this.id_integracao;
        return mEntidade;
    }
}
