/*
 * Maps rows of the ast_agendamento_finalizar table through the ActiveRecord base class, keyed by
 * the int id_local, and converts a row into an AgendamentoFinalizarRequest for transfer.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_agendamento_finalizar")
public class AgendamentoFinalizar extends ActiveRecord {

    /**
     * id_local, not a separate id column, is the primary key of this table.
     */
    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "astagen_id")
    public long astagen_id;
    @Column(name = "dthr_finalizacao")
    public String dthr_finalizacao;
    @Column(name = "indr_envia")
    public String indr_envia;


    public AgendamentoFinalizar(Context context) {
        super(context);
    }


    /**
     * Copies only astagen_id and dthr_finalizacao; id_local and indr_envia stay local, so the
     * request's getActiveRecord yields a record with id_local 0 and indr_envia null.
     */
    public AgendamentoFinalizarRequest getRequest(){
        AgendamentoFinalizarRequest mAgendamentoFinalizarRequest = new AgendamentoFinalizarRequest();
        mAgendamentoFinalizarRequest.astagen_id = this.astagen_id;
        mAgendamentoFinalizarRequest.dthr_finalizacao = this.dthr_finalizacao;

        return mAgendamentoFinalizarRequest;
    }
}
