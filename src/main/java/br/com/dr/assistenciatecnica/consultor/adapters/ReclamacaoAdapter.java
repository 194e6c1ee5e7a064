/*
 * Lists the reclamacoes of the activity's current agendamento. The constructor reads every
 * Reclamacao row and its ReclamacaoMidia rows into one flat map per item, so getView works from
 * mData without further queries. Each bound row gets three controls. A play button writes the
 * Base64 audio to an mp3 file and plays it through the one shared mMediaPlayer. A photo opens in a
 * preview dialog. While the agendamento is not finalizado, a long press on the text deletes the
 * reclamacao and all its media and then calls the fragment's atualizaGrid. No code here changes
 * mData after construction.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.atendimento.ReclamacaoFragment;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.Config;
import br.com.dr.assistenciatecnica.models.Reclamacao;
import br.com.dr.assistenciatecnica.models.ReclamacaoMidia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ReclamacaoAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Each map holds id_local and desc_reclamacao. It also holds "imagem" and "audio" only when a
	 * matching media row exists, and getView tests those two keys for null to choose its branches.
	 */
	private ArrayList<HashMap<String, String>> mData;

	/**
	 * One player is shared by all rows. Each play releases the previous player, so starting a new
	 * recording stops the one already playing.
	 */
	private MediaPlayer mMediaPlayer;

	private AtendimentoActivity mActivity;

	private ReclamacaoFragment mFragment;

	/**
	 * Builds mData eagerly: one map per reclamacao with id_local and desc_reclamacao. When media
	 * exist, the map also holds "imagem" and "audio" as Base64 text. ActiveRecordException and
	 * IllegalAccessException are logged, and mData keeps only the rows added before the failure.
	 */
	public ReclamacaoAdapter(AtendimentoActivity pParamActivity,
			ReclamacaoFragment pParamFragment) {
		try {
			mActivity = pParamActivity;
			mFragment = pParamFragment;
			mData = new ArrayList<HashMap<String, String>>();
			// The inflater is taken once from the activity and reused for every inflated row.
			inflater = mActivity.getLayoutInflater();
			Reclamacao mReclamacao = new Reclamacao(mActivity);

			mReclamacao.criteria = new Criteria();
			mReclamacao.criteria.addCondition("astagen_id = "
					+ mActivity.agendamento.id);

			ArrayList<HashMap<String, String>> mListReclamacao = mReclamacao
					.findAllByAttributes();

			// One extra media query runs for each reclamacao, so N reclamacoes cost N + 1 queries,
			// all during construction.
			for (int r = 0; r < mListReclamacao.size(); r++) {
				ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(mActivity);
				mReclamacaoMidia.criteria = new Criteria();
				mReclamacaoMidia.criteria.addCondition("astrecl_id_local = "
						+ mListReclamacao.get(r).get("id_local"));
				ArrayList<HashMap<String, String>> mListReclamacaoMidia = mReclamacaoMidia
						.findAllByAttributes();
				HashMap<String, String> mItem = new HashMap<String, String>();
				mItem.put("id_local", mListReclamacao.get(r).get("id_local"));
				mItem.put("desc_reclamacao",
						mListReclamacao.get(r).get("desc_reclamacao"));
				for (int m = 0; m < mListReclamacaoMidia.size(); m++) {
					if (mListReclamacaoMidia.get(m).get("indr_tipo_midia")
							.equals("I")) {
						mItem.put("imagem", mListReclamacaoMidia.get(m).get(
								"desc_arquivo"));
					} else if (mListReclamacaoMidia.get(m)
							.get("indr_tipo_midia").equals("A")) {
						mItem.put("audio", mListReclamacaoMidia.get(m).get(
								"desc_arquivo"));
					}
				}
				mData.add(mItem);
			}
		} catch (ActiveRecordException e) {
			Log.d("ReclamacaoAdapterExcept", String.valueOf(e.getMessage()));
		} catch (IllegalAccessException e) {
			Log.d("ReclamacaoAdapterExcept", String.valueOf(e.getMessage()));
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null) {
			vi = this.inflater.inflate(R.layout.list_item_reclamacao, null);
		}

		Button mButtonOuvir = (Button) vi
				.findViewById(R.id.list_item_reclamacao_ouvir);

		// A listener is set in both branches on every bind, so a recycled button never keeps
		// another row's audio.
		if (mData.get(position).get("audio") != null) {
			mButtonOuvir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Log.d("ReclamacaoAdapter",
								"Preparando para executar o audio da gravacao");
						// The file name depends only on id_local. For example, id_local 12 gives
						// BASE_FILE_PATH + "/reclamacao_12.mp3", so repeated plays of one
						// reclamacao reuse the same path.
						String fileName = Config.BASE_FILE_PATH
								+ "/reclamacao_"
								+ mData.get(position).get("id_local") + ".mp3";
						File mFileTemp = new File(fileName);
						// An existing file is deleted so that the decoded audio is written fresh
						// on every tap. The following exists check then normally succeeds.
						if (mFileTemp.exists()) {
							mFileTemp.delete();
						}

						if (!mFileTemp.exists()) {
							mFileTemp.createNewFile();
							FileOutputStream fo = new FileOutputStream(
									mFileTemp);
							byte[] decodedString = Base64.decode(mData.get(
									position).get("audio"), 0);
							fo.write(decodedString);
							fo.flush();
							fo.close();
						}

						// MediaPlayer.create returns a player that is already prepared, so start
						// can follow directly. Failures are only logged. The previous player is
						// released first.
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
						}
						mMediaPlayer = MediaPlayer.create(mActivity,
								Uri.parse(fileName));

						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.start();
					} catch (Exception e) {
						Log.d("ReclamacaoAdapterExcept", String.valueOf(e.getMessage()));
					}
				}

			});
		} else {
			// Rows without audio still get a listener, which only shows a message dialog.
			mButtonOuvir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage("Não existe áudio disponível para essa reclamação");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					builder.show();
				}

			});
		}

		ImageView mImagem = (ImageView) vi
				.findViewById(R.id.list_item_reclamacao_img);

		// The photo is decoded from Base64 on every bind. Rows without "imagem" get no bitmap and
		// no click listener, also in a recycled view.
		if (mData.get(position).get("imagem") != null) {
			byte[] decodedString = Base64.decode(
					mData.get(position).get("imagem"), 0);
			Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
			mImagem.setImageBitmap(mBitmap);
			mImagem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("reclamacao_showimage",
							"solicitou visualização da imagem");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mFragment.getActivity());
					View view = mFragment.getActivity().getLayoutInflater()
							.inflate(R.layout.fragment_image_preview, null);
					ImageView img = (ImageView) view
							.findViewById(R.id.fragment_imageview);
					img.setImageDrawable(((ImageView) v).getDrawable());
					builder.setView(view);
					builder.setPositiveButton("Fechar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					builder.setTitle("Reclamação (Foto)");
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		} else {
			mImagem.setImageDrawable(null);
			mImagem.setOnClickListener(null);
		}

		TextView mText = (TextView) vi.findViewById(R.id.list_item_reclamacao_txt);
		mText.setText(mData.get(position).get("desc_reclamacao"));

		// The long-press delete is only registered while the agendamento is not finalizado.
		if (!mActivity.agendamento.isFinalizado()) {
			mText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage("Confirma a exclusão da reclamação?");
					builder.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										// The reclamacao is deleted before its media are searched.
										// The media query takes id_local from mData, not from the
										// deleted row.
										Reclamacao mReclamacao = new Reclamacao(
												mActivity);
										mReclamacao.criteria = new Criteria();
										mReclamacao.criteria
												.addCondition("id_local = "
														+ mData.get(
																position).get(
																"id_local"));
										mReclamacao.findByAttributes();
										mReclamacao.delete();

										ReclamacaoMidia mSearchReclamacaoMidia = new ReclamacaoMidia(
												mActivity);
										mSearchReclamacaoMidia.criteria = new Criteria();
										mSearchReclamacaoMidia.criteria
												.addCondition("astrecl_id_local = "
														+ mData.get(position)
																.get("id_local"));

										ArrayList<HashMap<String, String>> mListReclamacaoMidia = mSearchReclamacaoMidia
												.findAllByAttributes();

										// Each media row is reloaded by its own id_local and
										// deleted one at a time. An exception stops the remaining
										// deletes and skips atualizaGrid.
										for (HashMap<String, String> mItemReclamacaoMidia : mListReclamacaoMidia) {
											ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(
													mActivity);
											mReclamacaoMidia.criteria = new Criteria();
											mReclamacaoMidia.criteria
													.addCondition("id_local = "
															+ mItemReclamacaoMidia
																	.get("id_local"));
											mReclamacaoMidia
													.findByAttributes();
											mReclamacaoMidia.delete();
										}

										mFragment.atualizaGrid();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					builder.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					builder.show();
					// Returning true consumes the long press, so no normal click is delivered
					// after it.
					return true;
				}

			});
		}
		
		return vi;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, not a database id. It changes whenever rows shift.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

}
