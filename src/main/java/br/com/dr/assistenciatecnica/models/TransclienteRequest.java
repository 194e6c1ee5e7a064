/*
 * Server form of a Transcliente. getActiveRecord copies its four fields into a new model and
 * leaves the local key id_local at its default for the caller to assign.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class TransclienteRequest {

    public Long id;
    public Long astempr_id;
    public int qtde_cliente;
    public String desc_transcliente;

    public Transcliente getActiveRecord(Context context) {
        Transcliente mTranscliente = new Transcliente(context);
        mTranscliente.id = this.id;
        mTranscliente.astempr_id = this.astempr_id;
        mTranscliente.qtde_cliente = this.qtde_cliente;
        mTranscliente.desc_transcliente = this.desc_transcliente;
        return mTranscliente;
    }
}
