/*
 * Maps a row of ast_transcliente: a server id, its astempr_id, a quantity and a description, keyed
 * locally by id_local. It has no behaviour beyond the inherited ActiveRecord operations.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_transcliente")
public class Transcliente extends ActiveRecord {

    /**
     * Local primary key, separate from the server id.
     */
    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "id")
    public Long id;

    @Column(name = "astempr_id")
    public Long astempr_id;

    @Column(name = "qtde_cliente")
    public int qtde_cliente;

    @Column(name = "desc_transcliente")
    public String desc_transcliente;

    public Transcliente(Context context) {
        super(context);
    }

}
