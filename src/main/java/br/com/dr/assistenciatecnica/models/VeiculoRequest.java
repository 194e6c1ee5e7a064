/*
 * Server form of a vehicle, serializable and with its Modelo nested. getActiveRecord copies the
 * flat fields into a new Veiculo; the nested modelo is not converted, and id_local is left at its
 * default.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class VeiculoRequest implements Serializable {
    public Long id;
    public Long astmode_id;
    public String codg_chassis;
    public String numr_licenca;
    public String desc_veiculo;
    public String id_integracao;
    public Long astempr_id;
    public ModeloRequest modelo;

    public Veiculo getActiveRecord(Context context) {
        Veiculo mVeiculo = new Veiculo(context);
        mVeiculo.id = this.id;
        mVeiculo.astmode_id = this.astmode_id;
        mVeiculo.codg_chassis = this.codg_chassis;
        mVeiculo.numr_licenca = this.numr_licenca;
        mVeiculo.desc_veiculo = this.desc_veiculo;
        mVeiculo.id_integracao = this.id_integracao;
        mVeiculo.astempr_id = this.astempr_id;
        return mVeiculo;
    }
}
