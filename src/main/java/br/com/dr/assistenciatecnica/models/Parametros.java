/*
 * Maps par_parametros, whose rows hold the API base URL and a refresh timer. Passante.send reads
 * the row with key 1 to build its post URL.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;
import android.util.Log;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "par_parametros")
public class Parametros extends ActiveRecord {
	
	public Parametros(Context context) {
		super(context);
		// A null context is only logged; construction is not stopped.
		if (context == null) Log.i("Parametros","ccontext null");
	}

	@PrimaryKey
	@Column(name="id")
	public int id;
	
	@Column(name="desc_api_url")
	public String api;
	
	@Column(name="numr_timer_atualizacao")
	public int timer;
	
}
