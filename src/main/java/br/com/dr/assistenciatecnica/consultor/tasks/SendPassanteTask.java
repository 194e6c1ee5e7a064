/*
 * Background task that flags one locally stored Passante for sending, saves it, pushes it to the
 * server and then starts FastSAGAPollService with a request to fetch only the appointments. The
 * record is chosen by the int key given at construction, not by the execute arguments. Data-layer
 * exceptions are only logged.
 */
package br.com.dr.assistenciatecnica.consultor.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.models.Passante;

import java.util.Map;

public class SendPassanteTask extends AsyncTask<Long, Void, Void> {

	private Map<String, ?> usuarioPrefs;
	/**
	 * Local key of the Passante; it is an int, while SendAgendamentoTask keys its record with a
	 * Long.
	 */
	private int idPassanteLocal;
	public LocalBroadcastManager broadcaster;
	private PrincipalActivity principalActivity;

	public SendPassanteTask(PrincipalActivity principalActivity, Map<String, ?> usuarioPrefs, 
			int idPassanteLocal) {
		this.principalActivity = principalActivity;
		this.usuarioPrefs = usuarioPrefs;
		this.idPassanteLocal = idPassanteLocal;
	}

	@Override
	protected Void doInBackground(Long... params) {
		try {
			// Abre o passante local
			Passante passantePadrao = new Passante(principalActivity);
			passantePadrao.findByPk(idPassanteLocal);
			Long agendamentoIdLocal = Long.valueOf(passantePadrao.id);
			if (agendamentoIdLocal != null) {
				// Envia o passante para o servidor
				passantePadrao.indr_envia = "S";
				// The send and the service start happen only when the local update returns true.
				if (passantePadrao.update()) {
					passantePadrao.send(principalActivity, usuarioPrefs);
					Log.d("Timer", "Executando FastSAGAPollService");
					Intent intentPollService = new Intent(principalActivity, FastSAGAPollService.class);
					// Pede para o servico atualizar os agendamentos
					intentPollService.putExtra("onlyGetAgendamentos", true);
					principalActivity.startService(intentPollService);
				}
			}
		} catch (ActiveRecordException e) {
			Log.d(SendPassanteTask.class.getSimpleName(), String.valueOf(e.getMessage()));
		} catch (IllegalAccessException e) {
			Log.d(SendPassanteTask.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
		return null;
	}

}
