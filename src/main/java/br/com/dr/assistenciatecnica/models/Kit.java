/*
 * Active record for the ast_kit table: one row per kit, with its company id, code, description and
 * package price, keyed locally by id_local.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_kit")
public class Kit extends ActiveRecord {

    @Column(name = "id")
    public long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astempr_id")    public long astempr_id;

    @Column(name = "codg_kit")    public String codg_kit;

    @Column(name = "desc_kit")    public String desc_kit;

    /**
     * The price is stored as text; Pacote.getPrecoPacote parses it with Double.parseDouble, which
     * throws unless it holds a numeric string.
     */
    @Column(name = "valr_pacote")    public String valr_pacote;

    public Kit(Context context){
        super(context);
    }

}
