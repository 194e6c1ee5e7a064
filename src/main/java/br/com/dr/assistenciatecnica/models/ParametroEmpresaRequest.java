/*
 * Receives company parameters, skipping unknown JSON properties through the Jackson annotation,
 * and copies them into a ParametroEmpresa.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ParametroEmpresaRequest implements Serializable {

	public Long id;
	public Long astempr_id;
	public String desc_foto_veiculo;
	public Long numr_minuto_agendamento;

	/**
	 * Leaves id_local at 0. There is no findAndSave here, so assigning a key before saving is up
	 * to the caller.
	 */
	public ParametroEmpresa getActiveRecord(Context context){
		ParametroEmpresa mParametroEmpresa = new ParametroEmpresa(context);
		mParametroEmpresa.id = id;
		mParametroEmpresa.astempr_id = astempr_id;
		mParametroEmpresa.desc_foto_veiculo = desc_foto_veiculo;
		mParametroEmpresa.numr_minuto_agendamento = numr_minuto_agendamento;
		return mParametroEmpresa;
	}
}
