/*
 * Transfer form of AgendamentoFinalizar; getActiveRecord builds a new record with the given
 * Context, copying both fields and leaving id_local at 0 and indr_envia null.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class AgendamentoFinalizarRequest {
    public long astagen_id;
    public String dthr_finalizacao;

    public AgendamentoFinalizar getActiveRecord(Context context){
        AgendamentoFinalizar mAgendamentoFinalizar = new AgendamentoFinalizar(context);
        mAgendamentoFinalizar.astagen_id = this.astagen_id;
        mAgendamentoFinalizar.dthr_finalizacao = this.dthr_finalizacao;

        return mAgendamentoFinalizar;
    }

}
