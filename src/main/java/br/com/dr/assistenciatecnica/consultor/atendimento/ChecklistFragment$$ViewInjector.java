/*
 * Binds a checklist ListView and its advance button into a ChecklistFragment and clears them.
 * inject requires both ids in the source and casts each found view to its field type. reset nulls
 * both fields.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

public class ChecklistFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.ChecklistFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.checklist_list, "field 'list'");
    target.list = (ListView) view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.checklist_btn_avancar, "field 'btn'");
    target.btn = (Button) view;
  }

  public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.ChecklistFragment target) {
    target.list = null;
    target.btn = null;
  }
}
