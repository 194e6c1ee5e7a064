/*
 * Holds a kit as received and saves it as a Kit row. getActiveRecord copies the kit's own fields.
 * findAndSave searches by server id, then inserts the copy with the key from getNextId when no row
 * matches, or updates the match after carrying its id_local over to the new copy.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;
import java.util.List;

public class KitRequest implements Serializable {
    public long id;
    public long astempr_id;
    public String codg_kit;
    public String desc_kit;
    public String valr_pacote;
    /**
     * This class does not touch the product entries; findAndSave writes only the kit itself.
     */
    public List<KitProdutoRequest> produtos;

    public Kit getActiveRecord(final Context context){
        Kit mKit = new Kit(context);
        mKit.id = this.id;
        mKit.codg_kit = this.codg_kit;
        mKit.desc_kit = this.desc_kit;
        mKit.astempr_id = this.astempr_id;
        mKit.valr_pacote = this.valr_pacote;

        return mKit;

    }

    public Kit findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {

        Kit model = new Kit(mContext);

        Criteria criteria = new Criteria();
        // The numeric id is joined straight into the condition text; for example, id 12 gives the
        // condition id = 12.
        criteria.addCondition("id = " + id);
        model.criteria = criteria;
        model.findByAttributes();

        if(model.id_local == 0){
            model = this.getActiveRecord(mContext);

            model.id_local = model.getNextId();
            model.insert();
        } else {

            int id_local = model.id_local;

            model = this.getActiveRecord(mContext);

            model.id_local = id_local;
            model.update();
        }

        return model;

    }
}
