/*
 * Maps a time-slot row of ast_transcliente_horario, holding a free-place count and an hour string,
 * linked to a Transcliente through asttran_id. getRequest copies the server-side fields into a
 * TransclienteHorarioRequest. getTranscliente loads the parent by matching its id column.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_transcliente_horario")
public class TransclienteHorario extends ActiveRecord {

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "id")
    public long id;

    /**
     * Holds the parent Transcliente's server id, not its id_local; getTranscliente queries on id.
     */
    @Column(name = "asttran_id")
    public long asttran_id;

    @Column(name = "vagas_disponiveis")
    public int vagas_disponiveis;

    @Column(name = "hora_disponibilidade")
    public String hora_disponibilidade;

    public TransclienteHorario(Context context) {
        super(context);
    }

    /**
     * id_local is not carried, and the request's transcliente and passageiros are left unset.
     */
    public TransclienteHorarioRequest getRequest() {
        TransclienteHorarioRequest mTransclienteHorarioRequest = new TransclienteHorarioRequest();
        mTransclienteHorarioRequest.id = this.id;
        mTransclienteHorarioRequest.asttran_id = this.asttran_id;
        mTransclienteHorarioRequest.hora_disponibilidade = this.hora_disponibilidade;
        mTransclienteHorarioRequest.vagas_disponiveis = this.vagas_disponiveis;
        return mTransclienteHorarioRequest;
    }

    /**
     * Returns the model as findByAttributes leaves it, with no not-found check, unlike
     * ServicoAdicional.getAgendamento.
     */
    public Transcliente getTranscliente() throws ActiveRecordException, IllegalAccessException {
        Transcliente mTranscliente = new Transcliente(this.context);
        mTranscliente.criteria = new Criteria();
        mTranscliente.criteria.addCondition("id = " + this.asttran_id);
        mTranscliente.findByAttributes();
        return mTranscliente;
    }
}
