/*
 * Maps ast_reclamacao rows, each tied to a scheduling id, and converts them to and from
 * ReclamacaoRequest, which carries only id, astagen_id and the text.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_reclamacao")
public class Reclamacao extends ActiveRecord {

	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;

	@Column(name = "astagen_id")
	//id do agendamento no sistema
	public long astagen_id;

	@Column(name = "desc_reclamacao")
	public String desc_reclamacao;

	/**
	 * Send flag. Neither getRequest nor setRequest copies it.
	 */
	@Column(name = "indr_envia")
	public String indr_envia;

	@Column(name = "id")
	public long id;
	
	public Reclamacao(Context context){
		super(context);
	}
	
	/**
	 * Primitive longs autobox into the request's Long fields, so a 0 id is sent as 0, never null.
	 */
	public ReclamacaoRequest getRequest(){
		ReclamacaoRequest request = new ReclamacaoRequest();
		request.id = id;
		request.astagen_id = astagen_id;
		request.desc_reclamacao = desc_reclamacao;
		return request;
	}
	
	/**
	 * The request uses boxed Long fields, so a null astagen_id or id throws NullPointerException
	 * when it is unboxed here. id_local and indr_envia are left untouched.
	 */
	public void setRequest(ReclamacaoRequest request){
		this.astagen_id = request.astagen_id;
		this.desc_reclamacao = request.desc_reclamacao;
		this.id = request.id;
	}
}
