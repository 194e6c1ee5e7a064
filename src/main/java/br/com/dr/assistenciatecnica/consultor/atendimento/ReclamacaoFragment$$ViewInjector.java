/*
 * Binds the three views of a ReclamacaoFragment layout to its fields and clears them again. inject
 * must run on a view tree that holds all three ids, and reset after those views go out of use.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import br.com.dr.assistenciatecnica.consultor.R;

import butterknife.ButterKnife;

public class ReclamacaoFragment$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, which fails on a missing id and names the quoted
     * field in its message. Each result is then cast to the field's widget type.
     */
    public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.ReclamacaoFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.reclamacao_btn_registrar, "field 'btn_registrar'");
        target.btn_registrar = (Button) view;
        view = finder.findRequiredView(source, R.id.fragment_reclamacao_list, "field 'list'");
        target.list = (ListView) view;
        view = finder.findRequiredView(source, R.id.reclamacao_btn_avancar, "field 'btn_avancar'");
        target.btn_avancar = (Button) view;
    }

    /**
     * Nulls the same three fields inject assigned, so the fragment keeps no references to a
     * destroyed view tree.
     */
    public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.ReclamacaoFragment target) {
        target.btn_registrar = null;
        target.list = null;
        target.btn_avancar = null;
    }
}
