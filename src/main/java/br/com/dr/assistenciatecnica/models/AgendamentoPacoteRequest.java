/*
 * Transfer form of AgendamentoPacote with a nested PacoteRequest; getActiveRecord copies id,
 * astagen_id and astpaco_id into a new record, leaving id_local and numr_sequencia at 0 and
 * ignoring pacote.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class AgendamentoPacoteRequest {
    public long id;
    public long astagen_id;
    public long astpaco_id;
    public PacoteRequest pacote;

    public AgendamentoPacote getActiveRecord(Context context){
        AgendamentoPacote mAgendamentoPacote = new AgendamentoPacote(context);
        mAgendamentoPacote.id = this.id;
        mAgendamentoPacote.astagen_id = this.astagen_id;
        mAgendamentoPacote.astpaco_id = this.astpaco_id;

        return mAgendamentoPacote;
    }
}
