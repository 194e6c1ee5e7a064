/*
 * Holds one checklist item as received and turns it into a stored ChecklistItem row.
 * getActiveRecord copies the scalar fields into a new record. findAndSave looks up an existing row
 * by the server id, then either inserts the copy under a fresh id_local or updates the matched row
 * while keeping its id_local.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;

public class ChecklistItemRequest implements Serializable {
    public long id;
    public long astchec_id;
    public long astkit_id;
    public String desc_item;
    /**
     * The nested kit travels with the item, but getActiveRecord does not copy it into the row.
     */
    public KitRequest kit;

    public ChecklistItem getActiveRecord(final Context context){
        ChecklistItem mChecklistItem = new ChecklistItem(context);
        mChecklistItem.id = this.id;
        mChecklistItem.astchec_id = this.astchec_id;
        mChecklistItem.astkit_id = this.astkit_id;
        mChecklistItem.desc_item = this.desc_item;

        return mChecklistItem;

    }

    public ChecklistItem findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {

        ChecklistItem model = new ChecklistItem(mContext);

        Criteria criteria = new Criteria();
        criteria.addCondition("id = " + id);
        model.criteria = criteria;
        model.findByAttributes();

        // An id_local of zero means no row with this id was found, so a new local key is taken
        // from getNextId before the insert.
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
