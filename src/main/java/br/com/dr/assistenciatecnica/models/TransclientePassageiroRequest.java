/*
 * Passenger booking as exchanged with the server. getActiveRecord copies the fields into a
 * TransclientePassageiro, leaving id_local and indr_envia at their defaults.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class TransclientePassageiroRequest {
    public long id;
    /**
     * Has no counterpart in TransclientePassageiro, so getActiveRecord drops it.
     */
    public long asttran_id;
    public long asttrho_id;
    public int numr_vaga;
    public String dthr_agendamento;
    public String desc_passageiro;

    public TransclientePassageiro getActiveRecord(Context context) {
        TransclientePassageiro mTransclientePassageiro = new TransclientePassageiro(context);
        mTransclientePassageiro.id = this.id;
        mTransclientePassageiro.asttrho_id = this.asttrho_id;
        mTransclientePassageiro.dthr_agendamento = this.dthr_agendamento;
        mTransclientePassageiro.desc_passageiro = this.desc_passageiro;
        mTransclientePassageiro.numr_vaga = this.numr_vaga;
        return mTransclientePassageiro;
    }
}
