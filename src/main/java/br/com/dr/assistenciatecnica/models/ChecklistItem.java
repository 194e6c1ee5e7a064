/*
 * Maps ast_checklist_item via ActiveRecord; each item refers to a checklist through astchec_id and
 * to a Kit through astkit_id, which getKit resolves with a lookup.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_checklist_item")
public class ChecklistItem extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "desc_item")
    public String desc_item;
    @Column(name = "astkit_id")
    public long astkit_id;
    @Column(name = "astchec_id")
    public long astchec_id;


    public ChecklistItem(Context context) {
        super(context);
    }

    /**
     * Same lookup as AgendamentoKit.getKit, but astkit_id is a primitive long, so an unset value
     * builds the condition "id = 0" rather than "id = null".
     */
    public Kit getKit() throws ActiveRecordException, IllegalAccessException {
        Kit mKit = new Kit(context);
        mKit.criteria = new Criteria();
        mKit.criteria.addCondition("id = "+ astkit_id);
        mKit.findByAttributes();
        return mKit;
    }

}
