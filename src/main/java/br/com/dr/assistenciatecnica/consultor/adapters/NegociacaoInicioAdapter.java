/*
 * Builds the price summary of the current appointment's negotiation as a list of string maps
 * tagged by `indr_tipo`. The first row is always a single package row, tagged "P", whose value is
 * the appointment's package price plus the value of each kit linked to the appointment and its
 * package. It is followed by one row per campaign linked to the appointment, tagged "C". `getData`
 * fills the list once from the constructor, and `getView` branches on the tag to choose the text
 * and value shown.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoCampanha;
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.Campanha;
import br.com.dr.assistenciatecnica.models.Kit;
import br.com.dr.assistenciatecnica.models.Pacote;

import java.util.ArrayList;
import java.util.HashMap;

public class NegociacaoInicioAdapter extends BaseAdapter {

	/**
	 * Every row carries `indr_tipo`: "P" for the package row and "C" for campaign rows.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private AtendimentoActivity activity;
	
	public NegociacaoInicioAdapter(AtendimentoActivity _activity) {
		activity = _activity;
		inflater = activity.getLayoutInflater();
		
		// If a query throws, the error is logged and the list keeps the rows added up to that
		// point.
		try {
			getData();
		} catch (ActiveRecordException e) {
			Log.d("NegociacaoAdapterExcept",e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("NegociacaoAdapterExcept",e.getMessage());
		}
		
	}
	
	private void getData() throws ActiveRecordException, IllegalAccessException {
		
		data = new ArrayList<HashMap<String,String>>();
		
		// The appointment is read again from storage by id, and its stored `astpaco_id` decides
		// the package price. The kit query further down instead filters on the in-memory
		// `activity.agendamento.astpaco_id`.
		Agendamento mAgendamento = new Agendamento(activity);
		mAgendamento.criteria = new Criteria();
		mAgendamento.criteria.addCondition("id = " + activity.agendamento.id);
		mAgendamento.findByAttributes();
		
		// The package row gets `id` "0", so `getItemId` returns 0 for it. It keeps the label
		// "Pacote" when the appointment has no package or the package is not found.
		HashMap<String, String> mPacoteAvulso = new HashMap<String, String>();
		
		mPacoteAvulso.put("astagen_id",String.valueOf(activity.agendamento.id));
		mPacoteAvulso.put("indr_tipo","P");
		mPacoteAvulso.put("desc_pacote","Pacote");
		mPacoteAvulso.put("id","0");
		
		double valor = 0.00;
		
		/**
		 * Se tiver um pacote atribuido ao agendamento recupera 
		 * as informações dele para formação do preço da negociação
		 */
		if(mAgendamento.astpaco_id != 0){
			Pacote mPacote = new Pacote(activity); 
			mPacote.criteria = new Criteria();
			mPacote.criteria.addCondition("id = " + mAgendamento.astpaco_id);
			mPacote.findByAttributes();
			
			// The package price counts only when the package exists locally (`id_local` not 0).
			if(mPacote.id_local != 0){
				valor += Double.parseDouble(mPacote.getPrecoPacote());
				mPacoteAvulso.put("desc_pacote", "Pacote ("+mPacote.desc_pacote+")");
			}
		}
		
		/**
		 * Recupera todos os kits do pacote do agendamento e soma ao preço do pacote
		 */
		AgendamentoKit mAgendamentoKit = new AgendamentoKit(activity);
		mAgendamentoKit.criteria = new Criteria();
		mAgendamentoKit.criteria.addCondition("astagen_id = " + activity.agendamento.id);
		mAgendamentoKit.criteria.addCondition("astpaco_id = " + activity.agendamento.astpaco_id);
		final ArrayList<HashMap<String, String>> mListAgendamentoKit = mAgendamentoKit.findAllByAttributes();
		
		for(int i = 0; i < mListAgendamentoKit.size(); i ++){
			Kit mKit = new Kit(activity);
			mKit.criteria = new Criteria();
			mKit.criteria.addCondition("id = " + mListAgendamentoKit.get(i).get("astkit_id"));
			mKit.findByAttributes();
			
			// Kit values use a decimal comma, which is replaced before parsing. For example, a
			// package priced 100.0 plus kits "12,50" and "7,50" gives `valor` 120.0, stored as the
			// text "120.0".
			if(mKit.id_local != 0)
				valor += Double.parseDouble(mKit.valr_pacote.replace(",", "."));
		}
		
		/**
		 * Seta valor total do pacote e kits no HashMap para exibição na grid de negociação
		 */
		mPacoteAvulso.put("valr_pacote",String.valueOf(valor));
		data.add(mPacoteAvulso);
		
		/**
		 * Recupera as campanhas do agendamento
		 */
		AgendamentoCampanha mAgendamentoCampanha = new AgendamentoCampanha(activity);
		
		Criteria criteria = new Criteria();
		criteria.addCondition("astagen_id = " + activity.agendamento.id);
		mAgendamentoCampanha.criteria = criteria;
		ArrayList<HashMap<String, String>> mListAgendamentoCampanha = mAgendamentoCampanha.findAllByAttributes();
		
		for(int c = 0; c < mListAgendamentoCampanha.size(); c ++){
			// The maps returned by the query are tagged in place and added to the list as they
			// are.
			mListAgendamentoCampanha.get(c).put("indr_tipo", "C");
			data.add(mListAgendamentoCampanha.get(c));
		}
		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Campaign rows use their stored `id` column, and the package row uses 0.
		return Long.parseLong(data.get(position).get("id"));
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		View view = convertView;
		
		if (convertView == null)
			view = inflater.inflate(R.layout.list_item_negociacao_inicio, null);
		
		TextView txtItem = (TextView) view.findViewById(R.id.list_item_negociacao_inicio_item);
		TextView txtValor = (TextView) view.findViewById(R.id.list_item_negociacao_inicio_valor);
		HashMap<String, String> dados = data.get(position);

		// A campaign row never changes `valor`, so its value column always shows the formatted
		// 0.00.
		String valor = "0.00";
		String descricao = "ITEM";		
		
		// `getData` sets `indr_tipo` on every row, so this lookup is never null for rows built
		// there.
		if(dados.get("indr_tipo").equals("C")){
			
			try {
				
				// The campaign is looked up by `astcamp_id` on every bind so that its
				// `desc_campanha` can be shown. If the lookup fails, the text stays "ITEM".
				Campanha mCampanha = new Campanha(activity);
				Criteria mCriteriaCampanha = new Criteria();
				mCriteriaCampanha.addCondition("id = " + dados.get("astcamp_id"));
				mCampanha.criteria = mCriteriaCampanha;
				mCampanha.findByAttributes();
				
				descricao = mCampanha.desc_campanha;
				
			} catch (ActiveRecordException e) {
				Log.d("NegociacaoAdapterExcept",e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d("NegociacaoAdapterExcept",e.getMessage());
			}
			
		} else if(dados.get("indr_tipo").equals("P")){
			valor = dados.get("valr_pacote");
			descricao = dados.get("desc_pacote");
		}
		
		txtItem.setText(descricao);
		// The value text is parsed back to a double before formatting; for example, "120.0" is
		// passed as 120.0.
		txtValor.setText(StringUtils.formataValor(Double.parseDouble(valor)));
		
		return view;
	}
}
