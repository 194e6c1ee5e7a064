/*
 * Holds a time slot as received from the server, with its parent Transcliente and its passengers
 * nested. getActiveRecord copies only the four flat fields into a TransclienteHorario; the nested
 * transcliente and passageiros are not converted.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.util.List;

public class TransclienteHorarioRequest {
    public long id;
    public long asttran_id;
    public int vagas_disponiveis;
    public String hora_disponibilidade;
    public TransclienteRequest transcliente;
    public List<TransclientePassageiroRequest> passageiros;

    public TransclienteHorario getActiveRecord(Context context) {
        TransclienteHorario mTransclienteHorario = new TransclienteHorario(context);
        mTransclienteHorario.id = this.id;
        mTransclienteHorario.asttran_id = this.asttran_id;
        mTransclienteHorario.hora_disponibilidade = this.hora_disponibilidade;
        mTransclienteHorario.vagas_disponiveis = this.vagas_disponiveis;
        return mTransclienteHorario;
    }
}
