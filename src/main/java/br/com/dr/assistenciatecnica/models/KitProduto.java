/*
 * Active record for the ast_kit_produto table, linking a kit to a product with a unit value kept
 * as text and an integer quantity, keyed locally by id_local.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_kit_produto")
public class KitProduto extends ActiveRecord {

    @Column(name = "id")
    public long id;

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astkit_id")    public long astkit_id;

    @Column(name = "astprod_id")    public long astprod_id;

    /**
     * The value is stored as a String, and nothing in this class parses or checks it.
     */
    @Column(name = "valr_produto")    public String valr_produto;

    @Column(name = "qtde_produto")    public long qtde_produto;

    public KitProduto(Context context){
        super(context);
    }

}
