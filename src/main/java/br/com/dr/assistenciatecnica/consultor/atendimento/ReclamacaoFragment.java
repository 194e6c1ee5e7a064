/*
 * Lists the Reclamacao records of the host activity's agendamento, adds new ones with an optional
 * photo and audio clip, deletes them on long press, and moves on to the next tab. onCreateView
 * binds the views, wires the buttons and fills the list through atualizaGrid. The register button
 * opens a dialog with a live camera preview, a text field and a record button. The captured photo
 * and audio are held as Base64 strings in the static imgTemp and audioTemp. The dialog's Registrar
 * handler saves one Reclamacao row plus one ReclamacaoMidia row per captured medium, and
 * dismissing the dialog frees the camera and recorder and reloads the list.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.ReclamacaoAdapter;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.framework.android.CameraPreview;
import br.com.dr.assistenciatecnica.framework.utils.CameraUtil;
import br.com.dr.assistenciatecnica.framework.utils.MFileUtils;
import br.com.dr.assistenciatecnica.models.Reclamacao;
import br.com.dr.assistenciatecnica.models.ReclamacaoMidia;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ReclamacaoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set once in onCreateView. atualizaGrid and the avancar branch of onClick read agendamento
     * through it, so both depend on onCreateView having run.
     */
    public AtendimentoActivity atendimentoActivity;

    /**
     * These three fields are filled by ReclamacaoFragment$$ViewInjector during ButterKnife.inject.
     * They are not private, so that class can assign them directly.
     */
    @InjectView(R.id.reclamacao_btn_avancar) Button btn_avancar;

    @InjectView(R.id.fragment_reclamacao_list) ListView list;

    @InjectView(R.id.reclamacao_btn_registrar) Button btn_registrar;

    /**
     * Static, so the value is shared by every instance of this fragment. The dialog's Registrar
     * and Cancelar handlers read it to refuse closing while a recording is running.
     */
    public static boolean isRecording=false;
    /**
     * Holds the captured photo as Base64, or null when none was taken. Both imgTemp and audioTemp
     * are cleared when a dialog opens and again when it is dismissed.
     */
    public static String imgTemp;
    public static String audioTemp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_reclamacao, container, false);
        ButterKnife.inject(this, baseView);

        atendimentoActivity = (AtendimentoActivity) getActivity();

        // For a finalized agendamento, the register button gets no listener and is hidden.
        // INVISIBLE keeps its layout space. atualizaGrid applies the same check to skip the delete
        // handler.
        if (!atendimentoActivity.agendamento.isFinalizado()) {
            btn_registrar.setOnClickListener(this);
        } else {
            btn_registrar.setVisibility(View.INVISIBLE);
        }

        btn_avancar.setOnClickListener(this);

        // Runs after the views are bound and the listeners set. atualizaGrid comes last because it
        // needs both list and atendimentoActivity.
        initialize();

        atualizaGrid();

        return baseView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so the clicked view is told apart by identity.
        if (v == btn_registrar) {
            // Drops any leftover media so each new dialog starts with no photo or audio.
            imgTemp=null;
            audioTemp=null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // If CameraUtil.get returns null, a notice is shown and no dialog opens, so the rest
            // of this branch always has a camera.
            final Camera mCamera = CameraUtil.get();
            if (mCamera == null) {
                ReclamacaoFragment.this.notify("Reclamação", "Nenhuma câmera traseira disponível.");
                return;
            }
            CameraPreview mPreview = new CameraPreview(getActivity().getBaseContext(), mCamera);


            View viewDialog = inflater.inflate(R.layout.fragment_reclamacao_dialog, null);


            final FrameLayout mFrame = (FrameLayout) viewDialog.findViewById(R.id.reclamacao_dialog_frame);
            mFrame.addView(mPreview);

            final ImageView img = (ImageView) viewDialog.findViewById(R.id.reclamacao_dialog_image);
            final EditText txt = (EditText) viewDialog.findViewById(R.id.reclamacao_dialog_reclamacao);
            final Button mButtonGravar = (Button) viewDialog.findViewById(R.id.reclamacao_dialog_btn_gravar);


            // One recorder per dialog, reused by every start/stop press inside it and released when
            // the dialog closes.
            final MediaRecorder mRecorder = new MediaRecorder();
            // Tapping the preview frame takes a picture. The callback is passed as the JPEG
            // callback, the third argument of takePicture. It decodes the bytes, releases the
            // camera, swaps the preview for the still image and stores the Base64 form in imgTemp.
            mFrame.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCamera.takePicture(null, null,
                        new Camera.PictureCallback(){
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                camera.release();
                                mFrame.setVisibility(View.GONE);
                                img.setImageBitmap(bitmap);
                                img.setVisibility(View.VISIBLE);
                                imgTemp= MFileUtils.encodeTobase64(bitmap);
                            }
                        }
                    );
                }
            });
            // isRecording toggles this button between starting and stopping. The start branch
            // configures the recorder, and the stop branch reads the written file back into
            // audioTemp.
            mButtonGravar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isRecording) {
                        try {
                            // stop throws a RuntimeException when no valid audio was captured, for
                            // example on a stop right after start. reset then returns the recorder
                            // to its idle state so it can be configured again.
                            mRecorder.stop();
                            mButtonGravar.setText("Gravado com sucesso!");
                            // This path must match the one passed to setOutputFile in the start
                            // branch.
                            File audio = new File(getActivity().getFilesDir().getPath()+"temp.mp4");
                            audioTemp = Base64.encodeToString(MFileUtils.fileToBytea(audio),Base64.DEFAULT);
                        } catch(RuntimeException ex) {
                            mRecorder.reset();
                            Toast.makeText(getActivity(),"Nenhum áudio foi salvo.", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ReclamacaoFragment.this.notify("Falha na gravação", ex.getMessage());
                        }
                        // The success label stays, so a second press does not record over the audio.
                        if (audioTemp == null) {
                            mButtonGravar.setText("Aperte para iniciar a gravação");
                        }
                        // Cleared on success and on failure alike, so Registrar and Cancelar are
                        // unblocked either way.
                        isRecording=false;
                    } else {
                        try {
                            // The label text doubles as the "audio already saved" state. Once a
                            // stop succeeds, further presses only show a notice, so each dialog
                            // keeps at most one clip.
                            if(mButtonGravar.getText().toString().equals("Gravado com sucesso!")) {
                                ReclamacaoFragment.this.notify("Gravação registrada com sucesso","Para gravar um novo audio aperte em Cancelar e inicie um novo registro de reclamação");
                            } else {
                                // MediaRecorder requires this order: source, output format,
                                // encoder, output file, then prepare and start. Calling them out
                                // of order throws IllegalStateException.
                                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                mRecorder.setOutputFile(getActivity().getFilesDir().getPath()+"temp.mp4");
                                mRecorder.prepare();
                                mRecorder.start();
                                isRecording=true;
                                mButtonGravar.setText("Gravando... Aperte quando finalizar.");
                            }
                        } catch (IOException ex) {
                            ReclamacaoFragment.this.notify("Erro na gravação da reclamação",ex.getMessage());
                        }
                    }
                }
            });

            // Neither the back key nor a touch outside closes the dialog. It closes only through
            // dismiss in the Registrar and Cancelar handlers below.
            builder.setCancelable(false);
            builder.setView(viewDialog);
            // These empty listeners only make the buttons appear. The real handlers replace them
            // in onShow, which keeps AlertDialog from dismissing automatically when validation
            // fails.
            builder.setPositiveButton("Registrar",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setTitle("Registro de Reclamação");
            // The dialog is built here so the onShow and onDismiss listeners can capture it by
            // name.
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton returns the button views only once the dialog is shown, which is
                    // why the handlers are attached here.
                    Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    buttonPositive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                if(isRecording) {
                                    Toast.makeText(getActivity(),"Finalize a gravação antes de registrar a reclamação",Toast.LENGTH_LONG).show();
                                } else {
                                    AtendimentoActivity mActivity = (AtendimentoActivity) getActivity();
                                    // Saves when any one of text, photo or audio is present. For
                                    // example, empty text plus a photo gives the description
                                    // "RECLAMACAO" and a single media row of type "I".
                                    if((txt.getText().toString() != null && !txt.getText().toString().isEmpty()) || imgTemp != null || audioTemp != null) {
                                        String text_reclamacao = "RECLAMACAO";
                                        if(!txt.getText().toString().isEmpty()) {
                                            text_reclamacao = txt.getText().toString();
                                        }
                                        Reclamacao mReclamacao = new Reclamacao(mActivity);
                                        mReclamacao.astagen_id = mActivity.agendamento.id;
                                        mReclamacao.desc_reclamacao = text_reclamacao;
                                        // id_local is assigned before insert. The media rows store
                                        // this same value in astrecl_id_local to point back at the
                                        // record.
                                        mReclamacao.id_local = mReclamacao.getNextId();
                                        mReclamacao.indr_envia = "S";
                                        // Media rows are written only when the Reclamacao insert
                                        // returns true. The dialog is dismissed either way.
                                        if(mReclamacao.insert()) {
                                            if(imgTemp != null) {
                                                ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(mActivity);
                                                mReclamacaoMidia.id_local = mReclamacaoMidia.getNextId();
                                                mReclamacaoMidia.astrecl_id_local = mReclamacao.id_local;
                                                mReclamacaoMidia.desc_arquivo = imgTemp;
                                                // Photo rows are marked "I" and audio rows "A". The
                                                // media type is the only field that tells the two
                                                // kinds apart.
                                                mReclamacaoMidia.indr_tipo_midia = "I";
                                                mReclamacaoMidia.indr_envia = "S";
                                                mReclamacaoMidia.insert();
                                            }
                                            if(audioTemp != null) {
                                                ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(mActivity);
                                                mReclamacaoMidia.id_local = mReclamacaoMidia.getNextId();
                                                mReclamacaoMidia.astrecl_id_local = mReclamacao.id_local;
                                                mReclamacaoMidia.desc_arquivo = audioTemp;
                                                mReclamacaoMidia.indr_tipo_midia = "A";
                                                mReclamacaoMidia.indr_envia = "S";
                                                mReclamacaoMidia.insert();
                                            }
                                        }
                                        // Dismissing runs the dismiss listener, which clears the
                                        // media strings and reloads the list so the new record
                                        // appears.
                                        dialog.dismiss();
                                    } else {
                                        ReclamacaoFragment.this.notify("Nenhum dado informado", "É necessário entrar com alguma informação da reclamacao");
                                    }
                                }
                            } catch(IllegalAccessException ex) {
                                ReclamacaoFragment.this.notify("Exception",ex.getMessage());
                            } catch(ActiveRecordException ex) {
                                ReclamacaoFragment.this.notify("Exception",ex.getMessage());
                            }
                        }
                    });

                    Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    buttonNegative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The same recording guard as Registrar. Otherwise the camera is
                            // released, the media strings are cleared and the dialog closes.
                            if(isRecording) {
                                Toast.makeText(getActivity(),"Finalize a gravação antes de cancelar o registro da reclamação",Toast.LENGTH_LONG).show();
                            } else {
                                mCamera.release();
                                imgTemp=null;
                                audioTemp=null;
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            // Runs on every close, since both button handlers end in dismiss. It frees this
            // dialog's camera and recorder, clears both media strings and rebuilds the list.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    mCamera.release();
                    mRecorder.release();
                    imgTemp=null;
                    audioTemp=null;
                    atualizaGrid();
                }
            });
            dialog.show();
        } else if (v == btn_avancar) {
            if (atendimentoActivity.agendamento.isFinalizado()) {
                atendimentoActivity.actionbar.selectTab(atendimentoActivity.servicoAdicionalTab);
            } else {
                atendimentoActivity.actionbar.selectTab(atendimentoActivity.assinaturaTab);
            }
        }
    }
    /**
     * Builds a fresh adapter on every call, so saved or deleted rows show up. The long-press
     * delete handler is attached only while agendamento is not finalized.
     */
    public void atualizaGrid() {
        list.setAdapter(new ReclamacaoAdapter((AtendimentoActivity) getActivity(),this));
        if (!atendimentoActivity.agendamento.isFinalizado()) {
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Each row is a HashMap<String, String>. Its "id_local" value is the key used
                    // by both deletes below.
                    final HashMap<String, String> mMapReclamacao = (HashMap<String, String>) list.getAdapter().getItem(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Confirma a exclusão da reclamação?");
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Reclamacao mReclamacao = new Reclamacao(getActivity());
                                mReclamacao.criteria = new Criteria();
                                // Deletes the record first, then looks up its media by
                                // astrecl_id_local and deletes each by its own id_local. For
                                // example, row id_local 5 gives the condition "astrecl_id_local =
                                // 5".
                                mReclamacao.criteria.addCondition("id_local = " + mMapReclamacao.get("id_local"));
                                mReclamacao.findByAttributes();
                                mReclamacao.delete();

                                ReclamacaoMidia mSearchReclamacaoMidia = new ReclamacaoMidia(getActivity());
                                mSearchReclamacaoMidia.criteria = new Criteria();
                                mSearchReclamacaoMidia.criteria.addCondition("astrecl_id_local = "+mMapReclamacao.get("id_local"));
                                ArrayList<HashMap<String, String>> mListReclamacaoMidia = mSearchReclamacaoMidia.findAllByAttributes();
                                for(HashMap<String, String> mItemReclamacaoMidia : mListReclamacaoMidia) {
                                    ReclamacaoMidia mReclamacaoMidia = new ReclamacaoMidia(getActivity());
                                    mReclamacaoMidia.criteria = new Criteria();
                                    mReclamacaoMidia.criteria.addCondition("id_local = "+mItemReclamacaoMidia.get("id_local"));
                                    mReclamacaoMidia.findByAttributes();
                                    mReclamacaoMidia.delete();
                                }
                                atualizaGrid();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }
}
