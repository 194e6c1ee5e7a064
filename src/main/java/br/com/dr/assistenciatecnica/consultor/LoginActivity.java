/*
 * Runs the login screen. Pressing Entrar sends the typed credentials through the REST service. On
 * status 200 the returned user data is saved in the "usuario" preferences and PrincipalActivity
 * replaces this screen; on any other status an error message is shown and the form shakes. The
 * progress dialog opened by startLoading is closed by stopLoading on every response path. A
 * settings dialog, opened from a button or from the menu, rewrites the stored API address and
 * timer.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseActivity;
import br.com.dr.assistenciatecnica.models.ErroApi;
import br.com.dr.assistenciatecnica.models.Parametros;
import br.com.dr.assistenciatecnica.models.UsuarioRequest;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import ly.apps.android.rest.client.Callback;
import ly.apps.android.rest.client.Response;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener
		{

	/**
	 * These fields are not private because the generated ViewInjector assigns them directly.
	 */
	@InjectView(R.id.login_btn_entrar) Button btn_entrar;
	@InjectView(R.id.login_btn_config) Button btn_config;
	@InjectView(R.id.login_btn_sair) Button btn_sair;
	@InjectView(R.id.login_txt_login) EditText txt_login;
	@InjectView(R.id.login_txt_password) EditText txt_password;
	@InjectView(R.id.login_container) LinearLayout layout;
	@InjectView(R.id.login_lbl_version) TextView lbl_version;
	/**
	 * Set by startLoading and dismissed by stopLoading, so stopLoading expects startLoading to
	 * have run first.
	 */
	public ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_login);
		// Must follow setContentView, because the views are looked up in the inflated layout, and
		// must precede the listener setup below, which uses the injected fields.
		ButterKnife.inject(this);

		btn_entrar.setOnClickListener(this);
		btn_config.setOnClickListener(this);
		btn_sair.setOnClickListener(this);

		initialize();
		
		txt_login.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Done or Next on the login field moves focus to the password field. Returning
	            // false lets the keyboard's default handling continue.
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	            	txt_password.requestFocus();
	        	}

		        return false;
	        }
	    });
		
		txt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
	        @Override
	        public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
	            // Done or Next on the password field runs the same path as tapping Entrar.
	            if (actionid == EditorInfo.IME_ACTION_DONE || actionid == EditorInfo.IME_ACTION_NEXT) {
	            	btn_entrar.performClick();
	        	}

		        return false;
	        }
	    });
		
		String versao = "1.0.28";
		
		lbl_version.setText("Versão: "+versao);

	}

	@Override
    public void onResume() {
        super.onResume();

        // The login is refilled from the last successful sign-in, and the password is cleared on
        // every resume.
        SharedPreferences pref = getSharedPreferences("usuario", Context.MODE_PRIVATE);
        txt_login.setText(pref.getString("desc_login", ""));
        txt_password.setText("");

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item opens the same dialog as the config button, and the event is still
		// passed on to super.
		if(item.getItemId() == R.id.action_settings)
			showConfigDialog();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_entrar) {
			this.startLoading();
            UsuarioRequest usuario = new UsuarioRequest();
            usuario.desc_login = txt_login.getText().toString();
            usuario.desc_senha = txt_password.getText().toString();
			// The response arrives later through the callback, so the progress dialog shown above
			// stays up until one of the stopLoading calls runs.
			getRestService().logar(usuario,
					new Callback<UsuarioRequest>() {
						@Override
						public void onResponse(Response<UsuarioRequest> response) {
							// Only status 200 counts as success.
							if(response.getStatusCode()==200){
								LoginActivity.this.stopLoading();

								SharedPreferences pref = getSharedPreferences("usuario",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								// clear removes any values stored for a previous user before the
								// new ones are written. astempr_id comes back as a string and is
								// stored as a long.
								editor.clear();
								editor.putString("desc_login", response.getResult().desc_login);
								editor.putString("desc_senha", response.getResult().desc_senha);
								editor.putString("desc_ip", response.getResult().desc_ip);
								editor.putString("desc_uid", response.getResult().desc_uid);
								editor.putLong("id", response.getResult().id);
								editor.putLong("astempr_id", Long.parseLong(response.getResult().astempr_id));
								editor.commit();
								editor.apply();
								
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, PrincipalActivity.class);
								startActivity(intent);
						    	finish();		
							} else{
								LoginActivity.this.stopLoading();
								// Status 0 is treated as "server not found"; any other status has
								// its body parsed for an error message.
								if(response.getStatusCode() != 0) {
									try {
								  		Log.i("LoginActivity", response.getRawData());
	                                    ObjectMapper mapper = new ObjectMapper();
	                                    // The error body is read as ErroApi, and its message is
	                                    // itself JSON text. The first element of the outer array
	                                    // is parsed again, and the first element of that inner
	                                    // array is shown. For example, the message [["Senha
	                                    // inválida"]] displays Senha inválida.
	                                    ErroApi mErroApi = mapper.readValue(new ByteArrayInputStream(response.getRawData().getBytes()), ErroApi.class);
                                        JsonNode rootNode1 = mapper.readTree(mErroApi.message);
                                        JsonNode rootNode2 = mapper.readTree(rootNode1.get(0).toString());
                                        String message = rootNode2.get(0).getTextValue();

                                        Toast.makeText(LoginActivity.this,message, Toast.LENGTH_LONG).show();
							        } catch (IOException e){
	                                    // If the body cannot be parsed, the toast shows the
	                                    // status, the raw body and the exception text.
	                                    Toast.makeText(LoginActivity.this,response.getStatusCode() + response.getRawData() + "Falha ao fazer login." + e.getMessage(),Toast.LENGTH_LONG).show();
                                    }
								} else {
									Log.i("LoginActivity", "Não foi possível encontrar o servidor");
									Toast.makeText(LoginActivity.this,"Não foi possível encontrar o servidor",Toast.LENGTH_LONG).show();
								}
								// The shake runs for every non-200 response, after the message.
								animateError(layout);
							}
						}
					});
		
		} else if (v == btn_config) {
			showConfigDialog();
		} else if (v == btn_sair) {
			finish();
		}
	}

	private void animateError(View view) {
		// Sacode o formulário horizontalmente para indicar erro
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -8, 8);
        // Each pass moves from -8 to 8 px over 50 ms. Ten repeats make eleven passes, about 550 ms
        // in all.
        animator.setDuration(50);
        animator.setRepeatCount(10);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        // The last frame leaves the view at +8, so the end listener slides it back to 0.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
	                layout.animate().translationX(0).setDuration(10);
            }
        });
	}
	
	
	public void startLoading(){
		dialog = ProgressDialog.show(LoginActivity.this, "Aguarde", "Entrando no sistema...", true);
	}
	
	@Override
    public void stopLoading(){
		dialog.dismiss();
	}
	
	/**
	 * carregaParametros is called first so that parametros holds the values the two fields start
	 * with.
	 */
	private void showConfigDialog(){
		Log.d("LoginActivity", "Menu de configurações selecionado");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();

		View alertview = inflater.inflate(R.layout.fragment_config_dialog, null);
		final EditText url = (EditText) alertview.findViewById(R.id.config_dialog_url);
		final EditText tempo = (EditText) alertview.findViewById(R.id.config_dialog_timer);
		
		carregaParametros();		
		url.setText(parametros.api);
		tempo.setText(String.valueOf(parametros.timer));
		
		builder.setView(alertview)
		.setTitle("Configurações")
		.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Parametros p = new Parametros(LoginActivity.this);
					// Always updates the row with id 1 instead of inserting one. A timer that is
					// not an integer is caught below and leaves the stored row unchanged.
					p.id = 1;
					p.api = url.getText().toString();
					p.timer = Integer.parseInt(tempo.getText().toString());
					p.update();
					
					// The saved values are not applied to the running app, so the user is told to
					// restart it.
					LoginActivity.this.notify("Atenção","Para que as novas configurações sejam válidas é necessário reiniciar o aplicativo.");
				} catch (ActiveRecordException e) {
					Toast.makeText(LoginActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
				} catch (IllegalAccessException e) {
					Toast.makeText(LoginActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
				} catch (NumberFormatException e) {
					Toast.makeText(LoginActivity.this, "O timer deve ser um número inteiro de segundos.",Toast.LENGTH_LONG).show();
				}

			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
