/*
 * Base fragment with the same setup as BaseActivity, but it reaches the host through
 * getActivity(), so its methods must run while the fragment is attached. It loads the Parametros
 * record with key 1 and the usuario preferences, builds the REST service lazily from
 * parametros.api, and offers an alert with a sound, a sound on its own, and a status bar
 * notification. atualizaAgendamento reloads the host AtendimentoActivity's agendamento from local
 * storage by its id. It swaps the new object in only when a row was found, which ties that helper
 * to fragments hosted by that activity.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.rest.FastSAGAAPI;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Parametros;

import java.util.Map;

import ly.apps.android.rest.client.RestClientFactory;
import ly.apps.android.rest.client.RestServiceFactory;

public class BaseFragment extends Fragment {
	
	/** The parametros. */
	protected Parametros parametros;
	
	/** The usuario prefs. */
	protected Map<String, ?> usuarioPrefs;

	/** The rest service. */
	private FastSAGAAPI rest = null;

	
	/**
	 * Initialize.
	 */
	public void initialize() {

		// Logs under BaseActivity's name, so fragment and activity messages share one tag.
		Log.d(BaseActivity.class.getSimpleName(), "Iniciando Activity");

		carregaParametros();

		carregaPreferences();

	}
	
	/**
	 * Gets the rest service.
	 *
	 * @return the rest service
	 */
	protected FastSAGAAPI getRestService() {
		if (rest == null) {
			// The client is built with the host activity as its context, so the first call needs
			// an attached fragment and a loaded parametros.
			rest = RestServiceFactory.getService(parametros.api, FastSAGAAPI.class, 
					RestClientFactory.defaultClient(getActivity()));
		}
		return rest;
	}
	
	/**
	 * Carrega parametros.
	 */
	public void carregaParametros() {
		try {
			Log.d(BaseActivity.class.getSimpleName(), "Carregando configura\u00e7\u00f5es salvas anteriormente");
			parametros = new Parametros(getActivity());
			// As in BaseActivity, a failure shows a toast and initialize goes on to load the
			// preferences.
			parametros.findByPk(1);
		} catch (ActiveRecordException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (IllegalAccessException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Carrega preferences.
	 */
	private void carregaPreferences() {
		// getActivity() returns null when the fragment is detached, which would throw
		// NullPointerException here.
		SharedPreferences uPrefs = getActivity().getSharedPreferences("usuario", 0);
		usuarioPrefs = uPrefs.getAll();
	}
		
	/**
	 * Notify.
	 *
	 * @param title the title
	 * @param msg the msg
	 */
	protected void notify(String title, String msg) {
		// Sound errors are caught and printed so the dialog below still shows.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * Play sound.
	 */
	protected void playSound() {
		// Unlike notify, this call has no try/catch, so an error while getting or playing the
		// ringtone reaches the caller.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone rt = RingtoneManager.getRingtone(getActivity(), notification);
		rt.play();
	}

	/**
	 * Atualiza o agendamento
	 */
	public void atualizaAgendamento() {
		try {
			Agendamento mAgendamento = new Agendamento(getActivity());
			mAgendamento.criteria = new Criteria();
			// Matches the host's current agendamento by its id with an equality condition; the
			// cast throws ClassCastException if the host is not an AtendimentoActivity.
			mAgendamento.criteria.compare("id", String.valueOf(((AtendimentoActivity) getActivity()).agendamento.id));
			mAgendamento.findByAttributes();
			// A zero id_local is taken to mean no row matched, and in that case the host keeps its
			// current object instead of receiving an empty one.
			if (mAgendamento.id_local !=0 ) {
				((AtendimentoActivity) getActivity()).agendamento = mAgendamento;
			}
		} catch (ActiveRecordException e) {
			// Errors appear as an alert whose title names the exception type.
			notify("ActiveRecordException", e.getMessage());
		} catch (IllegalAccessException e) {
			notify("IllegalAccessException", e.getMessage());
		}
	}
	
	public void localNotification(String title, String text) {
		
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent intent = new Intent(getActivity(), PrincipalActivity.class);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every call.
	    PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    Notification notification = new Notification(R.drawable.ic_launcher, "Some Text", System.currentTimeMillis());
	    // Hide the notification after its selected
	    notification.flags =  Notification.FLAG_AUTO_CANCEL + Notification.FLAG_SHOW_LIGHTS;
	    // DEFAULT_LIGHTS is a defaults value; in flags it would be FLAG_INSISTENT.
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.setLatestEventInfo(getActivity(), title, text, contentIntent);
	    // The same id 10 as in BaseActivity, so notifications from either class replace each
	    // other.
	    notificationManager.notify(10, notification);
	}
}
