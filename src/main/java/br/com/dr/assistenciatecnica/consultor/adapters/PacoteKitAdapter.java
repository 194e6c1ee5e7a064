/*
 * Lists the kits attached to the current appointment for one package. The `opcional` argument
 * picks the set: "N" selects kits stored with `indr_opcional` 'N', and any other value selects
 * those stored with 'S'. The constructor runs one query for the link rows, loads the `Kit` each
 * row names and skips kits not found locally. `getView` uses `opcional` again to choose a
 * name-only layout or an optional layout that also shows the kit price.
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
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.Kit;
import br.com.dr.assistenciatecnica.models.Pacote;

import java.util.ArrayList;
import java.util.HashMap;

public class PacoteKitAdapter extends BaseAdapter {

private LayoutInflater inflater;
private ArrayList<Kit> mData;
/**
 * Kept so that `getView` chooses the same layout as the query that built the list; "N" means the
 * plain layout, and anything else means the optional layout with a price.
 */
private String opcional;

	public PacoteKitAdapter(AtendimentoActivity mActivity, Pacote mPacote, String opcional) {
		
		inflater = mActivity.getLayoutInflater();
		mData = new ArrayList<Kit>();
		this.opcional = opcional;

		try {
			
			ArrayList<HashMap<String, String>> mTempList;

			// Both branches filter on the appointment and the package, and differ only in the
			// `indr_opcional` value they require.
			if(opcional.equals("N")){
				
				AgendamentoKit mAgendamentoKit = new AgendamentoKit(mActivity);
				mAgendamentoKit.criteria = new Criteria();
				mAgendamentoKit.criteria.addCondition("astpaco_id = " + mPacote.id);
				mAgendamentoKit.criteria.addCondition("indr_opcional = 'N'");
				mAgendamentoKit.criteria.addCondition("astagen_id = " + mActivity.agendamento.id);
				mTempList = mAgendamentoKit.findAllByAttributes();
				
			} else {
				
				AgendamentoKit mAgendamentoKit = new AgendamentoKit(mActivity);
				mAgendamentoKit.criteria = new Criteria();
				mAgendamentoKit.criteria.addCondition("astagen_id = " + mActivity.agendamento.id);
				mAgendamentoKit.criteria.addCondition("indr_opcional = 'S'");
				/**
				 * Seta condição de seleção quando o modelo do pacote for de opcional
				 */
				mAgendamentoKit.criteria.addCondition("astpaco_id = " + mPacote.id);
				mTempList = mAgendamentoKit.findAllByAttributes();
			}
			
			for( int i = 0; i < mTempList.size(); i ++){
				Kit mKit = new Kit(mActivity);
				
				Criteria mKitCriteria = new Criteria();
				mKitCriteria.addCondition("id = " + mTempList.get(i).get("astkit_id"));
				mKit.criteria = mKitCriteria;
				mKit.findByAttributes();
				
				// Kits with `id_local` 0 are treated as not found and left out.
				if(mKit.id_local != 0)
					mData.add(mKit);
			}

		} catch (ActiveRecordException e) {
			Log.d("PacoteKitAdapterExcepti",e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("PacoteKitAdapterExcepti",e.getMessage());
		}
	}
	
	@Override
	public int getCount() {return mData.size();}
	
	@Override
	public long getItemId(int position) {return position;}
	
	@Override
	public Object getItem(int position) {return mData.get(position);}
	
	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		View view = convertView;
		
		// `opcional` is fixed for the adapter's life, so a recycled view always comes from the
		// same layout branch.
		if(opcional.equals("N")){
			
			if (view == null)
				view = inflater.inflate(R.layout.list_item_pacote_kit, null);
			
			TextView txt = (TextView) view.findViewById(R.id.list_item_pacote_kit_txt);
			txt.setText(mData.get(position).desc_kit);
			
		} else {
			
			if (view == null)
				view = inflater.inflate(R.layout.list_item_pacote_kit_opcional, null);
			
			TextView txt = (TextView) view.findViewById(R.id.list_item_pacote_kit_opcional_txt);
			txt.setText(mData.get(position).desc_kit);
			
			TextView valor = (TextView) view.findViewById(R.id.list_item_pacote_kit_opcional_valor);
			// The kit price uses a decimal comma, which is replaced before parsing; for example,
			// "15,90" becomes 15.9, which is then formatted.
			valor.setText(StringUtils.formataValor(Double.parseDouble(mData.get(position).valr_pacote.replace(",", "."))));
		} 
		
		return view;
	}
}
