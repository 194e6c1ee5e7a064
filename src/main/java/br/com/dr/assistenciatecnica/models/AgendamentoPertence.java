/*
 * Maps ast_agendamento_pertence via ActiveRecord with id_local as primary key, and converts a row
 * to an AgendamentoPertenceRequest. The reverse conversion lives in that request class, so a
 * column added here reaches the request only if both copy methods are extended.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_agendamento_pertence")
public class AgendamentoPertence extends ActiveRecord {
    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "astagen_id")
    public long astagen_id;
    @Column(name = "astpert_id")
    public long astpert_id;
    @Column(name = "desc_observacao")
    public String desc_observacao;
    @Column(name = "indr_envia")
    public String indr_envia;

    public AgendamentoPertence(Context context) {
        super(context);
    }

    /**
     * Copies id, astagen_id, astpert_id and desc_observacao; id_local and indr_envia stay behind,
     * and the request's pertence text stays null.
     */
    public AgendamentoPertenceRequest getRequest(){
        AgendamentoPertenceRequest mAgendamentoPertenceRequest = new AgendamentoPertenceRequest();

        mAgendamentoPertenceRequest.id = this.id;
        mAgendamentoPertenceRequest.astagen_id = this.astagen_id;
        mAgendamentoPertenceRequest.astpert_id = this.astpert_id;
        mAgendamentoPertenceRequest.desc_observacao = this.desc_observacao;

        return mAgendamentoPertenceRequest;
    }
}
