/*
 * Shows the client, vehicle and scheduling data of one Agendamento and saves the editable
 * scheduling fields back to it. setAgendamento must be called before the view is created, because
 * onCreateView, onClick and onDetach read the record without a null check. onCreateView binds the
 * widgets with ButterKnife, fills them from the record, and locks most inputs when the status is
 * "F". onClick validates the phone, copies the form into the record, saves it and switches
 * AtendimentoActivity to its pertencesTab. onDetach checks the km and phone of records that are
 * not finalized and recreates the activity when either check fails.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.models.Agendamento;

import butterknife.ButterKnife;
import butterknife.InjectView;

/**
 * Implements OnClickListener so that onClick can serve agendamento_botao, which is registered in
 * onCreateView.
 */
public class DadosFragment extends BaseFragment implements View.OnClickListener {

  // Dados do Cliente
  @InjectView (R.id.dados_cliente_cnpj)
  TextView cliente_cnpj;
  @InjectView (R.id.dados_cliente_email)
  TextView cliente_email;
  @InjectView (R.id.dados_cliente_nome)
  TextView cliente_nome;
  @InjectView (R.id.dados_cliente_telefone_1)
  TextView cliente_telefone_1;

  // Dados do Atendimento
  @InjectView (R.id.dados_veiculo_chassi)
  TextView veiculo_chassi;
  @InjectView (R.id.dados_veiculo_descricao)
  TextView veiculo_descricao;
  @InjectView (R.id.dados_veiculo_modelo)
  TextView veiculo_modelo;
  @InjectView (R.id.dados_veiculo_placa)
  TextView veiculo_placa;

  @InjectView (R.id.dados_agendamento_botao)
  Button agendamento_botao;

  @InjectView (R.id.dados_agendamento_combustivel)
  Spinner agendamento_combustivel;

  @InjectView (R.id.dados_agendamento_km)
  EditText agendamento_km;

  @InjectView (R.id.dados_agendamento_observacao)
  EditText agendamento_observacao;

  @InjectView (R.id.dados_agendamento_ddd)
  EditText agendamento_ddd;

  @InjectView (R.id.dados_agendamento_telefone)
  EditText agendamento_telefone;

  @InjectView (R.id.dados_agendamento_email)
  EditText agendamento_email;

  @InjectView (R.id.dados_agendamento_campanha)
  EditText agendamento_campanha;

  /**
   * The record shown and edited here, set from outside through setAgendamento.
   */
  private Agendamento agendamento;

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate (R.layout.fragment_dados, container, false);

    try {
      // Must run before any widget field is touched, because the fields stay null until injection
      // assigns them.
      ButterKnife.inject (this, view);

      // Cleared first so that a CGC of 0 shows a blank field instead of "0"; for example, a value
      // of 123 is shown as "123".
      cliente_cnpj.setText ("");

      if (agendamento.getEntidade ().getNumrCgc () != 0) {
        cliente_cnpj.setText (String.valueOf (agendamento.getEntidade ().getNumrCgc ()));
      }

      cliente_email.setText (agendamento.getEntidade ().getNomeEmail ());
      cliente_nome.setText (agendamento.getEntidade ().getNomeRazaoSocial ());
      cliente_telefone_1.setText (String.valueOf (agendamento.getEntidade ().getFoneContato ()));

    } catch (ActiveRecordException e) {
      Log.d ("DadosFragmentException", e.getMessage ());

    } catch (IllegalAccessException e) {
      Log.d ("DadosFragmentException", e.getMessage ());

    } catch (Exception e) {
      Log.d ("DadosFragmentException", String.valueOf (e.getMessage ()));
    }

    // Vehicle data has its own try block, so an error in the client data does not keep the vehicle
    // fields from being filled. These fields are set only when a vehicle exists.
    try {
      if (agendamento.getVeiculo () != null) {
        veiculo_chassi.setText (agendamento.getVeiculo ().codg_chassis);
        veiculo_descricao.setText (agendamento.getVeiculo ().desc_veiculo);
        veiculo_placa.setText (agendamento.getVeiculo ().numr_licenca);

        // Stays empty unless both the model and its desc_modelo are non-null.
        veiculo_modelo.setText ("");

        if ((agendamento.getVeiculo ().getModelo () != null) && (agendamento.getVeiculo ().getModelo ().desc_modelo != null))
          veiculo_modelo.setText (String.valueOf (agendamento.getVeiculo ().getModelo ().desc_modelo));
      }

    } catch (ActiveRecordException e) {
      Log.d ("DadosFragmentException", e.getMessage ());

    } catch (IllegalAccessException e) {
      Log.d ("DadosFragmentException", e.getMessage ());
    }

    agendamento_botao.setOnClickListener (this);

    agendamento_km.setText (agendamento.desc_km);
    agendamento_observacao.setText (agendamento.desc_observacao);
    agendamento_ddd.setText (agendamento.desc_ddd);
    agendamento_telefone.setText (agendamento.desc_telefone);
    agendamento_email.setText (agendamento.getDescEmail ());
    agendamento_campanha.setText (agendamento.desc_campanha);


    // Maps the stored fuel level to a spinner position: "Reserva" is 0, "1/4" is 1, "1/2" is 2 and
    // "Cheio" is 3. A null or any other value leaves the spinner at its current selection. onClick
    // saves getSelectedItem().toString(), so these positions have to match the spinner's entries
    // for a saved "1/2" to reselect position 2.
    String nivel_combustivel = agendamento.getDescCombustivel ();

    if (nivel_combustivel != null) {
      if (nivel_combustivel.equals ("Reserva")) {
        this.agendamento_combustivel.setSelection (0);

      } else if (nivel_combustivel.equals ("1/4")) {
        this.agendamento_combustivel.setSelection (1);

      } else if (nivel_combustivel.equals ("1/2")) {
        this.agendamento_combustivel.setSelection (2);

      } else if (nivel_combustivel.equals ("Cheio")) {
        this.agendamento_combustivel.setSelection (3);
      }
    }

    // Status "F" locks the editable fields. The campaign field and the button stay active, and
    // onClick then only moves to the next tab without saving; before that, onClick saves the
    // campaign with the other fields.
    if (agendamento.indr_status.equals ("F")) {
      // TYPE_NULL stops the keyboard from opening, and setEnabled(false) blocks editing; both are
      // set on each locked EditText.
      this.agendamento_km.setInputType (InputType.TYPE_NULL);
      this.agendamento_km.setEnabled (false);
      this.agendamento_ddd.setInputType (InputType.TYPE_NULL);
      this.agendamento_ddd.setEnabled (false);
      this.agendamento_telefone.setInputType (InputType.TYPE_NULL);
      this.agendamento_telefone.setEnabled (false);
      this.agendamento_email.setInputType (InputType.TYPE_NULL);
      this.agendamento_email.setEnabled (false);
      this.agendamento_observacao.setInputType (InputType.TYPE_NULL);
      this.agendamento_observacao.setEnabled (false);
      this.agendamento_combustivel.setEnabled (false);
    }

    initialize ();
    return view;
  }

  @Override
  public void onAttach (Activity activity)
  {
    super.onAttach (activity);
  }

  @Override
  public void onDetach ()
  {
    // When the record is not finalized, the km must be non-empty and must not be exactly "0" or
    // "00". Each failure shows its own message and recreates the host activity.
    super.onDetach ();

    if (agendamento.isFinalizado ()) {
      return;
    }

    if (this.agendamento_km.getText ().toString ().isEmpty ()) {
      Toast.makeText (getActivity (), "É necessário informar a KM do veículo", Toast.LENGTH_LONG).show ();
      getActivity ().recreate ();
    }
    else if (this.agendamento_km.getText ().toString ().equals ("0") || this.agendamento_km.getText ().toString ().equals ("00")) {
      Toast.makeText (getActivity (), "A KM do veículo deve ser maior que zero", Toast.LENGTH_LONG).show ();
      getActivity ().recreate ();
    }
    else {
      // A failing phone check has already shown its message inside validaTelefone, so only the
      // recreate is needed here.
      if (!this.validaTelefone ()) {
        getActivity ().recreate ();
      }
    }
  }

  public void setAgendamento (Agendamento agendamento)
  {
    this.agendamento = agendamento;
  }

  @Override
  public void onClick (View view)
  {
    try {

      // For status "F" the save is skipped and only the tab changes. Otherwise an invalid phone
      // returns early, so nothing is saved and the tab stays.
      if (! agendamento.indr_status.equals ("F")) {
        if (!this.validaTelefone ()) {
          return;
        }

        agendamento.desc_km = this.agendamento_km.getText ().toString ();
        agendamento.desc_observacao = this.agendamento_observacao.getText ().toString ();
        agendamento.desc_combustivel = this.agendamento_combustivel.getSelectedItem ().toString ();
        // Sets indr_envia to "S" on each save made from this form.
        agendamento.indr_envia = "S";
        agendamento.desc_ddd = this.agendamento_ddd.getText ().toString ();
        agendamento.desc_telefone = this.agendamento_telefone.getText ().toString ();
        agendamento.desc_email = this.agendamento_email.getText ().toString ();
        agendamento.desc_campanha = this.agendamento_campanha.getText ().toString ();
        // If update throws either exception, notify shows the message and the tab switch below is
        // skipped.
        agendamento.update ();
      }

      // The host activity must be an AtendimentoActivity, or this cast throws.
      AtendimentoActivity activity = (AtendimentoActivity) getActivity ();
      activity.actionbar.selectTab (activity.pertencesTab);

    } catch (ActiveRecordException e) {
      notify ("Erro", e.getMessage ());
    } catch (IllegalAccessException e) {
      notify ("Erro", e.getMessage ());
    }
  }

  /**
   * Returns true when the DDD is blank, without checking the phone at all. Otherwise the DDD must
   * have 2 characters, and the phone must be non-empty with 8 or 9 characters. Only the first rule
   * that fails shows its message. For example, DDD "11" with phone "12345678" passes, while DDD
   * "011" fails with the DDD message. Lengths count characters, not digits.
   */
  public boolean validaTelefone ()
  {
    boolean saida    = true;
    String  mensagem = "";
    boolean erro     = false;

    if (!this.agendamento_ddd.getText ().toString ().isEmpty ()) {
      if (this.agendamento_ddd.getText ().toString ().length () != 2) {
        mensagem = "O DDD deve ter 2 dígitos";
        erro     = true;
      }
      else if (this.agendamento_telefone.getText ().toString ().isEmpty ()) {
        mensagem = "O telefone deve ser informado";
        erro     = true;
      }
      else if (this.agendamento_telefone.getText ().toString ().length () != 8 &&
               this.agendamento_telefone.getText ().length () != 9) {
        mensagem = "Telefone inválido. Verifique!";
        erro     = true;
      }
    }

    if (erro) {
      Toast.makeText (getActivity (), mensagem, Toast.LENGTH_LONG).show ();
      saida = false;
    }

    return saida;
  }
}
