/*
 * Binds the three views that NegociacaoFragment uses to its fields, and clears them again. inject
 * looks up each required id in source through the finder and casts the view to the field's type.
 * reset nulls the same three fields, so a fragment whose layout is gone keeps no reference to it.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.R;

import butterknife.ButterKnife;

public class NegociacaoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NegociacaoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.negociacao_inicio_pacotes, "field 'list_inicio_pacotes'");
    target.list_inicio_pacotes = (ListView) view;
    view = finder.findRequiredView(source, R.id.fragment_negociacao_total, "field 'txt_total'");
    target.txt_total = (TextView) view;
    view = finder.findRequiredView(source, R.id.fragment_negociacao_btn_avancar, "field 'btn_avancar'");
    target.btn_avancar = (Button) view;
  }

  /**
   * Mirrors inject field for field. A field added there must also be nulled here.
   */
  public static void reset(NegociacaoFragment target) {
    target.list_inicio_pacotes = null;
    target.txt_total = null;
    target.btn_avancar = null;
  }
}
