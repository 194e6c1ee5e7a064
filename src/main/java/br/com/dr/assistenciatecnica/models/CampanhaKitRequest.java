/*
 * Serializable transfer form of CampanhaKit; getActiveRecord copies id, astcamp_id and astkit_id
 * into a new record built with the given Context, leaving id_local 0.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class CampanhaKitRequest implements Serializable {

    public long id;
    public long astcamp_id;
    public long astkit_id;

    public CampanhaKit getActiveRecord(Context context){
        CampanhaKit mCampanhaKit = new CampanhaKit(context);
        mCampanhaKit.id = this.id;
        mCampanhaKit.astcamp_id = this.astcamp_id;
        mCampanhaKit.astkit_id = this.astkit_id;
        return mCampanhaKit;
    }


}
