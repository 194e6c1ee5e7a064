/*
 * Builds the seat list for one schedule slot, identified by asttrho_id. Passengers already booked
 * for that slot come first, then placeholder rows fill the list up to the qtde_cliente capacity of
 * the slot's parent Transcliente. getView tells the two kinds apart by id_local, showing "Ocupado"
 * for a booked passenger and "Livre" with a booking prompt for a placeholder. getItemId returns
 * id_local, so a placeholder row yields 0.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.models.TransclientePassageiro;

import java.util.ArrayList;
import java.util.HashMap;

public class TransclienteClienteAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private Activity mActivity;
    public TransclienteClienteAdapter(Activity activity, long asttrho_id) {
        try {
            mActivity = activity;
            TransclientePassageiro mTransclientePassageiro = new TransclientePassageiro(activity);
            mTransclientePassageiro.criteria = new Criteria();
            mTransclientePassageiro.criteria.addCondition("asttrho_id = " + asttrho_id);
            data = mTransclientePassageiro.findAllByAttributes();

            // The id must be set before the getter chain, which resolves the schedule slot from it
            // and then its Transcliente to read the capacity.
            mTransclientePassageiro.asttrho_id = asttrho_id;
            int qtde_cliente = mTransclientePassageiro.getTransclienteHorario().getTranscliente().qtde_cliente;

            // Fill the remaining seats with placeholder rows marked as free
            if (qtde_cliente > data.size()) {
                // For example, a capacity of 4 with 1 passenger gives 3 placeholders and 4 rows in
                // all; when capacity is at or below the passenger count, nothing is added.
                int total_vagas_vazias = qtde_cliente - data.size();

                // One map instance is added for every placeholder, so all free rows share it and a
                // change to it shows in each of them.
                HashMap<String, String> mVaga = new HashMap<String, String>();
                mVaga.put("id_local", "0");

                for (int i = 1; i <= total_vagas_vazias; i++) {
                    data.add(mVaga);
                }
            }
        } catch (ActiveRecordException e1) {
            Log.d("TransclienteAdapterExce", e1.getMessage());
        } catch (IllegalAccessException e1) {
            Log.d("TransclienteAdapterExce", e1.getMessage());
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = mActivity.getLayoutInflater().inflate(R.layout.list_item_transcliente, null);
        }
        HashMap<String, String> map = data.get(position);

        TextView txt_nome = (TextView) vi.findViewById(R.id.list_transcliente_nome);
        TextView txt_vagas = (TextView) vi.findViewById(R.id.list_transcliente_vagas);
        TextView txt_destaque = (TextView) vi.findViewById(R.id.list_transcliente_destaque);
        // Placeholder rows carry "0"; any other id_local is treated as a booked passenger.
        if (!map.get("id_local").equals("0")) {

            txt_nome.setText(map.get("desc_passageiro"));
            txt_vagas.setText("");
            txt_destaque.setText("Ocupado");
        } else {
            txt_nome.setText("Clique aqui para agendar um cliente");
            txt_vagas.setText("");
            txt_destaque.setText("Livre");
        }

        return vi;
    }

    public long getItemId(int position) {
        // Read by the same key as getView: free-seat placeholder rows carry id_local "0"
        String value = data.get(position).get("id_local");
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map itself; all placeholder positions return the same shared instance.
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
