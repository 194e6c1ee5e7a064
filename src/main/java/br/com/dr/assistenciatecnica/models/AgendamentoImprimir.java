/*
 * Maps the ast_agendamento_imprimir table via ActiveRecord with four columns: id_local as primary
 * key, id, astagen_id and indr_envia. It adds no methods beyond the constructor, which passes the
 * Context to the base class.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_agendamento_imprimir")
public class AgendamentoImprimir extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "astagen_id")
    public long astagen_id;
    @Column(name = "indr_envia")
    public String indr_envia;


    public AgendamentoImprimir(Context context) {
        super(context);
    }
}
