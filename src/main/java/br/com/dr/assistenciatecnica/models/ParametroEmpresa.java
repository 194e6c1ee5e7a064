/*
 * Maps a company's parameter row in ast_parametro, holding a vehicle photo description and a
 * scheduling minutes value, through the ActiveRecord base class.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_parametro")
public class ParametroEmpresa extends ActiveRecord {
	
	public ParametroEmpresa(Context context) {
		super(context);
	}
	
	/**
	 * This key is a long, while sibling models such as Pertence use an int id_local.
	 */
	@PrimaryKey
	@Column(name="id_local")
	public long id_local;

	@Column(name="id")
	public Long id;
	
	@Column(name="astempr_id")
	public Long astempr_id;
	
	@Column(name="desc_foto_veiculo")
	public String desc_foto_veiculo;
	
	/**
	 * Boxed Long, so an absent value stays null rather than becoming 0.
	 */
	@Column(name="numr_minuto_agendamento")
	public Long numr_minuto_agendamento;

}
