/*
 * Holds ReclamacaoMidia data as received and rebuilds the record from it.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class ReclamacaoMidiaRequest implements Serializable {

	public Long id;
	public Long astrecl_id;
	public String desc_caminho;
	public String desc_arquivo;
	public String indr_tipo_midia;

	/**
	 * id and astrecl_id are unboxed into long fields, so a null in either throws
	 * NullPointerException. id_local, astrecl_id_local and indr_envia stay at their defaults.
	 */
	public ReclamacaoMidia getActiveRecord(Context context) {
		ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(context);
		mReclamacaoMidia.id = id;
		mReclamacaoMidia.astrecl_id = astrecl_id;
		mReclamacaoMidia.desc_caminho = desc_caminho;
		mReclamacaoMidia.desc_arquivo = desc_arquivo;
		mReclamacaoMidia.indr_tipo_midia = indr_tipo_midia;
		return mReclamacaoMidia;
	}	
}
