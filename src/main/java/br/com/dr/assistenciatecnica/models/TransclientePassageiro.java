/*
 * Maps a passenger booking in ast_transcliente_passageiro: a place number and a booking date-time
 * within the time slot referenced by asttrho_id. getRequest copies the server fields into a
 * TransclientePassageiroRequest, and getTransclienteHorario loads the slot by its server id.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_transcliente_passageiro")
public class TransclientePassageiro extends ActiveRecord {

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "id")
    public long id;

    /**
     * Server id of the TransclienteHorario slot, matched against that table's id column rather
     * than its id_local.
     */
    @Column(name = "asttrho_id")
    public long asttrho_id;

    @Column(name = "dthr_agendamento")
    public String dthr_agendamento;

    @Column(name = "desc_passageiro")
    public String desc_passageiro;

    @Column(name = "numr_vaga")
    public int numr_vaga;

    /**
     * getRequest does not copy this flag, and TransclientePassageiroRequest.getActiveRecord does
     * not set it.
     */
    @Column(name = "indr_envia")
    public String indr_envia;

    public TransclientePassageiro(Context context) {
        super(context);
    }

    /**
     * Carries id, slot, date-time, name and place number. id_local and indr_envia stay on the
     * device, and the request's asttran_id is left at 0.
     */
    public TransclientePassageiroRequest getRequest() {

        TransclientePassageiroRequest mTransclientePassageiroRequest = new TransclientePassageiroRequest();
        mTransclientePassageiroRequest.id = this.id;
        mTransclientePassageiroRequest.asttrho_id = this.asttrho_id;
        mTransclientePassageiroRequest.dthr_agendamento = this.dthr_agendamento;
        mTransclientePassageiroRequest.desc_passageiro = this.desc_passageiro;
        mTransclientePassageiroRequest.numr_vaga = this.numr_vaga;

        return mTransclientePassageiroRequest;
    }

    /**
     * Returns whatever findByAttributes leaves in the model; nothing here checks that a slot with
     * this id exists.
     */
    public TransclienteHorario getTransclienteHorario() throws ActiveRecordException, IllegalAccessException {
        TransclienteHorario mTransclienteHorario = new TransclienteHorario(this.context);
        mTransclienteHorario.criteria = new Criteria();
        mTransclienteHorario.criteria.addCondition("id = " + asttrho_id);
        mTransclienteHorario.findByAttributes();
        return mTransclienteHorario;
    }
}
