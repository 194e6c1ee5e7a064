/*
 * Local ActiveRecord row of ast_agendamento_campanha that links astagen_id to astcamp_id with
 * valr_venda and indr_aprovado, and converts itself into an AgendamentoCampanhaRequest for the
 * server.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_agendamento_campanha")
public class AgendamentoCampanha extends ActiveRecord {

    @Column(name = "id")
    public long id;

    /**
     * Local primary key; id holds the server id.
     */
    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "astagen_id")
    public long astagen_id;

    @Column(name = "astcamp_id")
    public long astcamp_id;

    @Column(name = "valr_venda")
    public String valr_venda;

    @Column(name = "indr_envia")
    public String indr_envia;

    @Column(name = "indr_aprovado")
    public String indr_aprovado;

    public AgendamentoCampanha(Context c) {
        super(c);
    }

    /**
     * Copies only the server-facing columns: id_local and indr_envia stay on the local row, and
     * campanha on the request is left null. AgendamentoCampanhaRequest.getActiveRecord performs
     * the reverse copy.
     */
    public AgendamentoCampanhaRequest getRequest(){
        AgendamentoCampanhaRequest mRequestAgendamentoCampanha = new AgendamentoCampanhaRequest();
        mRequestAgendamentoCampanha.id = id;
        mRequestAgendamentoCampanha.astagen_id = astagen_id;
        mRequestAgendamentoCampanha.astcamp_id = astcamp_id;
        mRequestAgendamentoCampanha.valr_venda = valr_venda;
        mRequestAgendamentoCampanha.indr_aprovado = indr_aprovado;

        return mRequestAgendamentoCampanha;
    }
}
