/*
 * Maps rows of ast_pacote_kit onto fields through the ActiveRecord base class; each row pairs one
 * astpaco_id with one astkit_id under a locally assigned key.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_pacote_kit")
public class PacoteKit extends ActiveRecord{

	 public PacoteKit(Context context){
		super(context);
	}
	
	/**
	 * Local key. PacoteKitRequest.findAndSave treats a value of 0 after a lookup as "not stored
	 * yet".
	 */
	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;
	
	@Column(name = "id")
	public Long id;
	
	@Column(name = "astpaco_id")
	public Long astpaco_id;
	
	@Column(name = "astkit_id")
	public Long astkit_id;
}
