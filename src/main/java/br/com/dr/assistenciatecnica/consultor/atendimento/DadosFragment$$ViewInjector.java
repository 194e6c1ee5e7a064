/*
 * Connects DadosFragment's sixteen view fields to the widgets of an inflated layout, and clears
 * them again. inject looks up each id in source through the finder, casts the result to the
 * field's widget type and assigns it. reset sets the same fields back to null. inject has to run
 * after the layout exists and before any of those fields is read.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.R;

import butterknife.ButterKnife;

public class DadosFragment$$ViewInjector {
  /**
   * source is the object searched for the ids; in DadosFragment it is the root view returned by
   * the inflater. findRequiredView fails when an id is absent, and the quoted text names the field
   * in that failure. Each cast throws ClassCastException if the layout holds a different widget
   * type at that id.
   */
  public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.DadosFragment target, Object source) {
    // Reused as scratch for every lookup; only the typed fields keep each result.
    View view;
    view = finder.findRequiredView(source, R.id.dados_cliente_cnpj, "field 'cliente_cnpj'");
    target.cliente_cnpj = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_cliente_email, "field 'cliente_email'");
    target.cliente_email = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_cliente_nome, "field 'cliente_nome'");
    target.cliente_nome = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_cliente_telefone_1, "field 'cliente_telefone_1'");
    target.cliente_telefone_1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_veiculo_chassi, "field 'veiculo_chassi'");
    target.veiculo_chassi = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_veiculo_descricao, "field 'veiculo_descricao'");
    target.veiculo_descricao = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_veiculo_modelo, "field 'veiculo_modelo'");
    target.veiculo_modelo = (TextView) view;
    view = finder.findRequiredView(source, R.id.dados_veiculo_placa, "field 'veiculo_placa'");
    target.veiculo_placa = (TextView) view;
    // From here the order is one Button, one Spinner, then six EditText fields, matching the field
    // types declared in DadosFragment.
    view = finder.findRequiredView(source, R.id.dados_agendamento_botao, "field 'agendamento_botao'");
    target.agendamento_botao = (Button) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_combustivel, "field 'agendamento_combustivel'");
    target.agendamento_combustivel = (Spinner) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_km, "field 'agendamento_km'");
    target.agendamento_km = (EditText) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_observacao, "field 'agendamento_observacao'");
    target.agendamento_observacao = (EditText) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_ddd, "field 'agendamento_ddd'");
    target.agendamento_ddd = (EditText) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_telefone, "field 'agendamento_telefone'");
    target.agendamento_telefone = (EditText) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_email, "field 'agendamento_email'");
    target.agendamento_email = (EditText) view;
    view = finder.findRequiredView(source, R.id.dados_agendamento_campanha, "field 'agendamento_campanha'");
    target.agendamento_campanha = (EditText) view;
  }

  /**
   * Drops every reference bound by inject, so the fragment no longer holds widgets of a discarded
   * layout. Those fields then stay null until inject runs again.
   */
  public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.DadosFragment target) {
    target.cliente_cnpj = null;
    target.cliente_email = null;
    target.cliente_nome = null;
    target.cliente_telefone_1 = null;
    target.veiculo_chassi = null;
    target.veiculo_descricao = null;
    target.veiculo_modelo = null;
    target.veiculo_placa = null;
    target.agendamento_botao = null;
    target.agendamento_combustivel = null;
    target.agendamento_km = null;
    target.agendamento_observacao = null;
    target.agendamento_ddd = null;
    target.agendamento_telefone = null;
    target.agendamento_email = null;
    target.agendamento_campanha = null;
  }
}
