/*
 * Maps ast_pertence_midia rows holding a photo description, a send flag, an astagen_id, and both
 * astpert_id_local and astpert_id references under a local key.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_pertence_midia")
public class PertenceMidia extends ActiveRecord{
	
	public PertenceMidia(Context context){
		super(context);
	}

	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;

	@Column(name = "astpert_id_local")
	public int astpert_id_local;

	@Column(name = "id")
	public long id;

	@Column(name = "astpert_id")
	public long astpert_id;

	@Column(name = "desc_foto")
	public String desc_foto;

	@Column(name = "indr_envia")
	public String indr_envia;

	@Column(name = "astagen_id")
	public long astagen_id;
	
	/**
	 * Only id, astpert_id, desc_foto and astagen_id go into the request. id_local,
	 * astpert_id_local and indr_envia are left out.
	 */
	public PertenceMidiaRequest getRequest(){
		PertenceMidiaRequest mPertenceMidiaRequest = new PertenceMidiaRequest();
		mPertenceMidiaRequest.id = this.id;
		mPertenceMidiaRequest.astpert_id = this.astpert_id;
		mPertenceMidiaRequest.desc_foto = this.desc_foto;
		mPertenceMidiaRequest.astagen_id = this.astagen_id;
		return mPertenceMidiaRequest;
	}
	
}
