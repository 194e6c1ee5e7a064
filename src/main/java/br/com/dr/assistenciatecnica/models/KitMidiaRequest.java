/*
 * Holds a kit media entry as received and stores it as a KitMidia row. getActiveRecord copies the
 * id, kit link and file fields. findAndSave queries by server id, inserting the copy with a key
 * from getNextId when nothing matches and otherwise updating the matched row under its existing
 * id_local.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

import java.io.Serializable;

public class KitMidiaRequest implements Serializable{
    public long id;
    public long astkit_id;
    /**
     * castkit_id is received but never copied into the record.
     */
    public String castkit_id;
    public String desc_arquivo;
    public String desc_caminho_arquivo;

    public KitMidia getActiveRecord(final Context context){
        KitMidia mKitMidia = new KitMidia(context);
        mKitMidia.id = this.id;
        mKitMidia.astkit_id = this.astkit_id;
        mKitMidia.desc_arquivo = this.desc_arquivo;
        mKitMidia.desc_caminho_arquivo = this.desc_caminho_arquivo;

        return mKitMidia;

    }

    public KitMidia findAndSave(Context mContext) throws ActiveRecordException, IllegalAccessException {

        KitMidia model = new KitMidia(mContext);

        Criteria criteria = new Criteria();
        criteria.addCondition("id = " + id);
        model.criteria = criteria;
        model.findByAttributes();

        // For id 7 with no stored row, id_local stays 0 and the copy is inserted under a new key;
        // if a row with id_local 3 exists, the copy is updated as id_local 3.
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
