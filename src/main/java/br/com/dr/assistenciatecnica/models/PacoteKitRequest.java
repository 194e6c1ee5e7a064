/*
 * Carries one package-kit link as received, with nested kit, package, product and media data, and
 * turns its three ids into a PacoteKit row. findAndSave looks the row up by the remote id, then
 * inserts or updates it so the local key stays the same.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;
import java.util.List;

public class PacoteKitRequest implements Serializable{

	public Long id;
	public Long astpaco_id;
	public Long astkit_id;
	
	public KitRequest kit;
	public PacoteRequest pacote;
	public List<ProdutoRequest> produtos;
	public List<KitMidiaRequest> midia;
	
	/**
	 * Copies only the three ids. Nested objects are not stored, and id_local is left at 0 for
	 * findAndSave to set.
	 */
	public PacoteKit getActiveRecord(Context context){
		PacoteKit mPacoteKit = new PacoteKit(context);
		mPacoteKit.id = this.id;
		mPacoteKit.astpaco_id = this.astpaco_id;
		mPacoteKit.astkit_id = this.astkit_id;
		return mPacoteKit;
	}

	public PacoteKit findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {
		PacoteKit model = new PacoteKit(mContext);
		model.criteria = new Criteria();
		model.criteria.addCondition("id = "+ id);
		model.findByAttributes();
		// If the lookup left id_local at 0, a new key comes from getNextId before insert.
		// Otherwise the existing key is reused for update.
		if (model.id_local == 0){
			model = getActiveRecord(mContext);
			model.id_local = model.getNextId();
			model.insert();
		} else {
			// The found key is saved before model is replaced by a fresh copy of this request;
			// without that, update would target key 0 instead of the existing row.
			int id_local = model.id_local;
			model = getActiveRecord(mContext);
			model.id_local = id_local;
			model.update();
		}
		return model;
	}
}
