/*
 * Maps product rows in ast_produto under a local key: code, description, company id, an
 * integration id, a type flag and a value kept as text.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_produto")
public class Produto extends ActiveRecord{

	public Produto(Context context) {
		super(context);
	}

	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;
	
	@Column(name = "id")
	public long id;

	@Column(name = "codg_produto")
	public String codg_produto;

	@Column(name = "desc_produto")
	public String desc_produto;

	@Column(name = "astempr_id")
	public long astempr_id;

	@Column(name = "id_integracao")
	public String id_integracao;

	@Column(name = "indr_tipo")
	public String indr_tipo;

	/**
	 * Stored as a String; no numeric check is made in this class.
	 */
	@Column(name = "valr_produto")
	public String valr_produto;

	
}
