/*
 * Binds the two list views of the transport screen: inject looks each one up by id in source and
 * assigns it to the target's field, and findRequiredView fails if a view is absent.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class TransclienteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TransclienteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.transcliente_list_horarios, "field 'list'");
    target.list = (ListView) view;
    view = finder.findRequiredView(source, R.id.transcliente_list_clientes, "field 'listClientes'");
    target.listClientes = (ListView) view;
  }

  /**
   * Clears both view fields that inject set.
   */
  public static void reset(TransclienteActivity target) {
    target.list = null;
    target.listClientes = null;
  }
}
