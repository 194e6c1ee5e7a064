/*
 * Lets the user mark damage points on a picture of the vehicle, photograph each damage with the
 * back camera, and save the point and the photo as records of the current appointment. Touching
 * the car image opens a camera dialog. Accepting it passes the stored touch point to
 * registraAvaria, which saves the damage and its base64 photo and then calls atualizaGrid.
 * atualizaGrid rebuilds the grid adapter and draws one numbered mark per stored row. Touching a
 * mark opens a viewer that finds the matching row by the mark's position and can pass that row to
 * confirmExclusion. When the appointment is finalized, no new capture, delete button or long-click
 * removal is offered.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.AvariasAdapter;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.framework.android.CameraPreview;
import br.com.dr.assistenciatecnica.framework.android.OnClickDeleteAvariaListener;
import br.com.dr.assistenciatecnica.framework.utils.CameraUtil;
import br.com.dr.assistenciatecnica.framework.utils.MFileUtils;
import br.com.dr.assistenciatecnica.models.Avaria;
import br.com.dr.assistenciatecnica.models.AvariaMidia;
import br.com.dr.assistenciatecnica.models.ParametroEmpresa;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

public class AvariasFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Mark icons now on rl, in adapter order. Its size plus one gives the number of the next
	 * label.
	 */
	public ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	private Paint myPaint = new Paint();

	public View v;

	/**
	 * Base64 of the photo taken in the open capture dialog. It stays null until the picture
	 * callback runs, and each new capture touch resets it.
	 */
	public String imgTemp;
	private byte[] img;

	@InjectView(R.id.fragment_avarias_button_next)
	Button btn_avancar;

	public AtendimentoActivity atendimentoActivity;

	@InjectView(R.id.avarias_imagem_carro)
	ImageView imageCarro;

	private Bitmap bmp;

	@InjectView(R.id.avarias_list)
	GridView list;

	@InjectView(R.id.fragment_avarias_rl)
	RelativeLayout rl;
	
	/**
	 * Touch point that the next accepted photo is attached to. onTouch sets it only while it is
	 * null, and closing the dialog clears it.
	 */
	public float[] lastCoords;

	private Canvas tempCanvas;
	private Bitmap bmpMark;
	private Canvas canvas;
	/**
	 * Static, so shared by every instance. It is true while a capture dialog is open.
	 */
	public static boolean modalShown = false;
	
	/**
	 * Set by a mark's touch handler so that the car image's handler skips the touch that follows.
	 */
	public boolean markTouched;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_avarias, container,
				false);
		// Must run before initialize and the listener calls below, because the bound fields are
		// null until it does.
		ButterKnife.inject(this, view);

		atendimentoActivity = (AtendimentoActivity) getActivity();

		initialize();
		btn_avancar.setOnClickListener(this);
		imageCarro.setOnTouchListener(this);

		// The company parameter row for the appointment's company holds the car picture as base64.
		// If that field is null, the layout's own image stays.
		try {
			ParametroEmpresa parametro = new ParametroEmpresa(atendimentoActivity);
			parametro.astempr_id = atendimentoActivity.agendamento.astempr_id;
			parametro.findByAttributes();
	
			if (parametro.desc_foto_veiculo != null) {
				img = Base64.decode(parametro.desc_foto_veiculo, Base64.DEFAULT);
				bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
				imageCarro.setImageBitmap(bmp);				
			}
			
		} catch (ActiveRecordException e) {
			notify("ActiveRecordException", e.getMessage());
		} catch (IllegalAccessException e) {
			notify("IllegalAccessException", e.getMessage());
		}

		// Runs last so that the stored marks are drawn over the car image once rl and list are
		// bound.
		atualizaGrid();
		return view;
	}

	/**
	 * The icon is 50×50 with margins of x−25 and y−25, so it is centred on the point. The point
	 * (100, 200), for example, puts its corner at (75, 175). The 25×25 label sits at x−11, y−14
	 * and shows the next number with two digits, so the third mark reads "03".
	 */
	public void addMark(int x, int y) {
		ImageView iv = new ImageView(getActivity().getApplicationContext());
		iv.setBackground(getResources().getDrawable(R.drawable.ic_error_black_48dp));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(50,
				50);
		layoutParams.setMargins(x - 25, y - 25, 0, 0);
		iv.setLayoutParams(layoutParams);
		
		TextView tv = new TextView(getActivity().getApplicationContext());
		int size = this.imageViewList.size() + 1;
		tv.setText(String.format("%02d", size));
		tv.setTextSize(20);
		tv.setTextColor(Color.WHITE);
		tv.setTextAppearance(getActivity().getApplicationContext(), R.style.bold);
		RelativeLayout.LayoutParams layoutParamsTv = new RelativeLayout.LayoutParams(25, 25);
		layoutParamsTv.setMargins(x - 11, y - 14, 0, 0);
		tv.setLayoutParams(layoutParamsTv);
		// The icon holds its label, so that atualizaGrid removes both.
		iv.setTag(tv);
		
		// Returns false, so the touch is not consumed, and sets markTouched for the car image's
		// handler.
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				openImageModal(v);
				markTouched = true;
				Log.d("coordinates_mark", "mark touch x: " + event.getX() + " y: " + event.getY());
				return false;
			}
		});

		rl.addView(iv);
		rl.addView(tv);
		this.imageViewList.add(iv);
	}

	/**
	 * Viewer for one mark. "Fechar" only closes it, and "Excluir" is added only while the
	 * appointment is not finalized.
	 */
	public void openImageModal(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View viewDialog = inflater.inflate(R.layout.fragment_avarias_dialog, null);
		FrameLayout mFrame = (FrameLayout)viewDialog.findViewById(R.id.avarias_dialog_frame);
		ImageView img = (ImageView) viewDialog.findViewById(R.id.avarias_dialog_image);

		// Finds the first adapter row whose stored point, minus 25, equals the icon's position.
		// The photo shown is the first child of the adapter's view for that row, which the grid
		// may not be showing.
		int size = list.getAdapter().getCount();
		for (int i = 0; i < size; i++) {
			Object item = list.getAdapter().getItem(i);
			Integer x = Integer.parseInt((String)((HashMap)item).get("numr_x")) - 25;
			Integer y = Integer.parseInt((String)((HashMap)item).get("numr_y")) - 25;
			if (v.getX() == x && v.getY() == y) {			
				ViewGroup viewGroup = (ViewGroup)list.getAdapter().getView(i, null, list);
				ImageView imageView = (ImageView)viewGroup.getChildAt(0);
				img.setImageDrawable(imageView.getDrawable());
				img.setVisibility(View.VISIBLE);
				mFrame.setVisibility(View.GONE);
				break;
			}
		}

		builder.setView(viewDialog);

		builder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		if (!atendimentoActivity.agendamento.isFinalizado()) {
			builder.setNegativeButton("Excluir", new OnClickDeleteAvariaListener(v) {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Log.d("avaria_delete_visualize", "delete avaria x: " + v.getX()+ " y: "+ v.getY());
					int size = list.getAdapter().getCount();
					// Uses the same position match as the viewer and asks to delete the first row
					// that matches.
					for (int i = 0; i < size; i++) {
						Object item = list.getAdapter().getItem(i);
						Integer x = Integer.parseInt((String) ((HashMap) item).get("numr_x")) - 25;
						Integer y = Integer.parseInt((String) ((HashMap) item).get("numr_y")) - 25;
						if (v.getX() == x && v.getY() == y) {
							confirmExclusion(i);
							break;
						}
					}
				}
			});
		}

		builder.setTitle("Visualizar Avaria");

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// Advances to the checklist tab.
		if (v == btn_avancar) {
			AtendimentoActivity activity = (AtendimentoActivity) getActivity();
			activity.actionbar.selectTab(activity.checklistTab);
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		Log.d("AvariasFragment", "touch");
		
		// Consumes the flag left by a mark touch and ignores this touch.
		if (markTouched) {
			markTouched = false;
			return false;
		}
		if (atendimentoActivity.agendamento.isFinalizado()) {
			Toast
			.makeText(
					atendimentoActivity,
					"O agendamento já foi finalizado. Não é possível realizar alterações.",
					Toast.LENGTH_LONG).show();
			return false;
		}

		// Cleared so that a photo from an earlier dialog cannot be saved for this new point.
		imgTemp = null;
		this.v = v;

		Log.d("coordinates_mark", "bitmap touch x: " + event.getX() + " y: " + event.getY());
		// While a dialog is open, further touches do nothing and return false.
		if (!AvariasFragment.modalShown) {
			if (this.lastCoords == null) {
				this.lastCoords = new float[] { event.getX(), event.getY() };
			}

			AvariasFragment.modalShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// A camera is opened for each dialog. The cancel and dismiss listeners both release
			// it.
			// Null when there is no back camera.
			final Camera cam = CameraUtil.get();
			// Resets the flag and the point so that a later touch can try again.
			if (cam == null) {
				AvariasFragment.modalShown = false;
				lastCoords = null;
				notify("Avarias", "Nenhuma câmera traseira disponível.");
				return false;
			}
			final CameraPreview mPreview = new CameraPreview(getActivity().getBaseContext(),	cam);

			View viewDialog = inflater.inflate(R.layout.fragment_avarias_dialog,null);
			final FrameLayout mFrame = (FrameLayout) viewDialog.findViewById(R.id.avarias_dialog_frame);
			mFrame.addView(mPreview);
			final ImageView img = (ImageView) viewDialog.findViewById(R.id.avarias_dialog_image);

			// Tapping the preview takes a picture. The callback decodes the JPEG bytes, releases
			// the camera, swaps the preview for the photo and stores the photo as base64 in
			// imgTemp.
			mFrame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cam.takePicture(null, null, new Camera.PictureCallback() {
						public void onPictureTaken(byte[] data, Camera camera) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
							camera.release();
							mFrame.setVisibility(View.GONE);
							img.setImageBitmap(bitmap);
							img.setVisibility(View.VISIBLE);
							imgTemp = MFileUtils.encodeTobase64(bitmap);
						}
					});
				}
			});

			builder.setView(viewDialog);

			// The damage is saved only once a photo exists. Either way lastCoords is cleared, so
			// the next touch records a new point. A touch at (120.7, 88.3) is saved as (120, 88).
			builder.setPositiveButton("Aceitar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (imgTemp == null) {
						AvariasFragment.this.notify("Avarias",
								"Nenhuma fotografia da avaria foi registrada. "
										+ "Tire uma fotografia antes de registrar a avaria.");
					} else {
						Log.d("coordinates_mark", "bitmap touch x: "+ lastCoords[0] + " y: " + lastCoords[1]);
						registraAvaria(lastCoords[0], lastCoords[1]);
						
					}
					lastCoords = null;
				}
			});

			builder.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});

			builder.setTitle("Fotografar avaria");
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					AvariasFragment.modalShown = false;
					cam.release();
				}
			});
			
			AlertDialog dialog = builder.create();
			
			// Runs whenever the dialog closes, from either button or by cancel. It frees the flag,
			// the point and the camera so that the next touch can open a new dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface arg0) {
					AvariasFragment.modalShown = false;
					lastCoords = null;
					cam.release();
				}
			});
			
			dialog.show();
		}
		return false;
	}

	/**
	 * Inserts an Avaria with the truncated point, the appointment id, the next local id and the
	 * send flag "S". Only if that insert succeeds does it insert an AvariaMidia holding imgTemp
	 * and linked to the damage through astavar_id_local. It then redraws the marks, and record
	 * errors are shown through notify.
	 */
	public void registraAvaria(float x, float y) {
		try {
			Avaria mAvaria = new Avaria(getActivity());
			mAvaria.numr_x = floatToInt(x);
			mAvaria.numr_y = floatToInt(y);
			mAvaria.astagen_id = ((AtendimentoActivity) getActivity()).agendamento.id;
			int id_local = mAvaria.getNextId();
			mAvaria.id_local = id_local;
			mAvaria.indr_envia = "S";
			if (mAvaria.insert()) {
				AvariaMidia mAvariaMidia = new AvariaMidia(getActivity());
				mAvariaMidia.indr_envia = "S";
				mAvariaMidia.astavar_id_local = id_local;
				mAvariaMidia.desc_midia = imgTemp;
				// The media row takes the next id and uses the same value as its local id.
				mAvariaMidia.id = mAvariaMidia.getNextId();
				mAvariaMidia.id_local = (int) mAvariaMidia.id;
				mAvariaMidia.insert();
			}

			atualizaGrid();

		} catch (ActiveRecordException e) {
			notify("ActiveRecordException", e.getMessage());
		} catch (IllegalAccessException e) {
			notify("IllegalAccessException", e.getMessage());
		}

	}

	/**
	 * Truncates by cutting the decimal text at the point. 120.7 becomes "120.7" and then 120, and
	 * −3.5 becomes −3.
	 */
	private int floatToInt(float f) {
		String str = String.valueOf(f);
		int pos = str.indexOf(".");

		return Integer.parseInt(str.substring(0, pos));
	}

	/**
	 * Reloads the rows into a new adapter and removes the old mark icons with their labels. It then
	 * adds one mark per row in adapter order, which also sets the mark numbering.
	 */
	public void atualizaGrid() {
		// A new adapter reloads the rows on every call.
		list.setAdapter(new AvariasAdapter(
				(AtendimentoActivity) getActivity()));

		// Removes each old label, held as the icon's tag, and then its icon, so no stale mark
		// stays drawn.
		while (imageViewList.size() > 0) {
			rl.removeView((View) imageViewList.get(0).getTag());
			rl.removeView(imageViewList.get(0));
			imageViewList.remove(0);
		}

		int size = list.getAdapter().getCount();
		for (int i = 0; i < size; i++) {
			Object item = list.getAdapter().getItem(i);
			String x = (String)((HashMap)item).get("numr_x");
			String y = (String)((HashMap)item).get("numr_y");
			Log.d("coordinates loaded", "X: " + x + " Y: " + y);

			// The stored coordinates are strings and are parsed before drawing.
			addMark(Integer.parseInt(x), Integer.parseInt(y));
		}

		// A long press on a row asks to delete it, but only while the appointment is not
		// finalized.
		if (!atendimentoActivity.agendamento.isFinalizado()) {
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					confirmExclusion(i);
					return false;
				}
			});
		}
	}

	/**
	 * Reads row i from the current adapter before the dialog is shown. "Sim" deletes the Avaria
	 * with that id_local and its media, then redraws. Any exception is only printed.
	 */
	public void confirmExclusion(final int i) {
		final HashMap<String, String> mMapAvaria = (HashMap<String, String>) list.getAdapter().getItem(i);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage("Confirma a exclusão da avaria?");

		builder.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Avaria mAvaria = new Avaria(getActivity());
					mAvaria.criteria = new Criteria();
					mAvaria.criteria.addCondition("id_local = " + mMapAvaria.get("id_local"));
					mAvaria.findByAttributes();
					mAvaria.delete();
					// Its photos go with it, or the next damage, taking the same id_local, shows them.
					AvariaMidia mAvariaMidia = new AvariaMidia(getActivity());
					mAvariaMidia.criteria = new Criteria();
					mAvariaMidia.criteria.compare("astavar_id_local", mMapAvaria.get("id_local"));
					mAvariaMidia.delete();
					atualizaGrid();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("Não",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}
}
