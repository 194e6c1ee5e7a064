/*
 * Base activity that loads shared setup for subclasses and offers common UI helpers. initialize()
 * must run before getRestService, because the REST client is built lazily from parametros.api,
 * which carregaParametros fills from the Parametros record with key 1. The usuario shared
 * preferences are read into usuarioPrefs as a map. The remaining methods show an alert, a progress
 * dialog, or a status bar notification that opens PrincipalActivity.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.rest.FastSAGAAPI;
import br.com.dr.assistenciatecnica.models.Parametros;

import java.util.Map;

import ly.apps.android.rest.client.RestClientFactory;
import ly.apps.android.rest.client.RestServiceFactory;

public class BaseActivity extends FragmentActivity {

	protected Parametros parametros;
	/**
	 * Filled by carregaPreferences and passed to tasks such as SendAgendamentoTask, which expects
	 * its id entry to be a Long.
	 */
	public Map<String, ?> usuarioPrefs;
	
	/** The rest service. */
	private FastSAGAAPI rest = null;
	
	/**
	 * Set by startLoading; stopLoading dereferences it, so startLoading must be called first.
	 */
	public ProgressDialog dialog;

	public void initialize() {

		Log.d(BaseActivity.class.getSimpleName(), "Iniciando Activity");

		carregaParametros();

		carregaPreferences();

	}

	/**
	 * Carrega parametros.
	 */
	public void carregaParametros() {
		try {
			Log.d(BaseActivity.class.getSimpleName(), "Carregando configura\u00e7\u00f5es salvas anteriormente");
			parametros = new Parametros(this);
			// On failure the message is shown as a toast, and initialize still goes on to load the
			// preferences.
			parametros.findByPk(1);
		} catch (ActiveRecordException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (IllegalAccessException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Carrega preferences.
	 */
	private void carregaPreferences() {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences uPrefs = getSharedPreferences("usuario", 0);
		usuarioPrefs = uPrefs.getAll();
	}

	/**
	 * Gets the rest service.
	 *
	 * @return the rest service
	 */
	protected FastSAGAAPI getRestService() {
		// The service is built once per activity instance, so a later change to parametros.api is
		// not picked up by that instance.
		if (rest == null) {
			rest = RestServiceFactory.getService(parametros.api, FastSAGAAPI.class, 
					RestClientFactory.defaultClient(getApplicationContext()));
		}
		return rest;
	}

	/**
	 * Notify.
	 *
	 * @param title the title
	 * @param msg the msg
	 */
	protected void notify(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		// The OK button only closes the dialog.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	public void startLoading(String title, String msg) {
		// Only one reference is kept, so a second startLoading call replaces the field, and the
		// first dialog can no longer be dismissed through stopLoading.
		dialog = ProgressDialog.show(this, title, msg, true);
	}

	public void stopLoading() {
		dialog.dismiss();
	}
	
	public void localNotification(String title, String text) {
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, PrincipalActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each call updates
		// it instead of creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.ic_launcher, "Some Text", System.currentTimeMillis());
		// Hide the notification after its selected
		notification.flags = Notification.FLAG_AUTO_CANCEL + Notification.FLAG_SHOW_LIGHTS;
		// DEFAULT_LIGHTS is a defaults value; in flags it would be FLAG_INSISTENT.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(this, title, text, contentIntent);
		// The fixed id 10 means each call replaces the previous notification, including one posted
		// by BaseFragment.
		notificationManager.notify(10, notification);
	}
}
