/*
 * Builds a fullscreen, tab-navigated service screen over one appointment record, loaded from the
 * id carried by the launching intent. Each tab shows one fragment through a TabListener, and the
 * tab order is set by the order of the addTab calls. The "Serviço Adicional" tab is added, just
 * before "Assinatura", only when the record's status is "F". A broadcast receiver registered in
 * onCreate and removed in onDestroy refreshes the additional-service fragment's grid whenever the
 * update action is sent.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import br.com.dr.assistenciatecnica.consultor.atendimento.AssinaturaFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.AvariasFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.ChecklistFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.DadosFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.NegociacaoFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.PertencesFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.ReclamacaoFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.ServicoAdicionalFragment;
import br.com.dr.assistenciatecnica.consultor.atendimento.TabListener;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.Agendamento;

import java.util.HashMap;

public class AtendimentoActivity extends Activity{
	
	/**
	 * Kept as a field, not a local, because the broadcast receiver calls atualizaGrid on it after
	 * onCreate has returned.
	 */
	public ServicoAdicionalFragment servicoAdicionalFragment;
	public ActionBar actionbar;
	public Agendamento agendamento;
	public ActionBar.Tab dadosTab, avariasTab, checklistTab, pertencesTab, negociacaoTab, reclamacaoTab, servicoAdicionalTab, assinaturaTab;
	public BroadcastReceiver receiver;
	/**
	 * Action string shared by the receiver's filter and whatever code sends the refresh, so both
	 * sides must use this constant.
	 */
	public static final String BROADCAST_UPDATE_AGENDAMENTOS = "com.dr.assistenciatecnica.consultor.atendimentoActivity.updateAgendamentos";
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atendimento);

		DadosFragment dadosFragment = new DadosFragment();
		PertencesFragment pertencesFragment = new PertencesFragment();
		AvariasFragment avariasFragment = new AvariasFragment();
		ChecklistFragment checklistFragment = new ChecklistFragment();
		NegociacaoFragment negociacaoFragment = new NegociacaoFragment();
		ReclamacaoFragment reclamacaoFragment = new ReclamacaoFragment();
		AssinaturaFragment assinaturaFragment = new AssinaturaFragment();
		// Created whether or not its tab is added, so the receiver always has a fragment to
		// refresh.
		servicoAdicionalFragment = new ServicoAdicionalFragment();
		
		actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		setTitle("Atendimento");

		// The signature tab is created here but added last, after the optional tab, so it always
		// ends up as the final tab.
		dadosTab = actionbar.newTab().setText("Cliente");
		pertencesTab = actionbar.newTab().setText("Pertences");
		avariasTab = actionbar.newTab().setText("Avarias");
		checklistTab = actionbar.newTab().setText("Checklist");
		negociacaoTab = actionbar.newTab().setText("Negociação");
		reclamacaoTab = actionbar.newTab().setText("Reclamações");
		assinaturaTab = actionbar.newTab().setText("Assinatura");
		
		dadosTab.setTabListener(new TabListener(dadosFragment));
		pertencesTab.setTabListener(new TabListener(pertencesFragment));
		avariasTab.setTabListener(new TabListener(avariasFragment));
		checklistTab.setTabListener(new TabListener(checklistFragment));
		negociacaoTab.setTabListener(new TabListener(negociacaoFragment));
		reclamacaoTab.setTabListener(new TabListener(reclamacaoFragment));
		assinaturaTab.setTabListener(new TabListener(assinaturaFragment));
		
		actionbar.addTab(dadosTab);
		actionbar.addTab(pertencesTab);
		actionbar.addTab(avariasTab);
		actionbar.addTab(checklistTab);
		actionbar.addTab(negociacaoTab);
		actionbar.addTab(reclamacaoTab);
		
		// Recupera o agendamento através do Intent
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("Agendamento");
		
		// Only the "id" entry of the intent map is used: it is parsed to a long, then
		// findByAttributes fills in the rest of the record. The field is assigned only after the
		// lookup returns, so a failed lookup leaves it unset.
		try {
			Agendamento a = new Agendamento(this);
	        a.id = Long.parseLong(map.get("id"));
	        a.findByAttributes();
	        agendamento = a;
		} catch (ActiveRecordException e) {
	    	Log.d("AtendimentoActivityExce", e.getMessage());
	    } catch (IllegalAccessException e) {
	    	Log.d("AtendimentoActivityExce", e.getMessage());
	    }
		
		// A status of "F" inserts the additional-service tab between "Reclamações" and
		// "Assinatura", which is added just below.
		if(agendamento.indr_status.equals("F")){
			servicoAdicionalTab = actionbar.newTab().setText("Serviço Adicional");
			servicoAdicionalTab.setTabListener(new TabListener(servicoAdicionalFragment));
			actionbar.addTab(servicoAdicionalTab);
		}
		
		actionbar.addTab(assinaturaTab);

		// Only the data fragment receives the record directly.
		dadosFragment.setAgendamento(agendamento);

		receiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // The action is checked again even though the filter already limits the receiver
		        // to this single action.
		        if (intent.getAction().equals(BROADCAST_UPDATE_AGENDAMENTOS)) {
		            servicoAdicionalFragment.atualizaGrid();
		        }
		    }
		};
		// Registered for the activity's whole life: the form that announces a change covers this
		// screen, which is stopped while it is shown.
		registerReceiver(receiver, new IntentFilter(BROADCAST_UPDATE_AGENDAMENTOS));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.atendimento, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onFragmentInteraction(Uri uri) {
		Log.i("AtendimentoActivity", uri.toString());
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		if (agendamento.indr_status == "F") {
			Intent intent = new Intent();
			intent.setClass(AtendimentoActivity.this, PrincipalActivity.class);
			startActivity(intent);
			finish();		
		}
	}
	
    @Override
    protected void onDestroy() {
    	 // Pairs with the registerReceiver in onCreate. Without it the receiver would stay
    	 // registered after the activity is gone.
    	 unregisterReceiver(receiver);
    	 super.onDestroy();
    }
}
