/*
 * Holds a product as received and writes it to ast_produto through Produto, inserting a new row or
 * updating the one whose remote id matches.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

public class ProdutoRequest {

	public long id;
	public String codg_produto;
	public String desc_produto;
	public long astempr_id;
	public String id_integracao;
	public String indr_tipo;
	public String valr_produto;

	/**
	 * Copies every column except id_local, which findAndSave assigns.
	 */
	public Produto getActiveRecord(Context context){
		Produto mProduto = new Produto(context);
		mProduto.id = this.id;
		mProduto.codg_produto = this.codg_produto;
		mProduto.desc_produto = this.desc_produto;
		mProduto.astempr_id = this.astempr_id;
		mProduto.id_integracao = this.id_integracao;
		mProduto.indr_tipo = this.indr_tipo;
		mProduto.valr_produto = this.valr_produto;
		return mProduto;
	}

	/**
	 * Example: if a lookup for "id = 40" finds local row 9, a fresh record from this request is
	 * updated as row 9. If the lookup leaves id_local at 0, getNextId gives the new key and insert
	 * runs instead.
	 */
	public Produto findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {
		Produto model = new Produto(mContext);
		model.criteria = new Criteria();
		model.criteria.addCondition("id = "+ id);
		model.findByAttributes();
		if (model.id_local == 0){
			model = getActiveRecord(mContext);
			model.id_local = model.getNextId();
			model.insert();
		} else {
			int id_local = model.id_local;
			model = getActiveRecord(mContext);
			model.id_local = id_local;
			model.update();
		}
		return model;
	}
}
