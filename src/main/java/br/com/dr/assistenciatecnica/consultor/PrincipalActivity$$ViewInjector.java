/*
 * Binds the eight view fields of PrincipalActivity to views looked up by resource id, and clears
 * them again. inject asks the finder for each required view in the source, labels it with the
 * field it fills, and casts it to TextView or Button. reset sets the same eight fields back to
 * null.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PrincipalActivity$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which makes ButterKnife fail with the given field
   * description when the id is absent. A layout missing any of these ids stops injection at that
   * view.
   */
  public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.PrincipalActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.principal_cliente_nome, "field 'cliente_nome'");
    target.cliente_nome = (TextView) view;
    view = finder.findRequiredView(source, R.id.principal_veiculo_chassi, "field 'veiculo_chassi'");
    target.veiculo_chassi = (TextView) view;
    view = finder.findRequiredView(source, R.id.principal_veiculo_desc, "field 'veiculo_desc'");
    target.veiculo_desc = (TextView) view;
    view = finder.findRequiredView(source, R.id.principal_veiculo_placa, "field 'veiculo_placa'");
    target.veiculo_placa = (TextView) view;
    view = finder.findRequiredView(source, R.id.resumo_atendimento_botao, "field 'btn'");
    target.btn = (Button) view;
    view = finder.findRequiredView(source, R.id.capturar_atendimento_botao, "field 'btnCapturarAtendimento'");
    target.btnCapturarAtendimento = (Button) view;
    view = finder.findRequiredView(source, R.id.inserir_passante_botao, "field 'btnInserirPassante'");
    target.btnInserirPassante = (Button) view;
    view = finder.findRequiredView(source, R.id.activity_principal_button_finalizados, "field 'btnFinalizados'");
    target.btnFinalizados = (Button) view;
  }

  /**
   * Clears exactly the set of fields that inject fills, so the activity keeps no view references
   * afterwards.
   */
  public static void reset(br.com.dr.assistenciatecnica.consultor.PrincipalActivity target) {
    target.cliente_nome = null;
    target.veiculo_chassi = null;
    target.veiculo_desc = null;
    target.veiculo_placa = null;
    target.btn = null;
    target.btnCapturarAtendimento = null;
    target.btnInserirPassante = null;
    target.btnFinalizados = null;
  }
}
