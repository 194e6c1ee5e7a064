/*
 * Maps ast_agendamento_pacote via ActiveRecord, with id_local as primary key plus id, astagen_id,
 * astpaco_id and numr_sequencia. All are primitives, so unset values are 0 rather than null.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_agendamento_pacote")
public class AgendamentoPacote extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public long id;
    @Column(name = "astagen_id")
    public long astagen_id;
    @Column(name = "astpaco_id")
    public long astpaco_id;
    /**
     * numr_sequencia has no counterpart in AgendamentoPacoteRequest, so records built from a
     * request keep 0 here.
     */
    @Column(name = "numr_sequencia")
    public int numr_sequencia;


    public AgendamentoPacote(Context context) {
        super(context);
    }
}
