/*
 * Holds a package as received (company, model, description, sequence number, kits) and saves it as
 * a Pacote row, inserting or updating by the remote id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;
import java.util.List;

public class PacoteRequest implements Serializable{

	public long id;
	public long astempr_id;
	public String desc_pacote;
	public int numr_sequencia;
	public long astmode_id;
	public List<AgendamentoKitRequest> kits;

	/**
	 * Copies the scalar fields only. The kits list is not stored here, and id_local is left for
	 * findAndSave to set.
	 */
	public Pacote getActiveRecord(Context context){
		Pacote mPacote = new Pacote(context);
		mPacote.id = this.id;
		mPacote.astmode_id = this.astmode_id;
		mPacote.desc_pacote = this.desc_pacote;
		mPacote.astempr_id = this.astempr_id;
		mPacote.numr_sequencia = this.numr_sequencia;
		return mPacote;
	}

	/**
	 * id is a primitive long, so the condition always holds a number, e.g. "id = 12". A found
	 * id_local is carried onto the fresh record before update; otherwise getNextId supplies one
	 * before insert.
	 */
	public Pacote findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {
		Pacote mPacote = new Pacote(mContext);
		mPacote.criteria = new Criteria();
		mPacote.criteria.addCondition("id = "+ id);
		mPacote.findByAttributes();
		if (mPacote.id_local == 0){
			mPacote = getActiveRecord(mContext);
			mPacote.id_local = mPacote.getNextId();
			mPacote.insert();
		} else {
			int id_local = mPacote.id_local;
			mPacote = getActiveRecord(mContext);
			mPacote.id_local = id_local;
			mPacote.update();
		}
		return mPacote;
	}
}
