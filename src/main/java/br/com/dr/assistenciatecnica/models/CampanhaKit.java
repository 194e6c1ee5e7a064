/*
 * Maps ast_campanha_kit via ActiveRecord; each row pairs an astcamp_id with an astkit_id under its
 * own id, keyed locally by id_local. No methods beyond the constructor are declared.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_campanha_kit")
public class CampanhaKit extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "astcamp_id")
    public long astcamp_id;
    @Column(name = "astkit_id")
    public long astkit_id;


    public CampanhaKit(Context context) {
        super(context);
    }
}
