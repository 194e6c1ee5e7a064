/*
 * An Android screen to create or edit a ServicoAdicional that belongs to an Agendamento, and to
 * attach camera photos to it as MidiaAdicional rows. start passes both ids as intent extras.
 * onCreate binds the views and then calls loadData, which either links a new record to the
 * Agendamento or fills the fields from a saved one, and then fills the photo grid. Salvar checks
 * the fields, turns the currency entry into a decimal string, inserts or updates the record, goes
 * back and broadcasts a refresh. The photo dialog keeps its camera in a field so that onDestroy
 * can release it.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.adapters.MidiaAdicionalAdapter;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseActivity;
import br.com.dr.assistenciatecnica.framework.android.CameraPreview;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.framework.utils.CameraUtil;
import br.com.dr.assistenciatecnica.framework.utils.MFileUtils;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.MidiaAdicional;
import br.com.dr.assistenciatecnica.models.ServicoAdicional;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.torvotia.currencyedittext.CurrencyEditText;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class ServicoAdicionalFormActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ServAdFormActivity";

	// CONSTANTES
	// -
	private static final String EXTRA_AGENDAMENTO_ID = "EXTRA_AGENDAMENTO_ID";
	private static final String EXTRA_SERVICO_ADICIONAL_ID = "EXTRA_SERVICO_ADICIONAL_ID";

	// INJECTED
	// -
	@InjectView(R.id.activity_servico_adicional_form_button_salvar)
	Button buttonSalvar;

	@InjectView(R.id.activity_servico_adicional_form_button_voltar)
	Button buttonVoltar;

	@InjectView(R.id.activity_servico_adicional_form_button_add_image)
	Button buttonAddImage;

	@InjectView(R.id.activity_servico_adicional_form_desc_servico)
	TextView textViewDescServico;

	@InjectView(R.id.activity_servico_adicional_form_valr_servico)
	CurrencyEditText textViewValrServico;

	@InjectView(R.id.activity_servico_adicional_form_desc_observacao)
	TextView textViewDescObservacao;

	@InjectView(R.id.activity_servico_adicional_form_image_list)
	GridView gridViewImageList;

	@InjectView(R.id.activity_servico_adicional_form_galeria)
	LinearLayout linearLayoutGaleria;

	// PROPERTIES
	// -
	public Agendamento agendamento;

	public ServicoAdicional servicoAdicional;

	public ProgressDialog dialog;

	/**
	 * Holds the base64 text of the last captured photo. Null means no photo has been taken yet. It
	 * is cleared each time the dialog opens and again before a photo is inserted.
	 */
	public String imgTemp = null;

	/**
	 * The camera of the last photo dialog; released at destroy too, for a dialog still open then.
	 */
	private Camera cam;

	/**
	 * Passing 0 as servicoAdicionalId makes loadData treat the form as a new record.
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	public static void start(Context context, int agendamentoId, int servicoAdicionalId) {
		Intent intent = new Intent(context, ServicoAdicionalFormActivity.class);

		intent.putExtra(EXTRA_AGENDAMENTO_ID, agendamentoId);
		intent.putExtra(EXTRA_SERVICO_ADICIONAL_ID, servicoAdicionalId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Agendamento - Formulário de Serviço Adicional");
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_servico_adicional_form);
		// Injection must come after setContentView so that the ids can be found, and before
		// loadData, which writes text into the injected fields.
		ButterKnife.inject(this);

		// The field is set to pt-BR and BRL before loadData puts a saved value into it.
		textViewValrServico.setLocale(new Locale("pt", "BR"));
		textViewValrServico.setCurrency(Currency.getInstance("BRL"));

		loadData();
		buttonSalvar.setOnClickListener(this);
		buttonVoltar.setOnClickListener(this);
		buttonAddImage.setOnClickListener(this);

		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Covers a photo dialog that is still open when the activity is destroyed.
		if (cam != null) {
			cam.release();
		}
		super.onDestroy();
	}

	/**
	 * A missing extra reads as 0. A failed lookup is only logged and leaves the models as they
	 * were built, and loadImages runs in every case.
	 */
	private void loadData() {

		int servicoAdicionalId = getIntent().getIntExtra(EXTRA_SERVICO_ADICIONAL_ID, 0);
		int agendamentoId = getIntent().getIntExtra(EXTRA_AGENDAMENTO_ID, 0);

		agendamento = new Agendamento(getApplicationContext());
		servicoAdicional = new ServicoAdicional(getApplicationContext());

		try {

			agendamento.findByPk(agendamentoId);

			// For a new record, both the local id and the server id of the Agendamento are copied,
			// so the record can be linked by either one.
			if (servicoAdicionalId == 0) {
				servicoAdicional.astagen_id_local = agendamento.id_local;
				servicoAdicional.astagen_id = agendamento.id;

			} else {
				servicoAdicional.findByPk(servicoAdicionalId);

				textViewDescServico.setText(servicoAdicional.desc_servico);
				textViewValrServico.setText(servicoAdicional.valr_servico);
				textViewDescObservacao.setText(servicoAdicional.desc_observacao);

				// The gallery is shown only when an existing record is being edited.
				linearLayoutGaleria.setVisibility(View.VISIBLE);
			}

		} catch (ActiveRecordException e) {
			Log.d(TAG, e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.getMessage());
		}

		loadImages();
	}

	/**
	 * A new adapter is built on each call. The insert and delete paths rely on this to refresh the
	 * grid.
	 */
	public void loadImages() {
		gridViewImageList.setAdapter(new MidiaAdicionalAdapter(this));
		gridViewImageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				confirmExclusion(position);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The buttons are matched by identity against the injected fields.
		if (v == buttonSalvar) {
			if (salvar()) {
				// Runs only after a successful save. On failure, salvar has already shown the
				// reason and the form stays open.
				onBackPressed();

				// Envia broadcast pra atualizar a lista de agendamentos da tela de atendimentos.
				Intent broadcast = new Intent();
				broadcast.setAction(AtendimentoActivity.BROADCAST_UPDATE_AGENDAMENTOS);
				sendBroadcast(broadcast);
			}

		} else if (v == buttonVoltar) {
			onBackPressed();

		} else if (v == buttonAddImage) {
			openAddImageDialog();

		}
	}

	/**
	 * Returns true only when the insert or update finished without an exception. The two checks
	 * stop the save on an empty description or on a raw value of zero or less.
	 */
	private boolean salvar() {
		boolean salvo = false;

		if (textViewDescServico.getText().toString().equals("")) {
			notify("Serviço Adicional", "A descrição do serviço é obrigatória.");

		} else if (textViewValrServico.getRawValue() <= 0) {
			notify("Serviço Adicional", "O valor do serviço deve ser informado.");

		} else {

			servicoAdicional.desc_servico = textViewDescServico.getText().toString();

			// Valor manipulado na aplicação deve ser salvo sem pontos, mas no banco sim.
			String valr = StringUtils.lpad(Long.toString(textViewValrServico.getRawValue()), 3, "0");
			// The last two digits become the decimals. A raw value of 1234 gives "12.34". A raw
			// value of 5 is padded with zeros to "005" and gives "0.05", so there is always at
			// least one digit before the point.
			valr = valr.substring(0, valr.length() - 2) + "." + valr.substring(valr.length() - 2, valr.length());
			servicoAdicional.valr_servico = valr;

			servicoAdicional.desc_observacao = textViewDescObservacao.getText().toString();

			// Sempre envia o registro ao salvar
			servicoAdicional.indr_envia = "S";

			try {

				// Existe id salva UPDATE
				if (servicoAdicional.id_local > 0) {
					servicoAdicional.update();

					// Não existe id salva INSERT
				} else {
					// A new record gets the next local id, status "P" and the current timestamp
					// before it is inserted.
					servicoAdicional.id_local = servicoAdicional.getNextId();
					servicoAdicional.indr_status = "P";
					servicoAdicional.data_insercao = DateHelper.getCurrentTimestamp();
					servicoAdicional.insert();
				}

				salvo = true;

			} catch (ActiveRecordException e) {
				notify("Serviço Adicional", e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d(TAG, e.getMessage());
			}

		}

		return salvo;
	}

	private void openAddImageDialog() {
		// Clears any photo left over from an earlier dialog, so that Registrar cannot save a stale
		// image.
		imgTemp = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View viewDialog = inflater.inflate(R.layout.activity_servico_adicional_form_dialog, null);
		// The camera stays open while the dialog is up. It is released after a capture, on
		// Registrar without a photo, on Cancelar, on dismissal and when the form is destroyed.
		// Pictures are requested at 640x480 where the camera supports it; null when there is no
		// back camera.
		final Camera cam = CameraUtil.get();
		// Stored in the field as well, so that onDestroy can release it. Each new dialog replaces
		// the earlier reference.
		this.cam = cam;
		if (cam == null) {
			notify("Serviço Adicional", "Nenhuma câmera traseira disponível.");
			return;
		}
		final CameraPreview mPreview = new CameraPreview(getBaseContext(), cam);
		final FrameLayout mFrame = (FrameLayout) viewDialog.findViewById(R.id.activity_servico_adicional_form_dialog_frame);
		mFrame.addView(mPreview);
		final ImageView img = (ImageView) viewDialog.findViewById(R.id.activity_servico_adicional_form_dialog_image);

		// Tapping the preview takes the picture.
		mFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the JPEG callback is given. On capture, the camera is released, the preview
				// gives way to the still image, and the base64 text is kept for Registrar.
				cam.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						camera.release();
						mFrame.setVisibility(LinearLayout.GONE);
						img.setImageBitmap(bitmap);
						img.setVisibility(LinearLayout.VISIBLE);
						imgTemp = MFileUtils.encodeTobase64(bitmap);
					}
				});
			}
		});

		builder.setView(viewDialog);
		builder.setPositiveButton("Registrar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// With no photo, the camera is released and a message is shown. Its OK button
					// opens a new dialog, which acquires the camera again.
					if (imgTemp == null) {
						cam.release();
						AlertDialog.Builder builder = new AlertDialog.Builder(ServicoAdicionalFormActivity.this);
						builder.setMessage("Nenhuma foto registrada. Aperte no centro da câmera para capturar uma fotografia.");
						builder.setTitle("Serviço Adicional");

						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								openAddImageDialog();
							}
						});

						builder.show();
					} else {
						// Links the photo to the ServicoAdicional by both its local id and its
						// server id. It is stored as base64 text with type "I".
						MidiaAdicional midiaAdicional = new MidiaAdicional(getApplicationContext());
						midiaAdicional.id_local = midiaAdicional.getNextId();
						midiaAdicional.desc_midia = imgTemp;
						midiaAdicional.astsead_id_local = servicoAdicional.id_local;
						midiaAdicional.astsead_id = servicoAdicional.id;
						midiaAdicional.tipo_midia = "I";
						midiaAdicional.data_insercao = DateHelper.getCurrentTimestamp();
						// imgTemp is cleared before the insert, so a failed insert also drops the
						// captured photo.
						imgTemp = null;
						midiaAdicional.insert();
						// Reloads the grid so that the new photo appears.
						loadImages();
					}
				} catch (ActiveRecordException e) {
					Toast.makeText(ServicoAdicionalFormActivity.this, "Não foi possível salvar a imagem.", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
					Toast.makeText(ServicoAdicionalFormActivity.this, "Não foi possível salvar a imagem.", Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cam.release();
			}
		});
		builder.setTitle("Adicionar Foto");

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cam.release();
			}
		});

		final AlertDialog dialog = builder.create();

		// The dialog's current attributes are copied and given full width and height. They are
		// applied after show() to make the dialog fill the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Each adapter item is a map of string columns. Its "id_local" entry is used to find and
	 * delete the matching MidiaAdicional row.
	 */
	public void confirmExclusion(int position) {
		final HashMap<String, String> mMapMidiaAdicional = (HashMap<String, String>) gridViewImageList.getAdapter().getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Confirma a exclusão da foto?");

		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					MidiaAdicional mMidiaAdicional = new MidiaAdicional(getApplicationContext());
					mMidiaAdicional.criteria = new Criteria();
					// The row is looked up by the id_local from the adapter item.
					mMidiaAdicional.criteria.addCondition("id_local = " + mMapMidiaAdicional.get("id_local"));
					mMidiaAdicional.findByAttributes();
					mMidiaAdicional.delete();
					// The grid refreshes only after a successful delete. Any exception is printed
					// and the grid is left as it was.
					loadImages();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// "Não" only closes the dialog.
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}

}
