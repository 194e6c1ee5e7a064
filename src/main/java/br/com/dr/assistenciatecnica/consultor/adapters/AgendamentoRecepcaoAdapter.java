/*
 * Reuses AgendamentoAdapter's row layout and getView but lets the caller supply the query: the
 * constructor runs the given Criteria unchanged and stores the matching rows in data.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.util.Log;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.Agendamento;

public class AgendamentoRecepcaoAdapter extends AgendamentoAdapter {
    public static final String TAG = "AgendamentoRecAdpt";

    /**
     * The parent's no-argument constructor runs implicitly, so activity and inflater are set here;
     * if the query throws, data keeps its empty initial list.
     */
    public AgendamentoRecepcaoAdapter(PrincipalActivity activity, Criteria criteria) {
        Log.d(TAG, "Iniciando AgendamentoRecepcaoAdapter");

        this.activity = activity;

        Agendamento model = new Agendamento(activity);
        model.criteria = criteria;

        try {
            data = model.findAllByAttributes();
        } catch (ActiveRecordException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(TAG, e.getMessage());
        }

        inflater = activity.getLayoutInflater();

        if (data != null) {
            Log.d(TAG, "Encontrados " + data.size() + " agendamentos");
        }
    }
}
