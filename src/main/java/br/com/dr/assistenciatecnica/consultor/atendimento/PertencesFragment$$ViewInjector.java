/*
 * Binds the two buttons and the grid that PertencesFragment uses to its fields. inject looks up
 * each required id in source through the finder and casts the view. reset nulls the same three
 * fields, so the fragment keeps no view after its layout is gone.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import br.com.dr.assistenciatecnica.consultor.R;

import butterknife.ButterKnife;

public class PertencesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PertencesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pertences_btn_adicionar, "field 'btn_adicionar'");
    target.btn_adicionar = (Button) view;
    view = finder.findRequiredView(source, R.id.pertences_btn_avancar, "field 'btn_avancar'");
    target.btn_avancar = (Button) view;
    view = finder.findRequiredView(source, R.id.pertences_list, "field 'list'");
    target.list = (GridView) view;
  }

  /**
   * Mirrors inject field for field. Any field added there must also be nulled here.
   */
  public static void reset(PertencesFragment target) {
    target.btn_adicionar = null;
    target.btn_avancar = null;
    target.list = null;
  }
}
