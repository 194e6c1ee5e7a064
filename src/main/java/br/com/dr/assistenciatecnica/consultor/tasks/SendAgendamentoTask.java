/*
 * Runs on a background thread to mark one locally stored Agendamento as being attended by this
 * consultant, flag it for sending, push it to the server and then trigger refreshes. The record is
 * loaded by its local key, changed and saved with update(). Only when that save succeeds does send
 * run, followed by a local broadcast that list screens can listen for and a start of
 * FastSAGAPollService with an extra that asks for the negotiation data. Data-layer exceptions are
 * only logged, so the caller gets no signal of a failure.
 */
package br.com.dr.assistenciatecnica.consultor.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.models.Agendamento;

import java.util.Map;

public class SendAgendamentoTask extends AsyncTask<Long, Void, Void> {

	public LocalBroadcastManager broadcaster;
	private Map<String, ?> usuarioPrefs;
	/**
	 * Local primary key of the record to send; the Long... arguments given to execute are never
	 * read, so this field alone picks the record.
	 */
	private Long idAgendamentoLocal;
	private PrincipalActivity principalActivity;

	public SendAgendamentoTask(PrincipalActivity principalActivity, Map<String, ?> usuarioPrefs, 
			Long idAgendamentoLocal) {
		this.principalActivity = principalActivity;
		this.usuarioPrefs = usuarioPrefs;
		this.idAgendamentoLocal = idAgendamentoLocal;
	}

	@Override
	protected Void doInBackground(Long... params) {
		try {
			// Abre o agendamento
			Agendamento agendamento = new Agendamento(principalActivity);
			agendamento.findByPk(idAgendamentoLocal);
			// A null or empty id is treated as no record found, and the task ends without changing
			// or sending anything.
			if (agendamento.id != null && !agendamento.id.equals("")) {
				// Atualiza o agendamento local para status de agendamento em atendimento
				agendamento.astusua_id_consultor = (Long) usuarioPrefs.get("id");
				agendamento.dthr_atendimento_recepcao = DateHelper.getCurrentTimestamp();
				agendamento.indr_status = "E";
				agendamento.indr_envia = "S";
				// Everything after the save depends on update() returning true, so nothing is
				// sent, broadcast or polled when the local save fails.
				if (agendamento.update()) {
					// Envia o agendamento para o servidor
					agendamento.send(principalActivity, usuarioPrefs);
					// Envia um broadcast para atualizar a lista local
					broadcaster = LocalBroadcastManager.getInstance(principalActivity);
					Intent intent = new Intent("br.com.dr.assistenciatecnica.getagendamentos");
					broadcaster.sendBroadcast(intent);
					Log.d(SendAgendamentoTask.class.getSimpleName(), "Executando FastSAGAPollService");
					Intent intentPollService = new Intent(principalActivity, FastSAGAPollService.class);
					// Instrui o serviço para atualizar o agendamento enviado
					intentPollService.putExtra("onlyGetNegociacao", true);
					principalActivity.startService(intentPollService);
				}
			}
		} catch (ActiveRecordException e) {
			Log.d(SendAgendamentoTask.class.getSimpleName(), String.valueOf(e.getMessage()));
		} catch (IllegalAccessException e) {
			Log.d(SendAgendamentoTask.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
		return null;
	}

}
