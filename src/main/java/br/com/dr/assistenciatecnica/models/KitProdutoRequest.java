/*
 * Holds a kit product as received and stores it as a KitProduto row. getActiveRecord copies the
 * ids, value and quantity. findAndSave looks the row up by server id, then inserts it under a new
 * id_local or updates it in place under the id_local it already has.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

public class KitProdutoRequest {
    public long id;
    public long astkit_id;
    public long astprod_id;
    public String valr_produto;
    public long qtde_produto;
    /**
     * getActiveRecord does not copy the nested product, so findAndSave never writes it.
     */
    public ProdutoRequest produto;

    public KitProduto getActiveRecord(final Context context){
        KitProduto mKitProduto = new KitProduto(context);
        mKitProduto.id = this.id;
        mKitProduto.astkit_id = this.astkit_id;
        mKitProduto.astprod_id = this.astprod_id;
        mKitProduto.valr_produto = this.valr_produto;
        mKitProduto.qtde_produto = this.qtde_produto;

        return mKitProduto;

    }

    public KitProduto findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {

        KitProduto model = new KitProduto(mContext);

        Criteria criteria = new Criteria();
        criteria.addCondition("id = " + id);
        model.criteria = criteria;
        model.findByAttributes();

        if(model.id_local == 0){
            model = this.getActiveRecord(mContext);

            model.id_local = model.getNextId();
            model.insert();
        } else {

            // Kept aside because the next line replaces model with a new copy that does not carry
            // the found id_local.
            int id_local = model.id_local;

            model = this.getActiveRecord(mContext);

            model.id_local = id_local;
            model.update();
        }

        return model;

    }
}
