/*
 * Shows the appointment's checklist and moves on to the negotiation step. onCreateView inflates
 * the layout, binds the list and button, runs initialize and fills the list with a new
 * ChecklistAdapter built from the hosting AtendimentoActivity. Its only click listener is on the
 * button, and that click selects the activity's negotiation tab.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.ChecklistAdapter;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class ChecklistFragment extends BaseFragment implements View.OnClickListener {
  @InjectView(R.id.checklist_list) ListView list;
  @InjectView(R.id.checklist_btn_avancar) Button btn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_checklist, container, false);
    ButterKnife.inject(this, view);
    initialize();

    // Fills the list only after the views are bound, since list is null before inject.
    atualizaGrid();
    btn.setOnClickListener(this);

    return view;
  }

  /**
   * A new adapter reloads the checklist from the activity on every call.
   */
  public void atualizaGrid() {
    list.setAdapter(new ChecklistAdapter((AtendimentoActivity) getActivity()));
  }

  @Override
  public void onClick(View view) {
    AtendimentoActivity activity = (AtendimentoActivity) getActivity();
    activity.actionbar.selectTab(activity.negociacaoTab);
  }
}
