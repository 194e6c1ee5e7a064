/*
 * Lists the servicos adicionais of the activity's agendamento, ordered by id_local and loaded once
 * in the constructor. getView builds a ServicoAdicional from each row map with fromMap and shows
 * its description, formatted value and status. The delete icon asks for confirmation. It then
 * deletes the MidiaAdicional rows matched by astsead_id_local and the servico row, and calls
 * atualizaGrid through activity.servicoAdicionalFragment.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.atendimento.ServicoAdicionalFragment;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.MidiaAdicional;
import br.com.dr.assistenciatecnica.models.ServicoAdicional;

import java.util.ArrayList;
import java.util.HashMap;

public class ServicoAdicionalAdapter extends BaseAdapter {

	protected AtendimentoActivity activity;
	protected LayoutInflater inflater;
	/**
	 * Each map is one ServicoAdicional row keyed by column name. getItemId and the delete handler
	 * read id_local from it.
	 */
	protected ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	private static final String TAG = "ServAdicionalAdapter";

	/**
	 * This constructor leaves activity and inflater null, while getView and the delete dialog use
	 * both.
	 */
	public ServicoAdicionalAdapter() {
	}

	/**
	 * Query failures of any type are logged, not thrown, and data then stays empty. The inflater is
	 * taken from the activity after the query either way.
	 */
	public ServicoAdicionalAdapter(AtendimentoActivity pActivity, final ServicoAdicionalFragment pFragment){
		Log.d(TAG, "Iniciando ServicoAdicionalAdapter");
		
		this.activity = pActivity;
		ServicoAdicional model = new ServicoAdicional(pActivity);
		model.criteria = new Criteria();
		model.criteria.addCondition("astagen_id = " + activity.agendamento.id);
		// Rows are ordered by id_local, so list positions follow that column.
		model.criteria.addOrder("id_local");
		try {
			Log.d(TAG, "Carregando...");
			data = model.findAllByAttributes();		
		
		} catch (ActiveRecordException e) {
			Log.d(TAG, e.getMessage());
		}
		catch (IllegalAccessException e) {
			Log.d(TAG, e.getMessage());
		}		
		catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		
		// The inflater is read after the try, so it is set even when the query fails.
		inflater = activity.getLayoutInflater();
		
		if (data != null)
			Log.d(TAG, "Encontrados "+data.size()+" serviços adicionais");
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		// The item id is parsed from id_local. A missing or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		return Long.parseLong(data.get(position).get("id_local"));
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null) {
			vi = this.inflater.inflate(R.layout.list_item_servico_adicional, null);
		}
		TextView descServico = (TextView) vi.findViewById(R.id.list_item_servico_adicional_desc_servico);
		TextView valrServico = (TextView) vi.findViewById(R.id.list_item_servico_adicional_valr_servico);
		TextView indrStatus = (TextView) vi.findViewById(R.id.list_item_servico_adicional_indr_status);
		final ImageView imageViewDelete = (ImageView) vi.findViewById(R.id.list_item_servico_adicional_delete);

		/* Deletar o servico adicional */
		imageViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Confirma a exclusão do serviço adicional?");
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// delete() is called directly on criteria, with no findByAttributes
							// first. For example, a row with id_local 5 gives the condition
							// "astsead_id_local = 5" for the media and "id_local = 5" for the
							// servico. The media go first, so an exception there leaves the
							// servico row in place.
							MidiaAdicional mMidiaAdicional = new MidiaAdicional(activity.getApplicationContext());
							mMidiaAdicional.criteria = new Criteria();
							mMidiaAdicional.criteria.addCondition("astsead_id_local = "+ data.get(position).get("id_local"));
							mMidiaAdicional.delete();
							ServicoAdicional mServicoAdicional = new ServicoAdicional(activity.getApplicationContext());
							mServicoAdicional.criteria = new Criteria();
							mServicoAdicional.criteria.addCondition("id_local = " + data.get(position).get("id_local"));
							mServicoAdicional.delete();
							// The grid is refreshed through the activity's field, not through the
							// pFragment passed to the constructor.
							activity.servicoAdicionalFragment.atualizaGrid();
						} catch (Exception e) {
							Log.d(TAG, String.valueOf(e.getMessage()));							
						}
					}

				});

				builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

				builder.show();
			}

		});

		// A model is built from the map on every bind. Its getDescValrServico and getDescStatus
		// methods supply the display text for value and status.
		ServicoAdicional mServicoAdicional = ServicoAdicional.fromMap(data.get(position), activity);

		descServico.setText(mServicoAdicional.desc_servico);
		valrServico.setText(mServicoAdicional.getDescValrServico());
		indrStatus.setText(mServicoAdicional.getDescStatus());

		return vi;
	}
	
	
}
