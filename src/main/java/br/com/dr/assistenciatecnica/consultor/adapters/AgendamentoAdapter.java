/*
 * Feeds the consultant's appointment list. The main constructor runs one query for every
 * appointment that is not yet finished, belongs to the logged-in consultant, and has status 'E' or
 * 'T'. The results are ordered by scheduled time and kept in data as column maps. getView turns
 * each map into an Agendamento and runs separate lookups for the client, the consultant and the
 * vehicle, so each displayed row costs several queries. A subclass can reuse getView by filling
 * data and inflater itself through the no-argument constructor.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.PrincipalActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Entidade;
import br.com.dr.assistenciatecnica.models.Usuario;
import br.com.dr.assistenciatecnica.models.Veiculo;

import java.util.ArrayList;
import java.util.HashMap;

public class AgendamentoAdapter extends BaseAdapter {

    /**
     * Protected so a subclass constructor can set the activity, rows and inflater itself.
     */
    protected PrincipalActivity activity;
    /**
     * Each map is one row keyed by column name; getItemId reads its "id" and getView reads its
     * "astveic_id".
     */
    protected ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    protected LayoutInflater inflater;

    /**
     * Leaves activity and inflater null; a subclass using it must set both before getView runs.
     */
    public AgendamentoAdapter() {}

    public AgendamentoAdapter(PrincipalActivity activity) {
        Log.d("AgendamentoAdapter", "Iniciando AgendamentoAdapter");

        this.activity = activity;

        Agendamento model = new Agendamento(activity);
        model.criteria = new Criteria();
        model.criteria.addCondition("dthr_atendimento_finalizado is null");
        // The consultant id is read from the activity's usuarioPrefs and joined directly into the
        // condition.
        model.criteria.addCondition("astusua_id_consultor = " + activity.usuarioPrefs.get("id"));
        model.criteria.addCondition("(indr_status = 'E' or indr_status = 'T')");
        model.criteria.addOrder("dthr_agendamento");

        try {
            Log.d("AgConsultorNow", "Carregando...");
            // If this throws, data stays empty.
            data = model.findAllByAttributes();
        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        }

        inflater = activity.getLayoutInflater();

        if (data != null) {
            Log.d("AgendamentoAdapter", "Encontrados " + data.size() + " agendamentos");
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the appointment's primary key; a map without a numeric "id" makes
        // Long.parseLong throw.
        return Long.parseLong(data.get(position).get("id"));
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; if a lookup below throws, its TextView keeps the text
        // from the row it last showed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_agendamentos, null);
        }

        TextView cliente = (TextView)convertView.findViewById(R.id.list_agendamntos_cliente);
        TextView consultor = (TextView) convertView.findViewById(R.id.list_agendamentos_consultor);
        TextView veiculo = (TextView)convertView.findViewById(R.id.list_agendamentos_veiculo);
        TextView placa = (TextView)convertView.findViewById(R.id.list_agendamentos_placa);
        TextView destaque = (TextView) convertView.findViewById(R.id.list_agendamentos_destaque);
        TextView campanha = (TextView) convertView.findViewById(R.id.list_agendamentos_desc_campanha);

        // Builds a model from the row map so the related client and consultant can be loaded
        // through it.
        Agendamento mAgendamento = Agendamento.fromMap(data.get(position), activity);

        campanha.setText(mAgendamento.desc_campanha);


        try {
            Entidade mCliente = mAgendamento.getEntidade();

            // Shown as "time - client name", with the time taken from the scheduled timestamp by
            // DateHelper.
            cliente.setText(DateHelper.getTimeFromTimestamp(mAgendamento.dthr_agendamento) + " - " + mCliente.nome_razao_social);
        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        }

        try {
            Usuario mConsultor = mAgendamento.getUsuario();
            consultor.setText("Consultor: " + mConsultor.nome_usuario);
        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        }

        try {
            Veiculo mVeiculo = new Veiculo(activity);
            // Finds the vehicle by the appointment's astveic_id; the plate fills both the "Placa:"
            // line and the highlighted field.
            mVeiculo.id = Long.parseLong(data.get(position).get("astveic_id"));
            mVeiculo.findByAttributes();

            veiculo.setText(mVeiculo.desc_veiculo);
            placa.setText("Placa: " + mVeiculo.numr_licenca);
            destaque.setText(mVeiculo.numr_licenca);

        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExc", e.getMessage());
        }

        return convertView;
    }
}
