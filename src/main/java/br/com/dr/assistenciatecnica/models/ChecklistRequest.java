/*
 * Maps a checklist received with its items onto a stored Checklist row. getActiveRecord copies the
 * header fields into a new record. findAndSave searches by server id and either inserts the copy
 * with the next id_local or overwrites the found row, reusing its id_local so the update hits the
 * same primary key.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.util.List;

public class ChecklistRequest {

    public Long id;
    public Long astempr_id;
    public String codg_checklist;
    public String desc_checklist;
    public Long astmode_id;
    /**
     * Items are not written by this class; getActiveRecord and findAndSave store only the
     * checklist header.
     */
    public List<ChecklistItemRequest> items;

    public Checklist getActiveRecord(final Context context){
        Checklist mChecklist = new Checklist(context);
        mChecklist.id = this.id;
        mChecklist.codg_checklist = this.codg_checklist;
        mChecklist.desc_checklist = this.desc_checklist;
        mChecklist.astempr_id = this.astempr_id;
        mChecklist.astmode_id = this.astmode_id;

        return mChecklist;

    }

    public Checklist findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {

        Checklist model = new Checklist(mContext);

        Criteria criteria = new Criteria();
        criteria.addCondition("id = " + id);
        model.criteria = criteria;
        model.findByAttributes();

        if(model.id_local == 0){
            model = this.getActiveRecord(mContext);

            model.id_local = model.getNextId();
            model.insert();
        } else {

            // The found record is replaced by a fresh copy below, so its local key is saved first
            // and put back before the update.
            int id_local = model.id_local;

            model = this.getActiveRecord(mContext);

            model.id_local = id_local;
            model.update();
        }

        return model;

    }
}
