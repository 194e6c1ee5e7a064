/*
 * Lists the checklist items linked to the current appointment (`activity.agendamento`) and lets
 * the user answer each one as OK or not OK. The constructor loads the items once: it reads the
 * appointment's link rows, then looks up each `ChecklistItem` they point to. For each row,
 * `getView` fetches the stored answer again and colours the buttons from it. While the appointment
 * is not finalised, the buttons write the answer back through `update()`. For a not-OK item that
 * carries a kit, the authorise button attaches that kit to every package of the appointment.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.AgendamentoChecklistItem;
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.AgendamentoPacote;
import br.com.dr.assistenciatecnica.models.ChecklistItem;
import br.com.dr.assistenciatecnica.models.Kit;

import java.util.ArrayList;
import java.util.HashMap;

public class ChecklistAdapter extends BaseAdapter {

	/**
	 * Filled once by the constructor and never reloaded, so `getCount` and `getView` see the items
	 * as they were when the adapter was built.
	 */
	private ArrayList<ChecklistItem> data;
	private LayoutInflater inflater;
	private AtendimentoActivity activity;
	
	public ChecklistAdapter(AtendimentoActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		data = new ArrayList<ChecklistItem>();
		
		// If a query throws, the stack trace is printed and the list keeps only the items added
		// before the failure, which may be none.
		try {
			AgendamentoChecklistItem mAgendamentoChecklistItem = new AgendamentoChecklistItem(activity);
			mAgendamentoChecklistItem.criteria = new Criteria();
			mAgendamentoChecklistItem.criteria.addCondition("astagen_id = " + activity.agendamento.id);
			ArrayList<HashMap<String, String>> mListCheckList = mAgendamentoChecklistItem.findAllByAttributes();
			
			for(int i = 0; i < mListCheckList.size(); i ++){
				ChecklistItem mChecklistItem = new ChecklistItem(activity);
				mChecklistItem.criteria = new Criteria();
				// Each link row names its checklist item through `astchit_id`; for example, a row
				// with `astchit_id` "12" loads the item whose `id` is 12.
				mChecklistItem.criteria.addCondition("id = " + mListCheckList.get(i).get("astchit_id"));
				mChecklistItem.findByAttributes();
				// The code treats `id_local` 0 as no matching item, so links to items that are not
				// stored locally add no row.
				if(mChecklistItem.id_local != 0)
					data.add(mChecklistItem);
			}
			
		} catch (ActiveRecordException ex){
			ex.printStackTrace();
		} catch (IllegalAccessException ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the item's `id` field, not its list position.
		return data.get(position).id;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		View view = convertView;
		
		if (view == null)
			view = inflater.inflate(R.layout.list_item_checklist, null);
		
		final ChecklistItem mChecklistItem = data.get(position);
		
		TextView txt = (TextView) view.findViewById(R.id.list_item_checklist_text);
		txt.setText(mChecklistItem.desc_item);
		
		final Button btn_ok = (Button) view.findViewById(R.id.list_item_checklist_btn_ok);
		final Button btn_nao_ok = (Button) view.findViewById(R.id.list_item_checklist_btn_nao_ok);
		final Button btn_autoriza = (Button) view.findViewById(R.id.list_item_checklist_btn_autoriza);
		
		// All three buttons are reset to the neutral background, and the authorise button hidden,
		// first because rows are recycled. Otherwise a row would keep the look of the item it
		// showed before.
		btn_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_login));
		btn_nao_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_login));
		btn_autoriza.setBackground(activity.getResources().getDrawable(R.drawable.button_login));
		btn_autoriza.setVisibility(View.GONE);
		
		// The answer row is queried again on every bind. The click listeners below capture this
		// same instance, so their `update()` calls write to the row that matches this appointment
		// and item.
		final AgendamentoChecklistItem mAgendamentoChecklistItem;
		
		try {
			
			mAgendamentoChecklistItem = new AgendamentoChecklistItem(this.activity);
			mAgendamentoChecklistItem.criteria = new Criteria();
			mAgendamentoChecklistItem.criteria.addCondition("astagen_id = " + this.activity.agendamento.id);
			mAgendamentoChecklistItem.criteria.addCondition("astchit_id = " + mChecklistItem.id);
			mAgendamentoChecklistItem.findByAttributes();
			
			// "S" paints the OK button with the success drawable and "N" paints the not-OK button
			// with the danger drawable. A null or any other value leaves both buttons neutral
			// after the reset above.
			if(mAgendamentoChecklistItem.indr_resposta != null && mAgendamentoChecklistItem.indr_resposta.equals("S")){
				
				btn_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_success));
				
			} else if(mAgendamentoChecklistItem.indr_resposta != null && mAgendamentoChecklistItem.indr_resposta.equals("N")){
				
				btn_nao_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_danger));
				
				// The authorise button is only shown for an item that has a kit (`astkit_id` not
				// 0).
				if(mChecklistItem.astkit_id != 0)
					btn_autoriza.setVisibility(View.VISIBLE);
				
			}
			
			// Answer listeners are attached only while the appointment is not finalised.
			if(!activity.agendamento.isFinalizado()) {
				btn_ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							// Both the answer and `indr_envia` are set to "S" before `update()`.
							// The colours change before the write, and a failing write is only
							// logged.
							mAgendamentoChecklistItem.indr_resposta = "S";
							mAgendamentoChecklistItem.indr_envia = "S";
							
							btn_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_success));
							btn_nao_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_login));
							
							mAgendamentoChecklistItem.update();
						} catch (ActiveRecordException e) {
							Log.d("ChecklistAdapterExcepti",e.getMessage());
						} catch (IllegalAccessException e) {
							Log.d("ChecklistAdapterExcepti",e.getMessage());
						}
					}
				});

				btn_nao_ok.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {

						try {
							mAgendamentoChecklistItem.indr_resposta = "N";
							mAgendamentoChecklistItem.indr_envia = "S";
							
							btn_nao_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_danger));
							btn_ok.setBackground(activity.getResources().getDrawable(R.drawable.button_login));
							
							mAgendamentoChecklistItem.update();
							
							// The OK listener never hides this button again, so once it has been
							// shown it stays visible until the row is rebound.
							if(mChecklistItem.astkit_id != 0)
								btn_autoriza.setVisibility(View.VISIBLE);
						} catch (ActiveRecordException e) {
							Log.d("ChecklistAdapterExcepti",e.getMessage());
						} catch (IllegalAccessException e) {
							Log.d("ChecklistAdapterExcepti",e.getMessage());
						}
					}
				});
			}
			
		} catch (ActiveRecordException e) {
			Log.d("ChecklistAdapterExcepti",e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("ChecklistAdapterExcepti",e.getMessage());
		}
		
		// This block sits outside the answer lookup's try block, so the authorise listener is set
		// even when that lookup failed.
		if(!activity.agendamento.isFinalizado()) {
			/**
			 * Seta evento ao botão de autorização do kit opcional
			 */
			btn_autoriza.setOnClickListener(new View.OnClickListener(){
				
	@Override
	public void onClick(View view) {
		
		AgendamentoKit mAgendamentoKit;
		try {
			
			// The kit is loaded here only so that its `desc_kit` can appear in the confirmation
			// message.
			Kit mKit = new Kit(activity);
			mKit.criteria = new Criteria();
			mKit.criteria.addCondition("id = " + mChecklistItem.astkit_id);
			mKit.findByAttributes();
					
			AgendamentoPacote mAgendamentoPacote = new AgendamentoPacote(activity);
			mAgendamentoPacote.criteria = new Criteria();
			mAgendamentoPacote.criteria.addCondition("astagen_id = " + activity.agendamento.id);
			ArrayList<HashMap<String, String>> mListAgendamentoPacote = mAgendamentoPacote.findAllByAttributes();
			
			// For each package linked to the appointment, an existing kit row with the same
			// appointment, package and kit is looked up, and a new one is inserted only when none
			// is found. Repeated clicks therefore add no duplicates. For example, an appointment
			// with packages 3 and 5 ends up with two kit rows, one per package.
			for(HashMap<String, String> mItemAgendamentoPacote : mListAgendamentoPacote){
				mAgendamentoKit = new AgendamentoKit(activity);
				
				mAgendamentoKit.criteria = new Criteria();
				mAgendamentoKit.criteria.addCondition("astagen_id = " + activity.agendamento.id);
				mAgendamentoKit.criteria.addCondition("astpaco_id = " + mItemAgendamentoPacote.get("astpaco_id"));
				mAgendamentoKit.criteria.addCondition("astkit_id = " + mChecklistItem.astkit_id);
				mAgendamentoKit.findByAttributes();
				
				if(mAgendamentoKit.id_local == 0){
					mAgendamentoKit.astpaco_id = Long.parseLong(mItemAgendamentoPacote.get("astpaco_id"));
					mAgendamentoKit.id_local = mAgendamentoKit.getNextId();
					mAgendamentoKit.astkit_id = mChecklistItem.astkit_id;
					// The sale value is copied from the kit's `valr_pacote`, as reached through
					// `getKit()`.
					mAgendamentoKit.valr_venda = mChecklistItem.getKit().valr_pacote;
					mAgendamentoKit.astagen_id = activity.agendamento.id;
					mAgendamentoKit.astchit_id = mChecklistItem.id;
					mAgendamentoKit.indr_envia = "S";
					mAgendamentoKit.indr_opcional = "S";
					mAgendamentoKit.insert();
				}	
			}
			
			// The dialog is shown even when no package rows exist and so nothing was inserted.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("O kit " + mKit.desc_kit + " foi adicionado à negociação");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.show();

		} catch (ActiveRecordException e) {
			Log.d("ChecklistAdapterExcepti",e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("ChecklistAdapterExcepti",e.getMessage());
		}

	}
	
			});
		}
		
		return view;
	}
}
