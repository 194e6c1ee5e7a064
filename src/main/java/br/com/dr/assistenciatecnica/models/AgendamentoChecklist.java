/*
 * Local ActiveRecord row of ast_agendamento_checklist holding astagen_id, astchec_id and
 * astchit_id with indr_aprovado and indr_envia. getRequest copies the server fields into an
 * AgendamentoChecklistRequest, and getItem loads the ChecklistItem whose id is astchit_id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_agendamento_checklist")
public class AgendamentoChecklist extends ActiveRecord {

    @Column(name = "id")
    public long id;

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "astagen_id")
    public long astagen_id;

    @Column(name = "astchit_id")
    public long astchit_id;

    @Column(name = "astchec_id")
    public long astchec_id;

    @Column(name = "indr_envia")
    public String indr_envia;

    @Column(name = "indr_aprovado")
    public String indr_aprovado;

    public AgendamentoChecklist(Context c) {
        super(c);
    }

    /**
     * id_local and indr_envia are not copied and stay on the local row.
     */
    public AgendamentoChecklistRequest getRequest(){
        AgendamentoChecklistRequest mAgendamentoChecklistRequest = new AgendamentoChecklistRequest();
        mAgendamentoChecklistRequest.id = id;
        mAgendamentoChecklistRequest.astagen_id = astagen_id;
        mAgendamentoChecklistRequest.astchec_id = astchec_id;
        mAgendamentoChecklistRequest.astchit_id = astchit_id;
        mAgendamentoChecklistRequest.indr_aprovado = indr_aprovado;

        return mAgendamentoChecklistRequest;
    }

    /**
     * Unlike the lookups in Agendamento, no not-found check is made: the item is returned with
     * whatever findByAttributes filled in, even when no row matched.
     */
    public ChecklistItem getItem() throws ActiveRecordException, IllegalAccessException {

        ChecklistItem mChecklistItem = new ChecklistItem(context);

        mChecklistItem.criteria = new Criteria();
        // The condition is built by concatenation; astchit_id is a long, so only digits and a
        // possible minus sign appear, for example id = 15.
        mChecklistItem.criteria.addCondition("id = " + astchit_id);
        mChecklistItem.findByAttributes();

        return mChecklistItem;

    }
}
