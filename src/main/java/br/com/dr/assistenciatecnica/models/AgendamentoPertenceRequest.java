/*
 * Transfer form of AgendamentoPertence; getActiveRecord copies four fields into a new record built
 * with the given Context, while the extra pertence string is not stored and id_local stays 0.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class AgendamentoPertenceRequest {
    public long id;
    public long astagen_id;
    public long astpert_id;
    public String desc_observacao;
    public String pertence;

    public AgendamentoPertence getActiveRecord(Context context){
        AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence(context);
        mAgendamentoPertence.id = this.id;
        mAgendamentoPertence.astagen_id = this.astagen_id;
        mAgendamentoPertence.astpert_id = this.astpert_id;
        mAgendamentoPertence.desc_observacao = this.desc_observacao;

        return mAgendamentoPertence;
    }
}
