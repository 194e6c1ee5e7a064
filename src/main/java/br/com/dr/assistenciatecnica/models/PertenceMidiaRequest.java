/*
 * Holds a PertenceMidia entry as received and rebuilds the record from it.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class PertenceMidiaRequest {

	public long id;
	public int id_local;
	public long astpert_id;
	public String desc_foto;
	public String indr_envia;
	public long astagen_id;
	public long astagpe_id;
	
	/**
	 * Unlike PertenceMidia.getRequest, this copies id_local and indr_envia. astagpe_id has no
	 * matching column and is dropped, and astpert_id_local stays 0.
	 */
	public PertenceMidia getActiveRecord(Context context){
		PertenceMidia mPertenceMidia = new PertenceMidia(context);
		mPertenceMidia.id = this.id;
		mPertenceMidia.id_local = this.id_local;
		mPertenceMidia.astpert_id = this.astpert_id;
		mPertenceMidia.desc_foto = this.desc_foto;
		mPertenceMidia.indr_envia = this.indr_envia;
		mPertenceMidia.astagen_id = this.astagen_id;
		return mPertenceMidia;
	}
	
}
