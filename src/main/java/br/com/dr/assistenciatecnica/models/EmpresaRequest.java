/*
 * Carries a company as received and copies its basic fields into a new Empresa record through
 * getActiveRecord.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips the property named empresa, so the empresa field is never filled from JSON.
 */
@JsonIgnoreProperties(value = "empresa")
public class EmpresaRequest implements Serializable{
    public Long id;
    public Long id_local;
    public long parempr_id;
    public String codg_empresa;
    public String empresa;
    public String id_integracao;
    public String numr_cgc_empresa;
    public String nome_razao_empresa;
    public ParametroEmpresaRequest parametro;

    /**
     * id_local, parempr_id, empresa and parametro are not copied into the record.
     */
    public Empresa getActiveRecord(final Context context){
        Empresa mEmpresa = new Empresa(context);
        mEmpresa.id = this.id;
        mEmpresa.codg_empresa = this.codg_empresa;
        mEmpresa.numr_cgc_empresa  = this.numr_cgc_empresa;
        mEmpresa.nome_razao_empresa = this.nome_razao_empresa;
        mEmpresa.id_integracao = this.id_integracao;
        return mEmpresa;
    }
}
