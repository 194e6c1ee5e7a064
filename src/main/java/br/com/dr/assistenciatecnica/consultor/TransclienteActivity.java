/*
 * Runs a two-list screen: tapping a slot in the left list loads that slot's clients into the
 * second list, and tapping a client row whose item id is 0 opens a picker of today's appointments
 * with status 'E'. Choosing a name inserts a TransclientePassageiro row for the slot and reloads
 * the client list. The slot list is rebuilt on create, from the refresh menu item, and on each
 * "getagendamentos" local broadcast while the activity is started. The receiver is registered in
 * onStart and removed in onStop. The menu also edits the Parametros row with key 1, opens
 * PrincipalActivity, or closes the screen.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.adapters.TransclienteAdapter;
import br.com.dr.assistenciatecnica.consultor.adapters.TransclienteClienteAdapter;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseActivity;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Entidade;
import br.com.dr.assistenciatecnica.models.Parametros;
import br.com.dr.assistenciatecnica.models.TransclientePassageiro;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

public class TransclienteActivity extends BaseActivity {

    /**
     * Slot list; each row's item id is passed to carregaGridClientes as the slot id.
     */
    @InjectView(R.id.transcliente_list_horarios)
    ListView list;

    /**
     * Client list for the selected slot; its adapter is replaced on each slot tap and after a
     * passenger is inserted.
     */
    @InjectView(R.id.transcliente_list_clientes)
    ListView listClientes;

    /**
     * Built in onCreate but registered only between onStart and onStop, so broadcasts sent while
     * the screen is stopped do not refresh the grid.
     */
    public BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Consultor Técnico");

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

        setContentView(R.layout.activity_transcliente);

        // Has to follow setContentView so both list fields can be bound; atualizaGrid on the next
        // line dereferences list.
        ButterKnife.inject(this);

        atualizaGrid();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Repeats the IntentFilter from onStart, so only this action rebuilds the slot
                // list.
                if (intent.getAction().equals("br.com.dr.assistenciatecnica.getagendamentos")) {
                    atualizaGrid();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transcliente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            final EditText url;
            final EditText timer;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertview = this.getLayoutInflater().inflate(R.layout.fragment_config_dialog, null);
            url = (EditText) alertview.findViewById(R.id.config_dialog_url);
            timer = (EditText) alertview.findViewById(R.id.config_dialog_timer);

            // Prefills the dialog from row 1; if loading throws, a toast is shown, the fields stay
            // empty, and the dialog still opens.
            try {
                Parametros model = new Parametros(this);
                model.findByPk(1);

                url.setText(model.api);
                timer.setText(String.valueOf(model.timer));
            } catch (ActiveRecordException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (IllegalAccessException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            builder.setView(alertview)
                    .setTitle("Configurações")
                    .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Parametros model = new Parametros(TransclienteActivity.this);

                                // Saves to the same row 1 that was read above.
                                model.id = 1;
                                model.api = url.getText().toString();
                                // A non-integer timer, such as "abc" or an empty field, throws
                                // NumberFormatException here, before update, so nothing is saved
                                // and the toast below is shown.
                                model.timer = Integer.parseInt(timer.getText().toString());

                                model.update();

                                // Reached only when update returned without an exception.
                                carregaParametros();
                            } catch (ActiveRecordException e) {
                                Toast.makeText(TransclienteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IllegalAccessException e) {
                                Toast.makeText(TransclienteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (NumberFormatException e) {
                                Toast.makeText(TransclienteActivity.this, "O timer deve ser um número inteiro de segundos.", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });


            AlertDialog dialog = builder.create();

            dialog.show();
        } else if (id == R.id.action_update) {
            // Rebuilds the list right away from what is already stored, then starts
            // FastSAGAPollService; any later getagendamentos broadcast while started rebuilds it
            // again.
            atualizaGrid();

            Intent intent = new Intent(this, FastSAGAPollService.class);
            this.startService(intent);
        } else if (id == R.id.action_finish) {
            finish();
        } else if (id == R.id.action_agendamentos) {
            Intent intent = new Intent();
            intent.setClass(this, PrincipalActivity.class);

            startActivity(intent);
            // Finishing after startActivity removes this screen, so Back from PrincipalActivity
            // does not return here.
            finish();
        }

        // Every branch falls through to this call, so the superclass result is what is reported
        // for the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs a new TransclienteAdapter on every call and sets the click listener again; a tapped
     * row's item id becomes the slot id used to load clients.
     */
    public void atualizaGrid() {
        list.setAdapter(new TransclienteAdapter(this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                carregaGridClientes(id);
            }
        });
    }

    /**
     * Only a tap on a client row whose item id is 0 does anything; other rows are ignored.
     */
    public void carregaGridClientes(final long id_horario) {
        listClientes.setAdapter(new TransclienteClienteAdapter(this, id_horario));
        listClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final TransclienteClienteAdapter mAdapter = (TransclienteClienteAdapter) listClientes.getAdapter();

                try {
                    if (id == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransclienteActivity.this);

                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                TransclienteActivity.this, android.R.layout.simple_list_item_1);

                        builder.setTitle("Qual cliente?");

                        Agendamento model = new Agendamento(TransclienteActivity.this);
                        model.criteria = new Criteria();
                        // Limits the query to today, from 00:00:00 to 23:59:59, by joining the
                        // current date string into the SQL text.
                        model.criteria.addCondition("dthr_agendamento between '" + DateHelper.getCurrentDate() + " 00:00:00' and '" +
                                DateHelper.getCurrentDate() + " 23:59:59'");
                        model.criteria.addCondition("indr_status = 'E'");

                        ArrayList<HashMap<String, String>> mList = model.findAllByAttributes();
                        // Runs one Entidade query per appointment, so the picker names follow the
                        // order of mList.
                        for (HashMap<String, String> mItem : mList) {
                            Entidade mEntidade = new Entidade(TransclienteActivity.this.getApplicationContext());
                            mEntidade.criteria = new Criteria();
                            mEntidade.criteria.addCondition("id = " + mItem.get("astentd_id"));
                            mEntidade.criteria.addOrder("nome_razao_social");
                            mEntidade.findByAttributes();

                            adapter.add(mEntidade.nome_razao_social);
                        }

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int position) {
                                try {
                                    HashMap item = (HashMap) mAdapter.getItem(position);

                                    TransclientePassageiro mTransclientePassageiro = new TransclientePassageiro(TransclienteActivity.this);
                                    mTransclientePassageiro.asttrho_id = id_horario;
                                    mTransclientePassageiro.dthr_agendamento = DateHelper.getCurrentTimestamp();
                                    // The passenger is stored under the client name shown in the
                                    // picker, not under an id.
                                    mTransclientePassageiro.desc_passageiro = adapter.getItem(position);
                                    mTransclientePassageiro.indr_envia = "S";
                                    // The local id comes from getNextId and is set just before
                                    // insert, along with the slot id and the current timestamp.
                                    mTransclientePassageiro.id_local = mTransclientePassageiro.getNextId();

                                    mTransclientePassageiro.insert();

                                    // A new adapter for the same slot shows the added passenger;
                                    // the click listener set above stays in place.
                                    listClientes.setAdapter(new TransclienteClienteAdapter(TransclienteActivity.this, id_horario));
                                } catch (ActiveRecordException e) {

                                } catch (IllegalAccessException e) {

                                }
                            }
                        });

                        // If no appointment matched, the picker opens with no entries.
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (ActiveRecordException e) {

                } catch (IllegalAccessException e) {

                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with the unregister in onStop, so the receiver is registered once for each started
        // period.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("br.com.dr.assistenciatecnica.getagendamentos")
        );
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, which mirrors the registration order in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onStop();
    }
}
