/*
 * Local ActiveRecord row of ast_agendamento_checklist_item storing indr_resposta for item
 * astchit_id of agendamento astagen_id, with getRequest producing the payload for the server.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name="ast_agendamento_checklist_item")
public class AgendamentoChecklistItem extends ActiveRecord {

    @Column(name="id")
    public long id;

    /**
     * Local primary key; id is the server id and is the one sent in the request.
     */
    @Column(name="id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "astagen_id")
    public long astagen_id;

    @Column(name = "astchit_id")
    public long astchit_id;

    @Column(name = "indr_resposta")
    public String indr_resposta;

    @Column(name = "indr_envia")
    public String indr_envia;

    public AgendamentoChecklistItem(Context c) {
        super(c);
    }

    /**
     * Copies id, astagen_id, astchit_id and indr_resposta; id_local and indr_envia stay on the
     * local row.
     */
    public AgendamentoChecklistItemRequest getRequest(){
        AgendamentoChecklistItemRequest mAgendamentoChecklistItemRequest = new AgendamentoChecklistItemRequest();
        mAgendamentoChecklistItemRequest.id = id;
        mAgendamentoChecklistItemRequest.astagen_id = astagen_id;
        mAgendamentoChecklistItemRequest.astchit_id = astchit_id;
        mAgendamentoChecklistItemRequest.indr_resposta = indr_resposta;

        return mAgendamentoChecklistItemRequest;
    }
}
