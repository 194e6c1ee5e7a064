/*
 * Maps ast_pertence rows (code, description, company id) and converts them to and from
 * PertenceRequest. The empresa field has no Column annotation, unlike the stored fields, so it
 * travels with the request objects.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;

@Table(name = "ast_pertence")
public class Pertence extends ActiveRecord implements Serializable {

	@PrimaryKey
	@Column(name="id_local")
	public int id_local;

	@Column(name="id")
	public Long id;

	@Column(name="codg_pertence")
	public String codg_pertence;

	@Column(name="desc_pertence")
	public String desc_pertence;
	
	@Column(name="astempr_id")
	public Long astempr_id;
	
	public Empresa empresa;
	
	public Pertence(Context context){
		super(context);
	}
	
	/**
	 * This override only delegates to the base insert and adds no behavior.
	 */
	@Override
	public boolean insert() throws ActiveRecordException,
			IllegalAccessException {
		return super.insert();
	}
	
	/**
	 * Copies every request field, including empresa. id_local is left as it was, so an already
	 * loaded row keeps its key.
	 */
	public void setRequest(PertenceRequest request){
		this.id = request.id;
		this.codg_pertence = request.codg_pertence;
		this.desc_pertence = request.desc_pertence;
		this.astempr_id = request.astempr_id;
		this.empresa = request.empresa;
	}
	
	/**
	 * Copies empresa by reference along with the column values. id_local is not part of the
	 * request.
	 */
	public PertenceRequest getRequest(){
		PertenceRequest request = new PertenceRequest();
		request.id = this.id;
		request.codg_pertence = this.codg_pertence;
		request.desc_pertence = this.desc_pertence;
		request.astempr_id = this.astempr_id;
		request.empresa = this.empresa;
		return request;	
	}
	

}
