/*
 * Supplies the list rows for the pertence items linked to one agendamento. The constructor loads
 * the AgendamentoPertence link rows once as string maps. On every bind, getView queries Pertence
 * for the row's text and PertenceMidia for an optional Base64 photo, which opens in a preview
 * dialog when tapped. A clear icon asks for confirmation, then deletes the media row and the link
 * row and calls atualizaGrid on the fragment. No code here modifies data after construction, so
 * the list shows a delete only through atualizaGrid.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.atendimento.PertencesFragment;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.android.OnClickDeletePertenceListener;
import br.com.dr.assistenciatecnica.models.AgendamentoPertence;
import br.com.dr.assistenciatecnica.models.Pertence;
import br.com.dr.assistenciatecnica.models.PertenceMidia;

import java.util.ArrayList;
import java.util.HashMap;

public class PertenceAdapter extends BaseAdapter {

	/**
	 * Each map is one AgendamentoPertence row keyed by column name. getView and getItemId read the
	 * keys id, astpert_id, astagen_id and id_local. The list starts empty so getCount returns 0
	 * when the constructor query throws.
	 */
	public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	private AtendimentoActivity mActivity;

	private PertencesFragment pertencesFragment;

	/**
	 * Loads every AgendamentoPertence row whose astagen_id equals the given id. Exceptions from
	 * the query are printed and not rethrown, leaving the list empty, and the fragment reference is
	 * stored only after the query returns.
	 */
	public PertenceAdapter(AtendimentoActivity pActivity, long astagen_id,
			PertencesFragment pertencesFragment) {
		try {

			AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence(
					pActivity);
			mAgendamentoPertence.criteria = new Criteria();
			mAgendamentoPertence.criteria.addCondition("astagen_id = "
					+ astagen_id);

			// The query result replaces the initial empty list. Each link row then becomes one
			// list position.
			data = mAgendamentoPertence.findAllByAttributes();

			this.pertencesFragment = pertencesFragment;

		} catch (Exception e) {
			e.printStackTrace();
		}

		mActivity = pActivity;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The item id is parsed from the "id" column, not from id_local. A missing or non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(data.get(position).get("id"));
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Only a missing view is inflated, with a null root. A recycled view keeps the listeners
		// and image of its previous row, which is why the photo branch below always sets or clears
		// both.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = mActivity.getLayoutInflater();
			vi = mLayoutInflater
					.inflate(R.layout.list_item_pertences, null);
		}
		TextView mTextPertence = (TextView) vi
				.findViewById(R.id.list_item_pertence_txt);

		final ImageView imageClear = (ImageView) vi
				.findViewById(R.id.list_item_pertence_clear);

		// The icon is hidden at bind time. The click handler checks finalizado again when tapped.
		if (mActivity.agendamento.isFinalizado()) {
			imageClear.setVisibility(ImageView.GONE);
		}

		try {
			Pertence mPertence = new Pertence(mActivity);

			mPertence.criteria = new Criteria();
			// Looks up the Pertence row whose id equals the link row's astpert_id. Its
			// desc_pertence becomes the row text at the end of the try block.
			mPertence.criteria.addCondition("id = "
					+ data.get(position).get("astpert_id"));

			mPertence.findByAttributes();

			PertenceMidia mPertenceMidia = new PertenceMidia(mActivity);

			Criteria criteria = new Criteria();
			// The media row is matched on the appointment and the link row's local id. For
			// example, a link row with astagen_id 7 and id_local 3 gives the conditions
			// "astagen_id = 7" and "astpert_id_local = 3".
			criteria.addCondition("astagen_id = "
					+ data.get(position).get("astagen_id"));
			criteria.addCondition("astpert_id_local = "
					+ data.get(position).get("id_local"));
			mPertenceMidia.criteria = criteria;
			mPertenceMidia.findByAttributes();

			// An id_local of 0 is read as no media row found, so the row shows no photo and has no
			// click listener, also in a recycled view.
			ImageView img = (ImageView) vi
					.findViewById(R.id.list_item_pertence_img);
			if (mPertenceMidia.id_local == 0) {
				img.setImageDrawable(null);
				img.setOnClickListener(null);
			} else {
				// Flag 0 is Base64.DEFAULT. If the bytes are not a valid image, decodeByteArray
				// returns null and the ImageView shows nothing.
				byte[] btImg = Base64.decode(
						mPertenceMidia.desc_foto, 0);
				img.setImageBitmap(BitmapFactory.decodeByteArray(btImg, 0,
						btImg.length));

				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("pertence_showimage",
								"solicitou visualização da imagem");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						View view = mActivity.getLayoutInflater().inflate(
								R.layout.fragment_image_preview, null);
						ImageView img = (ImageView) view
								.findViewById(R.id.fragment_imageview);
						// The preview reuses the drawable already on the tapped row, so the photo
						// is not decoded a second time.
						img.setImageDrawable(((ImageView) v).getDrawable());
						builder.setView(view);
						builder.setPositiveButton(
								"Fechar",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
						builder.setTitle("Pertence (Foto)");
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});

			}

			// The link row's id_local is captured as a string for the delete condition. The
			// confirmation handler below runs after getView has returned.
			final String id = data.get(position).get("id_local");

			imageClear.setOnClickListener(new OnClickDeletePertenceListener(
					convertView, mActivity, id, pertencesFragment) {

				@Override
				public void onClick(View v) {
					Log.d("pertenceadaper_delete",
							"solicitou exclusao de um pertence");

					// The state is checked at click time, so a row bound before the agendamento
					// was finalizado still refuses the delete.
					if (PertenceAdapter.this.mActivity.agendamento.isFinalizado()) {
						Toast.makeText(
								PertenceAdapter.this.mActivity,
								"O agendamento já foi finalizado. Não é possível realizar alterações.",
								Toast.LENGTH_LONG).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PertenceAdapter.this.mActivity);
						builder.setMessage("Confirma a exclusão do pertence?");
						builder.setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence(
													PertenceAdapter.this.mActivity);
											mAgendamentoPertence.criteria = new Criteria();
											mAgendamentoPertence.criteria
													.addCondition("id_local = " + id);
											// The link row is reloaded by id_local so its astagen_id and
											// id_local can locate the media. This is the same pair
											// getView uses.
											mAgendamentoPertence
													.findByAttributes();

											PertenceMidia mPertenceMidia = new PertenceMidia(
													PertenceAdapter.this.mActivity);

											Criteria criteria = new Criteria();
											criteria.addCondition("astagen_id = "
													+ mAgendamentoPertence.astagen_id);
											criteria.addCondition("astpert_id_local = "
													+ mAgendamentoPertence.id_local);
											mPertenceMidia.criteria = criteria;
											mPertenceMidia.findByAttributes();

											// The media row is removed before the link row. If
											// either lookup or delete throws, the stack trace is
											// printed and atualizaGrid is not called.
											mPertenceMidia.delete();
											mAgendamentoPertence.delete();

											PertenceAdapter.this.pertencesFragment.atualizaGrid();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						builder.setNegativeButton("Não",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					}
				}

			});

			// The text is set last inside the try. If any earlier query throws, a recycled view
			// keeps the previous row's text.
			mTextPertence.setText(mPertence.desc_pertence);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return vi;
	}

}
