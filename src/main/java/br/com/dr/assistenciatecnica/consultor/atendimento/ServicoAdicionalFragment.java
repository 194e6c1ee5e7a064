/*
 * Lists the additional services of the host activity's agendamento and opens
 * ServicoAdicionalFormActivity to add a new one or edit a tapped one. onCreateView binds the
 * views, makes this fragment the listener for both buttons and fills the list through
 * atualizaGrid. The next button switches the action bar to assinaturaTab.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.ServicoAdicionalFormActivity;
import br.com.dr.assistenciatecnica.consultor.adapters.ServicoAdicionalAdapter;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class ServicoAdicionalFragment extends BaseFragment implements View.OnClickListener  {
    public AtendimentoActivity atendimentoActivity;

    @InjectView(R.id.fragment_servico_adicional_list) ListView list;
    @InjectView(R.id.fragment_servico_adicional_add) Button buttonAdd;
    @InjectView(R.id.fragment_servico_adicional_next) Button buttonNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_servico_adicional, container, false);
        ButterKnife.inject(this, baseView);

        atendimentoActivity = (AtendimentoActivity) getActivity();

        buttonAdd.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        // Runs before atualizaGrid, which needs list and atendimentoActivity, both set above.
        initialize();

        atualizaGrid();

        return baseView;
    }

    @Override
    public void onClick(View v) {
        if (v == buttonAdd) {
            // Passes 0 as the service id when adding. Taps on a list row pass that row's id
            // instead.
            sendToServicoAdicionalForm(0);
        } else if (v == buttonNext) {
            atendimentoActivity.actionbar.selectTab(atendimentoActivity.assinaturaTab);
        }
    }

    public void atualizaGrid() {
        // A fresh adapter is built on each call. The click handler is attached every time, with no
        // check on whether agendamento is finalized.
        list.setAdapter(new ServicoAdicionalAdapter(atendimentoActivity,this));
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id comes from the adapter as a long. Going through its decimal string,
                // parseInt turns 3 into 3 but throws NumberFormatException for any value outside
                // the int range.
                sendToServicoAdicionalForm(Integer.parseInt(Long.toString(id)));
            }
        });
    }


    private void sendToServicoAdicionalForm(int servicoAdicionalId) {
        // Looks the host activity up again, shadowing the field. The form receives the
        // agendamento's id_local together with the service id.
        AtendimentoActivity atendimentoActivity = (AtendimentoActivity) getActivity();
        ServicoAdicionalFormActivity.start(atendimentoActivity, atendimentoActivity.agendamento.id_local, servicoAdicionalId);
    }

}
