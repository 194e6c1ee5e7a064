/*
 * Keeps the list of belongings (pertences) recorded for the hosting AtendimentoActivity's
 * agendamento, shown in a grid. The user can add one with a back-camera photo, delete one with a
 * long press, or move on to avariasTab. The add dialog shows a camera preview and takes a single
 * photo on a tap, which it keeps as Base64 in imgTemp. On Aceitar it inserts an
 * AgendamentoPertence row and a PertenceMidia row linked by id_local. Deleting removes both rows
 * and rebuilds the grid. When the agendamento is finalized, the add button is hidden and no
 * long-press handler is installed.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.PertenceAdapter;
import br.com.dr.assistenciatecnica.consultor.adapters.PertencesSpinnerAdapter;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.framework.android.CameraPreview;
import br.com.dr.assistenciatecnica.framework.utils.CameraUtil;
import br.com.dr.assistenciatecnica.models.AgendamentoPertence;
import br.com.dr.assistenciatecnica.models.Pertence;
import br.com.dr.assistenciatecnica.models.PertenceMidia;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;

public class PertencesFragment extends BaseFragment implements View.OnClickListener {
	@InjectView(R.id.pertences_btn_adicionar) Button btn_adicionar;
	@InjectView(R.id.pertences_btn_avancar) Button btn_avancar;
	
	/**
	 * Set in onCreateView. atualizaGrid reads it, so atualizaGrid must not run before
	 * onCreateView.
	 */
	public AtendimentoActivity atendimentoActivity;	
	/**
	 * Base64 text of the photo taken in the open dialog; null until a picture is taken there.
	 */
	public String imgTemp = null;

	@InjectView(R.id.pertences_list) GridView list;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pertences, container, false);
		
		ButterKnife.inject(this, rootView);
		
		atendimentoActivity = (AtendimentoActivity) getActivity();
		
		// A finalized agendamento gets an invisible add button with no listener. The advance
		// button still works.
		if(atendimentoActivity.agendamento.isFinalizado()) {
			btn_adicionar.setVisibility(View.INVISIBLE);			
		} else {
			btn_adicionar.setOnClickListener(this);
		}
		btn_avancar.setOnClickListener(this);
		
		initialize();
		
		atualizaGrid();
		
		return rootView;
	}
	
	/**
	 * One listener serves both buttons, and it tells them apart by view identity.
	 */
	public void onClick(View v) {
		if(v == btn_adicionar) {
			// Reset so that Aceitar can't save a photo taken in an earlier dialog.
			imgTemp = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			 
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			
			// Obter instância da câmera padrão
			// A camera is opened per dialog. It is null when there is no back camera, and opening
			// throws if the camera is in use.
			final Camera cam = CameraUtil.get();
			if (cam == null) {
				notify("Atenção!", "Nenhuma câmera traseira disponível.");
				return;
			}
			
			// Criar a visualização da câmera e obter o frame layout
			final CameraPreview mPreview = new CameraPreview(getActivity().getBaseContext(), cam);
			View viewDialog = inflater.inflate(R.layout.fragment_pertences_dialog, null);
			
			final FrameLayout mFrame = (FrameLayout) viewDialog.findViewById(R.id.pertences_dialog_frame);
			// The preview fills the frame, and a tap on the frame takes the photo.
			mFrame.addView(mPreview);
			
			final ImageView img = (ImageView) viewDialog.findViewById(R.id.pertences_dialog_image);
			final Spinner spinner = (Spinner) viewDialog.findViewById(R.id.pertences_dialog_spinner_pertence);
			final TextView textViewDescObservacao = (TextView) viewDialog.findViewById(R.id.fragment_pertences_observacao);

			try {
				Pertence mPertence = new Pertence(getActivity());
				Criteria criteria = new Criteria();
				// The spinner lists the Pertence records of the user's astempr_id. If loading
				// fails, the dialog still opens, the spinner stays empty, and Aceitar then reports
				// that no belonging is selected.
				criteria.addCondition("astempr_id = " + usuarioPrefs.get("astempr_id"));
				mPertence.criteria = criteria;
				
				PertencesSpinnerAdapter adapterSpinner = new PertencesSpinnerAdapter(
					getActivity(), android.R.layout.simple_spinner_item, mPertence.findAllByAttributes()
				);
				spinner.setAdapter(adapterSpinner);
			} catch (ActiveRecordException e) {
				notify("ActiveRecordException", e.getMessage());						
			} catch (IllegalAccessException e) {
				notify("ActiveRecordException", e.getMessage());						
			}
			
			mFrame.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					cam.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							// The bitmap is only for display. The raw image bytes themselves are
							// what is Base64-encoded and saved.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							
							String base = Base64.encodeToString(data, Base64.DEFAULT);
							
							// Released once the photo is in hand. Hiding the frame also stops a
							// second tap from calling takePicture again.
							camera.release();
							mFrame.setVisibility(View.GONE);
							img.setImageBitmap(bitmap);
							img.setVisibility(View.VISIBLE);
							
							imgTemp = base;
						}
					});					
				}
			});
			
			builder.setView(viewDialog);
			builder.setPositiveButton("Aceitar", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The photo is checked before the selection. Any button closes the dialog, so
					// a failed check means reopening it and taking a new photo.
					if(imgTemp == null) {
						PertencesFragment.this.notify("Atenção!", "É necessário uma foto do pertence para registrar.");
					} else if(spinner.getSelectedItem() == null) {
						Toast.makeText(getActivity(), "É necessário selecionar um pertence para registrar.", Toast.LENGTH_LONG).show();
					} else {
						if (!imgTemp.isEmpty()) {
							// The selected spinner item is a string map, and its "id" entry
							// becomes astpert_id. The observation text is passed as typed, even
							// when empty.
							adicionaPertence(Long.parseLong(((HashMap<String, String>) spinner.getSelectedItem()).get("id")), imgTemp, textViewDescObservacao.getText().toString());
						}
					}
				}
			});

			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			builder.setTitle("Adicionar Pertence");

			AlertDialog dialog = builder.create();
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every way of closing the dialog, so the camera is freed even when no
					// photo was taken.
					cam.release();
				}
			});
			
			dialog.show();
		} else if(v == btn_avancar) {
			AtendimentoActivity activity = (AtendimentoActivity) getActivity();
			// Moves the visit on by selecting the activity's avariasTab.
			activity.actionbar.selectTab(activity.avariasTab);
		}
	}
	
    /**
     * Adiciona um novo pertence
     * 
     * @param idPertence
     * @param img
     */
    public void adicionaPertence(Long idPertence, String img, String descObservacao) {
    	try {
    		Log.d("PertencesFragment", "AdicionaPertence()");
    		
    		AtendimentoActivity activity = (AtendimentoActivity) getActivity();
    		
			AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence(activity);
			mAgendamentoPertence.astagen_id = activity.agendamento.id;
			mAgendamentoPertence.astpert_id = idPertence;
			mAgendamentoPertence.indr_envia = "S";
			mAgendamentoPertence.desc_observacao = descObservacao;
			// id_local is taken before the insert because the PertenceMidia row below refers to
			// it.
			mAgendamentoPertence.id_local = mAgendamentoPertence.getNextId();
			
			// The photo row is written only if the belonging row was inserted. The result of the
			// photo insert is not checked.
			if (mAgendamentoPertence.insert()) {
				PertenceMidia mPertenceMidia = new PertenceMidia(activity);
				mPertenceMidia.astagen_id = mAgendamentoPertence.astagen_id;
				mPertenceMidia.id_local = mPertenceMidia.getNextId();
				mPertenceMidia.desc_foto = img;
				// astagen_id together with astpert_id_local is the pair that the delete handler
				// matches on.
				mPertenceMidia.astpert_id_local = mAgendamentoPertence.id_local;
				mPertenceMidia.indr_envia = "S";				
				mPertenceMidia.insert();
			}
			
			// Only a hint to the runtime to collect, for example the large Base64 photo string.
			System.gc();
			
			// Rebuilt even when the insert fails, so the grid always matches storage.
			atualizaGrid();
		} catch (ActiveRecordException e) {
			notify("ActiveRecordException", e.getMessage());
		} catch (IllegalAccessException e) {
			notify("ActiveRecordException", e.getMessage());
		}    	
    }
	
    /**
     * Atualiza a lista de pertences
     */
    public void atualizaGrid() {
    	AtendimentoActivity activity = (AtendimentoActivity) getActivity();
    	
    	// The adapter receives this fragment along with the agendamento id.
    	PertenceAdapter adapter = new PertenceAdapter(activity, activity.agendamento.id, this);
    	
    	list.setAdapter(adapter);
    	
		// Unlike onCreateView, this test reads the atendimentoActivity field rather than
		// getActivity().
		if(!atendimentoActivity.agendamento.isFinalizado()) {
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    		@Override
	    		public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long itemId) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					 
					builder.setMessage("Confirma a exclusão do pertence?");
		
					builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The row is read by position when Sim is pressed, from the
								// adapter current at that moment.
								HashMap<String, String> item = (HashMap<String, String>) PertencesFragment.this.list.getAdapter().getItem(position);
								
								AgendamentoPertence mAgendamentoPertence = new AgendamentoPertence(getActivity());
								mAgendamentoPertence.criteria = new Criteria();
								mAgendamentoPertence.criteria.addCondition("id_local = " + item.get("id_local"));
								mAgendamentoPertence.findByAttributes();
								
								// Deletes the PertenceMidia row with it, by the pair that the grid reads.
								PertenceMidia mPertenceMidia = new PertenceMidia(getActivity());
								mPertenceMidia.criteria = new Criteria();
								// The media rows are deleted before the belonging row, while its
								// id_local is still at hand.
								mPertenceMidia.criteria.compare("astagen_id", mAgendamentoPertence.astagen_id);
								mPertenceMidia.criteria.compare("astpert_id_local", mAgendamentoPertence.id_local);
								mPertenceMidia.delete();
								mAgendamentoPertence.delete();
								
								PertencesFragment.this.atualizaGrid();
							} catch (Exception e) {
								// Any failure is only printed, and the grid is then not rebuilt.
								e.printStackTrace();
							}
						}
					});
		
					builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		
					builder.show();
		    		
		    		// Returning true consumes the long press, so no item click follows it. No
		    		// guard flag is needed here, unlike in NegociacaoFragment.
		    		return true;
		    	}
			});
		}
	}
}
