/*
 * Carries Pertence data between the request layer and the stored record.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class PertenceRequest {

	public Long id;
	public String codg_pertence;
	public String desc_pertence;
	public Long astempr_id;
	public Empresa empresa;
	
	/**
	 * Does not copy empresa, unlike Pertence.setRequest, so the built record has none. id_local
	 * stays 0.
	 */
	public Pertence getActiveRecord(Context context){
		Pertence mPertence = new Pertence(context);
		mPertence.id = id;
		mPertence.codg_pertence = codg_pertence;
		mPertence.desc_pertence = desc_pertence;
		mPertence.astempr_id = astempr_id;
		return mPertence;
	}
	
	
	
}
