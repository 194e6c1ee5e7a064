/*
 * Maps ast_reclamacao_midia rows with a path, file name, media type and send flag, holding both
 * astrecl_id_local and astrecl_id references under a local key.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_reclamacao_midia")
public class ReclamacaoMidia extends ActiveRecord {

	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;

	@Column(name = "astrecl_id_local")
	public int astrecl_id_local;

	@Column(name = "id")
	public long id;

	@Column(name = "astrecl_id")
	public long astrecl_id;

	@Column(name = "desc_caminho")
	public String desc_caminho;

	@Column(name = "desc_arquivo")
	public String desc_arquivo;

	@Column(name = "indr_tipo_midia")
	public String indr_tipo_midia;

	@Column(name = "indr_envia")
	public String indr_envia;

	public ReclamacaoMidia(Context context){
		super(context);
	}

	/**
	 * Primitive ids autobox into the request's Long fields, so 0 is sent as 0 rather than null.
	 * The local keys and indr_envia are left out of the request.
	 */
	public ReclamacaoMidiaRequest getRequest(){
		ReclamacaoMidiaRequest mReclamacaoMidiaRequest = new ReclamacaoMidiaRequest();
		mReclamacaoMidiaRequest.id = this.id;
		mReclamacaoMidiaRequest.astrecl_id = this.astrecl_id;
		mReclamacaoMidiaRequest.desc_caminho = this.desc_caminho;
		mReclamacaoMidiaRequest.desc_arquivo = this.desc_arquivo;
		mReclamacaoMidiaRequest.indr_tipo_midia = this.indr_tipo_midia;
		return mReclamacaoMidiaRequest;
	}
}
