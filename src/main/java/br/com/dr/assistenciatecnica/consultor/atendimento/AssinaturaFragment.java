/*
 * Shows the signature screen for the appointment held by the hosting AtendimentoActivity. If the
 * appointment is already finalized, the screen becomes read-only: the stored Base64 signature is
 * decoded into an image and the cancel button reads "Fechar". Otherwise the email button opens a
 * dialog that saves the customer's email, and the finish button stores the drawn signature, marks
 * the appointment "F", inserts an AgendamentoFinalizar record and then leaves through the cancel
 * path. Both writes reload the appointment by id and set indr_envia to "S".
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.framework.android.SignatureView;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.framework.utils.MFileUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoFinalizar;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class AssinaturaFragment extends BaseFragment implements View.OnClickListener {
    @InjectView(R.id.fragment_assinatura_assinatura)
    SignatureView assinatura;
    @InjectView(R.id.fragment_assinatura_cancelar)
    Button btn_cancelar;
    @InjectView(R.id.fragment_assinatura_email)
    Button btn_email;
    @InjectView(R.id.fragment_assinatura_finalizar)
    Button btn_finalizar;
    @InjectView(R.id.fragment_assinatura_image)
    ImageView fragment_assinatura_image;

    /**
     * Set from getActivity in onCreateView, so the fragment must be hosted by an
     * AtendimentoActivity or the cast throws ClassCastException.
     */
    public AtendimentoActivity atendimentoActivity;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_assinatura, container, false);
        // Must run before any injected field is touched below.
        ButterKnife.inject(this, mView);
        atendimentoActivity = (AtendimentoActivity) getActivity();
        initialize();

        // Cancel is wired in both modes, and always leaves through onBackPressed.
        btn_cancelar.setOnClickListener(this);

        // In finalized mode the email button stays INVISIBLE and keeps its layout space, while the
        // finish button and signature pad are GONE.
        if (atendimentoActivity.agendamento.isFinalizado()) {
            btn_email.setVisibility(View.INVISIBLE);
            btn_finalizar.setVisibility(View.GONE);
            assinatura.setVisibility(View.GONE);
            // An empty string means no signature was stored; desc_assinatura must not be null
            // here, since equals is called on it.
            if (!atendimentoActivity.agendamento.desc_assinatura.equals("")) {
                fragment_assinatura_image.setVisibility(View.VISIBLE);
                // Flag 0 is Base64.DEFAULT, and it reverses the encoding written by finalizar.
                byte[] img_byte = Base64.decode(atendimentoActivity.agendamento.desc_assinatura, 0);
                fragment_assinatura_image.setImageBitmap(BitmapFactory.decodeByteArray(img_byte, 0, img_byte.length));
            }
            btn_cancelar.setText("Fechar");
        } else {
            // Listeners are attached only when the appointment is not finalized, so the hidden
            // buttons never react.
            btn_email.setOnClickListener(this);
            btn_finalizar.setOnClickListener(this);
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the injected button instances.
        if (v == btn_cancelar) {
            getActivity().onBackPressed();
        } else if (v == btn_email) {
            dialogEmail();
        } else if (v == btn_finalizar) {
            finalizar();
        }
    }

    private void dialogEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertview = getActivity().getLayoutInflater().inflate(R.layout.fragment_assinatura_dialog_email, null);

        final EditText txt = (EditText) alertview.findViewById(R.id.fragment_assinatura_dialog_email_txt);
        // Runs before desc_email is read from the activity's agendamento, which prefills the
        // field.
        atualizaAgendamento();
        txt.setText(((AtendimentoActivity) getActivity()).agendamento.desc_email);

        builder.setView(alertview)
                .setTitle("Confirmação do email do cliente")
                .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Agendamento mAgendamento = new Agendamento(getActivity());
                            mAgendamento.criteria = new Criteria();
                            // Reloads the appointment by id into a fresh instance instead of
                            // editing the activity's object.
                            mAgendamento.criteria.addCondition("id = " + ((AtendimentoActivity) getActivity()).agendamento.id);
                            mAgendamento.findByAttributes();
                            // Updates only when the lookup left a nonzero id_local; otherwise the
                            // typed email is dropped, but atualizaAgendamento still runs.
                            if (mAgendamento.id_local != 0) {
                                mAgendamento.desc_email = txt.getText().toString();
                                mAgendamento.indr_envia = "S";
                                mAgendamento.update();
                            }
                            atualizaAgendamento();
                        } catch (ActiveRecordException e1) {
                            // Errors appear as a toast; the dialog closes anyway, since
                            // AlertDialog buttons dismiss it on click.
                            Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (IllegalAccessException e1) {
                            Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void finalizar() {
        try {
            Agendamento mAgendamento = new Agendamento(getActivity());
            mAgendamento.criteria = new Criteria();
            mAgendamento.criteria.addCondition("id = " + ((AtendimentoActivity) getActivity()).agendamento.id);
            // Unlike dialogEmail, nothing checks id_local here, so update runs on whatever the
            // lookup loaded.
            mAgendamento.findByAttributes();

            mAgendamento.indr_status = "F";
            // The pad's bitmap becomes the Base64 string that onCreateView later decodes to show
            // the signature.
            mAgendamento.desc_assinatura = MFileUtils.encodeTobase64(assinatura.bitmap);
            mAgendamento.indr_envia = "S";
            mAgendamento.dthr_atendimento_finalizado = DateHelper.getCurrentTimestamp();
            mAgendamento.update();

            AgendamentoFinalizar mAgendamentoFinalizar = new AgendamentoFinalizar(getActivity());
            mAgendamentoFinalizar.astagen_id = ((AtendimentoActivity) getActivity()).agendamento.id;
            // A local id is taken from getNextId before insert.
            mAgendamentoFinalizar.id_local = mAgendamentoFinalizar.getNextId();
            mAgendamentoFinalizar.indr_envia = "S";
            mAgendamentoFinalizar.insert();

            atualizaAgendamento();
            // Reuses the cancel path, so the screen closes only after both writes succeed; on an
            // exception it stays open and shows a toast.
            btn_cancelar.performClick();
        } catch (ActiveRecordException ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IllegalAccessException ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
