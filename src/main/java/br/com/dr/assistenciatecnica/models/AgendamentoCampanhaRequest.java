/*
 * Serializable payload exchanged with the server for an agendamento campaign, convertible back
 * into a local AgendamentoCampanha row.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;

public class AgendamentoCampanhaRequest implements Serializable {
    public long id;
    public long astagen_id;
    public long astcamp_id;
    public String valr_venda;
    public String indr_aprovado;
    public CampanhaRequest campanha;

    /**
     * The new record has id_local 0 and indr_envia null, and campanha is not carried over, so it
     * reflects only the server fields.
     */
    public AgendamentoCampanha getActiveRecord(Context context){
        AgendamentoCampanha mAgendamentoCampanha = new AgendamentoCampanha(context);

        mAgendamentoCampanha.id = this.id;
        mAgendamentoCampanha.astagen_id = this.astagen_id;
        mAgendamentoCampanha.astcamp_id = this.astcamp_id;
        mAgendamentoCampanha.valr_venda = this.valr_venda;
        mAgendamentoCampanha.indr_aprovado = this.indr_aprovado;

        return mAgendamentoCampanha;
    }
}
