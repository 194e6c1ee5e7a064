/*
 * Lists the availability rows of transport schedules that belong to the logged-in user's company,
 * for display in a ListView. The constructor loads every matching TransclienteHorario row once
 * into data. For each visible row, getView then queries that row's Transcliente to show its
 * description next to the available hour and seat count. Load errors are only logged, which leaves
 * data empty and the list blank.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.Transcliente;
import br.com.dr.assistenciatecnica.models.TransclienteHorario;

import java.util.ArrayList;
import java.util.HashMap;

public class TransclienteAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private Activity mActivity;
    private SharedPreferences user;
    public TransclienteAdapter(Activity activity) {
        try {
            mActivity = activity;
            user = activity.getSharedPreferences("usuario", 0);
            TransclienteHorario mTransclienteHorario = new TransclienteHorario(activity);
            mTransclienteHorario.criteria = new Criteria();
            // The company id comes from the "usuario" preferences and falls back to 1 when absent;
            // with astempr_id 7 the condition reads "asttran_id in (select id from
            // ast_transcliente where astempr_id = 7)".
            mTransclienteHorario.criteria.addCondition("asttran_id in (select id from ast_transcliente where astempr_id = " + user.getLong("astempr_id", 1) + ")");
            // Each map is one row, read later by keys such as "asttran_id",
            // "hora_disponibilidade", "vagas_disponiveis" and "id".
            data = mTransclienteHorario.findAllByAttributes();
        } catch (ActiveRecordException e1) {
            Log.d("TransclienteAdapterExce", e1.getMessage());
        } catch (IllegalAccessException e1) {
            Log.d("TransclienteAdapterExce", e1.getMessage());
        }
    }

    /**
     * Reuses convertView when given, but runs a database lookup of the parent Transcliente on
     * every call, including repeated calls for the same position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = mActivity.getLayoutInflater().inflate(R.layout.list_item_transcliente, null);
        }
        HashMap<String, String> map = data.get(position);

        try {
            Transcliente mTransCliente = new Transcliente(mActivity);
            mTransCliente.criteria = new Criteria();
            // Links the row to its parent through the row's asttran_id value.
            mTransCliente.criteria.addCondition("id = " + map.get("asttran_id"));
            mTransCliente.findByAttributes();

            TextView txt_nome = (TextView) vi.findViewById(R.id.list_transcliente_nome);
            TextView txt_vagas = (TextView) vi.findViewById(R.id.list_transcliente_vagas);
            TextView txt_destaque = (TextView) vi.findViewById(R.id.list_transcliente_destaque);

            txt_nome.setText(map.get("hora_disponibilidade") + " - " + mTransCliente.desc_transcliente);
            txt_vagas.setText(map.get("vagas_disponiveis") + " vaga(s) disponivel(s)");
            txt_destaque.setText(map.get("hora_disponibilidade"));

        } catch (ActiveRecordException e1) {
            Log.d("AvariasAdapterException", e1.getMessage());
        } catch (IllegalAccessException e1) {
            Log.d("AvariasAdapterException", e1.getMessage());
        }
        return vi;
    }

    public long getItemId(int position) {
        // Parses the row's "id" column, so a missing or non-numeric value throws
        // NumberFormatException.
        return Long.parseLong(data.get(position).get("id"));
    }

    @Override
    public Object getItem(int position) {
        // Every position yields an empty string, so callers identify rows through getItemId
        // instead.
        return "";
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
