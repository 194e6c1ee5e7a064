/*
 * Binds the list and the two buttons of a ServicoAdicionalFragment layout to its fields and clears
 * them again. inject fails through findRequiredView when an id is absent, and reset nulls the
 * three fields once the view tree is gone.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import br.com.dr.assistenciatecnica.consultor.R;

import butterknife.ButterKnife;

public class ServicoAdicionalFragment$$ViewInjector {
    /**
     * The lookups follow the order list, buttonAdd, buttonNext. Each result is cast to the field's
     * widget type.
     */
    public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.ServicoAdicionalFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_servico_adicional_list, "field 'list'");
        target.list = (ListView) view;
        view = finder.findRequiredView(source, R.id.fragment_servico_adicional_add, "field 'buttonAdd'");
        target.buttonAdd = (Button) view;
        view = finder.findRequiredView(source, R.id.fragment_servico_adicional_next, "field 'buttonNext'");
        target.buttonNext = (Button) view;
    }

    public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.ServicoAdicionalFragment target) {
        target.list = null;
        target.buttonAdd = null;
        target.buttonNext = null;
    }
}
