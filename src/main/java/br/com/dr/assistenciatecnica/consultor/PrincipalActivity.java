/*
 * Drives the main screen: a list of appointments, the client and vehicle of the selected one, and
 * dialogs to capture an appointment, register a passante by plate, browse finished appointments by
 * date and edit settings. onCreate binds views and builds a broadcast receiver, which onStart
 * registers and onStop removes. Each broadcast, each onResume and the refresh menu rebuild the
 * list through atualizaGrid. Picking a row stores its map in the agendamento field, which
 * startAtendimento needs. onResume also schedules a Timer that keeps starting FastSAGAPollService,
 * and onDestroy cancels it.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dr.assistenciatecnica.consultor.adapters.AgendamentoAdapter;
import br.com.dr.assistenciatecnica.consultor.adapters.AgendamentoRecepcaoAdapter;
import br.com.dr.assistenciatecnica.consultor.tasks.SendAgendamentoTask;
import br.com.dr.assistenciatecnica.consultor.tasks.SendPassanteTask;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseActivity;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;
import br.com.dr.assistenciatecnica.framework.utils.DateHelper;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.Entidade;
import br.com.dr.assistenciatecnica.models.Parametros;
import br.com.dr.assistenciatecnica.models.Passante;
import br.com.dr.assistenciatecnica.models.Veiculo;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PrincipalActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    /**
     * Row map of the appointment picked in the main list. It stays null until a row is picked, and
     * startAtendimento refuses to go on while it is null.
     */
    public HashMap<String, String> agendamento;

    @InjectView(R.id.principal_cliente_nome)
    TextView cliente_nome;

    @InjectView(R.id.principal_veiculo_chassi)
    TextView veiculo_chassi;

    @InjectView(R.id.principal_veiculo_desc)
    TextView veiculo_desc;

    @InjectView(R.id.principal_veiculo_placa)
    TextView veiculo_placa;

    @InjectView(R.id.resumo_atendimento_botao)
    Button btn;

    @InjectView(R.id.capturar_atendimento_botao)
    Button btnCapturarAtendimento;

    @InjectView(R.id.inserir_passante_botao)
    Button btnInserirPassante;

    @InjectView(R.id.activity_principal_button_finalizados)
    Button btnFinalizados;

    /**
     * Created in onCreate and registered only between onStart and onStop, so broadcast-driven list
     * refreshes happen only in that window.
     */
    public BroadcastReceiver receiver;

    /**
     * Holds whichever list dialog, capture or finished, was created last. Their item listeners
     * read this field at click time to dismiss it.
     */
    public AlertDialog dialog;

    public static final String TAG = "PrincipalActivity";

    /**
     * Starts FastSAGAPollService periodically. Each resume replaces it, and destroy cancels it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Define o título da activity
        this.setTitle("Consultor Técnico");
        
        //Habilitando full screeen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setDisplayOptions with a single flag replaces every display option, so the action bar
        // shows the title and nothing else.
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

        // Associando o layout criado a esta activity
        setContentView(R.layout.activity_principal);
        // Must come after setContentView, because the annotated fields are filled by looking up
        // views in the inflated layout. Without it, the listener calls below would hit null
        // fields.
        ButterKnife.inject(this);

        Log.d("PrincipalActiv:onCreate","Iniciando PrincipalActivity");

        // Inicializando os botões
        btn.setOnClickListener(this);
        btnCapturarAtendimento.setOnClickListener(this);
        btnInserirPassante.setOnClickListener(this);
        btnFinalizados.setOnClickListener(this);

        // Refreshes the appointment list when the matching local broadcast arrives. The action
        // check repeats the filter used when registering in onStart.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("br.com.dr.assistenciatecnica.getagendamentos")) {
                    atualizaGrid();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("PrincipalActiv:onResume","Resumindo activity");

        initialize();

        // Iniciando timer para o FastSAGAPollService
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d("Timer", "Executando FastSAGAPollService");

                Intent intent = new Intent(PrincipalActivity.this, FastSAGAPollService.class);
                startService(intent);
            }
        };
        // Cancelling first keeps only one poll timer alive when onResume runs again. A cancelled
        // Timer cannot be rescheduled, hence the new instance.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run comes after 12345 ms, then every parametros.timer seconds; a value of 60
        // gives a period of 60000 ms. A period of zero or less makes Timer.schedule throw
        // IllegalArgumentException.
        timer.schedule(task, 12345, parametros.timer * 1000);

        // getToken can return null before a token exists. String.valueOf turns that into the text
        // "null" instead of handing null to Log.d.
        Log.d("Principal", String.valueOf(FirebaseInstanceId.getInstance().getToken()));

        atualizaGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Prefills the settings dialog from the Parametros row with primary key 1. If loading
        // fails, a toast shows the error and the fields stay empty, but the dialog still opens.
        if (id == R.id.action_settings) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            final View alertview = inflater.inflate(R.layout.fragment_config_dialog, null);
            final EditText url = (EditText) alertview.findViewById(R.id.config_dialog_url);
            final EditText timer = (EditText) alertview.findViewById(R.id.config_dialog_timer);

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
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Parametros model = new Parametros(PrincipalActivity.this);
                                // Saving targets row 1, the same row read above, and uses update
                                // rather than insert.
                                model.id = 1;
                                model.api = url.getText().toString();
                                // The field must hold a whole number of seconds, or nothing is saved.
                                // A running Timer keeps its old period; the new one applies to the
                                // timer scheduled at the next onResume.
                                model.timer = Integer.parseInt(timer.getText().toString());
                                model.update();

                                // Runs only after update succeeded, since each caught exception
                                // jumps past it.
                                PrincipalActivity.this.carregaParametros();

                            } catch (ActiveRecordException e) {
                                Toast.makeText(PrincipalActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IllegalAccessException e) {
                                Toast.makeText(PrincipalActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (NumberFormatException e) {
                                Toast.makeText(PrincipalActivity.this, "O timer deve ser um número inteiro de segundos.", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        } else if (id == R.id.action_update) {
            this.atualizaGrid();
            Intent intent = new Intent(this, FastSAGAPollService.class);
            startService(intent);
        } else if (id == R.id.action_finish) {
            this.finish();
        } else if (id == R.id.action_transcliente) {
            Intent intent = new Intent();
            intent.setClass(this, TransclienteActivity.class);
            this.startActivity(intent);
        }

        // Every branch falls through to the superclass, whose result is returned even for items
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list with a fresh AgendamentoAdapter on each call, replacing the previous
     * adapter and click listener. The loading indicator is started and stopped within this same
     * call.
     */
    public void atualizaGrid() {

        startLoading("Aguarde", "Atualizando lista de agendamentos");

        final ListView agendamentos = (ListView) findViewById(R.id.principal_agendamentos);

        TextView mTextViewEmpty = (TextView) findViewById(R.id.empty);
        agendamentos.setEmptyView(mTextViewEmpty);
        agendamentos.setAdapter(new AgendamentoAdapter(this));

        agendamentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("PrincipalActivity", "Selecionando um agendamento");

                AgendamentoAdapter adapter = (AgendamentoAdapter) parent.getAdapter();
                // setCurrentAgendamento fills the header fields and remembers this row for
                // startAtendimento.
                setCurrentAgendamento((HashMap<String, String>) adapter.getItem(position));
            }
        });

        stopLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so each start registers the receiver exactly once.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("br.com.dr.assistenciatecnica.getagendamentos"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll timer. Without this, the Timer thread would keep starting the service
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stores the row before the lookups, so the selection counts even if they fail. The client and
     * vehicle lookups sit in separate try blocks, so a failed client lookup still lets the vehicle
     * fields update. Long.parseLong on a missing astentd_id or astveic_id throws
     * NumberFormatException, which neither block catches.
     */
    public void setCurrentAgendamento(HashMap<String, String> agendamento) {
        this.agendamento = agendamento;

        try {
            Entidade mCliente = new Entidade(this);
            mCliente.id = Long.parseLong(agendamento.get("astentd_id"));
            mCliente.findByAttributes();
            cliente_nome.setText(mCliente.nome_razao_social);
        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExcep", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExcep", e.getMessage());
        }

        try {
            Veiculo mVeiculo = new Veiculo(this);
            mVeiculo.id = Long.parseLong(agendamento.get("astveic_id"));
            mVeiculo.findByAttributes();
            veiculo_chassi.setText(mVeiculo.codg_chassis);
            veiculo_desc.setText(mVeiculo.desc_veiculo);
            veiculo_placa.setText(mVeiculo.numr_licenca);
        } catch (ActiveRecordException e) {
            Log.d("AgendamentoAdapterExcep", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("AgendamentoAdapterExcep", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the injected buttons; a click from any other view does
        // nothing.
        if(v == btn) {
            this.startAtendimento();
        } else if (v == btnCapturarAtendimento) {
            this.showCapturarAtendimento();
        } else if (v == btnInserirPassante) {
            this.showInserirPassante();
        } else if (v == btnFinalizados) {
            Log.d(TAG, "call showDatePickerFinalizados");
            this.showDatePickerFinalizados();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    	// A data selecionada chega: day, month, year
        Log.d(TAG, Integer.toString(day)+"/"+Integer.toString(month+1)+"/"+Integer.toString(year));

    	// Only continues while the picker view is still on screen.
    	if(view.isShown()) {
            this.showAtendimentoFinalizado(day, month+1, year);
        }
    }

    /**
     * Builds the date as day/month/year, left-padding day and month to two digits; day 5 and month
     * 3 become "05" and "03". It then lists that day's appointments with status 'F' in a dialog.
     * Picking a row opens AtendimentoActivity with that row.
     */
    public void showAtendimentoFinalizado(int day, int month, int year) {
        Log.d(TAG, "Atendimentos finalizados");
    	
    	// Formatando data
		String _date = "%s/%s/%d";
		_date = String.format(_date,
			StringUtils.lpad(Integer.toString(day), 2, "0"),
			StringUtils.lpad(Integer.toString(month), 2, "0"),
			year
		);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View alertview = inflater.inflate(R.layout.fragment_capturar_atendimento, null);
        final ListView agendamentosRecepcao = (ListView) alertview.findViewById(R.id.listViewCapturarAtendimento);

        // The empty view is looked up in the activity's own layout, not in the dialog view.
        TextView mTextViewEmpty = (TextView) findViewById(R.id.empty);
        agendamentosRecepcao.setEmptyView(mTextViewEmpty);

        Criteria criteria = new Criteria();
        // The same date string bounds both ends, so the range covers the whole selected day from
        // 00:00:00 to 23:59:59.
        String condition = "dthr_agendamento between '%s 00:00:00' and '%s 23:59:59'";
        criteria.addCondition(String.format(condition, _date, _date)); 
        criteria.addCondition("indr_status = 'F'");
        criteria.addOrder("dthr_agendamento");
        agendamentosRecepcao.setAdapter(new AgendamentoRecepcaoAdapter(this, criteria));

        agendamentosRecepcao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgendamentoRecepcaoAdapter adapter = ((AgendamentoRecepcaoAdapter) parent.getAdapter());
                HashMap<String, String> agendamento = (HashMap<String, String>) adapter.getItem(position);
                // Dismisses through the shared dialog field, which is assigned below before the
                // dialog is shown.
                dialog.dismiss();

                Intent intent = new Intent();
                intent.setClass(PrincipalActivity.this, AtendimentoActivity.class);
                // Passes the row map itself under the same extra key that startAtendimento uses.
                intent.putExtra("Agendamento", agendamento);
                PrincipalActivity.this.startActivity(intent);
            }
        });

        builder.setView(alertview)
                .setTitle("Atendimentos - " + _date)
                .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * The fragment's dialog reports the chosen date back to this activity through onDateSet.
     */
    public void showDatePickerFinalizados(){
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    
    private void startAtendimento() {
        if (agendamento == null) {
            notify("Nenhum atendimento selecionado", "Selecione um atendimento antes de Iniciar");
        } else {
            try {
                // This local model shadows the field of the same name. The field's map supplies
                // the id and is what goes into the intent, not the loaded model.
                Agendamento agendamento = new Agendamento(this);
                agendamento.id = Long.parseLong(this.agendamento.get("id"));
                agendamento.findByAttributes();

                    // Stamps the start time only the first time, and sets indr_envia to "S" along
                    // with it. Later starts open the screen without changing the record.
                    if (agendamento.dthr_atendimento_consultor == null) {
                        agendamento.dthr_atendimento_consultor = DateHelper.getCurrentTimestamp();
                        agendamento.indr_envia = "S";
                        agendamento.update();
                    }

                // Reached whether or not an update was needed; any caught exception skips it and
                // shows a notice instead.
                Intent intent = new Intent();
                intent.setClass(this, AtendimentoActivity.class);
                intent.putExtra("Agendamento", this.agendamento);
                startActivity(intent);
            } catch (ActiveRecordException e) {
                notify("ActiveRecordException", e.getMessage());
            } catch (IllegalAccessException e) {
                notify("IllegalAccessException", e.getMessage());
            }
        }
    }

    private void showCapturarAtendimento() {
        Log.d(TAG, "Capturar Atendimento");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View alertview = inflater.inflate(R.layout.fragment_capturar_atendimento, null);
        final ListView agendamentosRecepcao = (ListView) alertview.findViewById(R.id.listViewCapturarAtendimento);

        TextView mTextViewEmpty = (TextView) findViewById(R.id.empty);
        agendamentosRecepcao.setEmptyView(mTextViewEmpty);

        Criteria criteria = new Criteria();
        // Lists today's appointments that have no reception time yet, ordered by appointment time.
        criteria.addCondition("dthr_agendamento between '" + DateHelper.getCurrentDate() + " 00:00:00' and '" + DateHelper.getCurrentDate() + " 23:59:59'");
        criteria.addCondition("dthr_atendimento_recepcao is null");
        criteria.addOrder("dthr_agendamento");
        agendamentosRecepcao.setAdapter(new AgendamentoRecepcaoAdapter(this, criteria));

        agendamentosRecepcao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Capturando um agendamento");

                AgendamentoRecepcaoAdapter adapter = ((AgendamentoRecepcaoAdapter) parent.getAdapter());
                HashMap<String, String> agendamento = (HashMap<String, String>) adapter.getItem(position);
                // Captures by id_local, not id, and closes the dialog after handing the value to
                // capturarAtendimento.
                PrincipalActivity.this.capturarAtendimento(Long.parseLong(agendamento.get("id_local")));
                dialog.dismiss();
            }
        });

        builder.setView(alertview)
                .setTitle("Capturar Atendimento - " + DateHelper.getCurrentDate())
                .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    private void capturarAtendimento(Long idAgendamentoLocal) {
        // Starts SendAgendamentoTask with the user preferences and the local appointment id.
        SendAgendamentoTask sendAgendamentoTask = new SendAgendamentoTask(this, usuarioPrefs, idAgendamentoLocal);
        sendAgendamentoTask.execute();
    }

    private void showInserirPassante() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        final View mDialogView = inflater.inflate(R.layout.dialog_encaminha_sem_agendamento, null);
        final EditText txtNumrLicenca = (EditText) mDialogView.findViewById(R.id.dialog_encaminha_sem_agendamento_txt);

        builder.setView(mDialogView);
        builder.setTitle("Chegada do cliente");
        builder.setPositiveButton("Registrar chegada", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int wichButton) {
                try {
                    // An empty plate saves nothing and only shows a notice. Either way the
                    // AlertDialog button closes the dialog.
                    if (txtNumrLicenca.getText().toString().isEmpty()) {
                        PrincipalActivity.this.notify("Cliente não registrado",
                                "Por favor informe a placa do veículo para registrar o encaminhamento");
                    } else {
                        Passante mPassante = new Passante(PrincipalActivity.this);

                        // The next id serves as both id and id_local, and id_local is the value
                        // later handed to enviarPassante.
                        int id_local = mPassante.getNextId();
                        mPassante.id = id_local;
                        mPassante.id_local = id_local;

                        // astempr_id goes through toString before parsing, so any stored type that
                        // prints as a number works. The user id is cast directly and must already
                        // be a Long, or a ClassCastException escapes the catch blocks below.
                        mPassante.astempr_id = Long.parseLong(usuarioPrefs.get("astempr_id").toString());
                        mPassante.astusua_id_consultor = (Long) PrincipalActivity.this.usuarioPrefs.get("id");
                        mPassante.dthr_agendamento = DateHelper.getCurrentTimestamp();

                        mPassante.numr_licenca = txtNumrLicenca.getText().toString();
                        mPassante.indr_envia = "S";

                        mPassante.nome_razao_social = "PASSANTE";

                        // The row is inserted locally first; the send task receives only its
                        // id_local.
                        mPassante.insert();

                        enviarPassante(mPassante.id_local);

                        PrincipalActivity.this.notify("Pronto", "Passante registrado com sucesso");
                    }
                } catch (ActiveRecordException e) {
                    Log.d(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            // Empty listener; the AlertDialog button still closes the dialog.
            public void onClick(DialogInterface dialog, int wichButton) {

            }
        });

        builder.show();
    }

    private void enviarPassante(int idPassanteLocal) {
        SendPassanteTask sendPassanteTask = new SendPassanteTask(this, usuarioPrefs, idPassanteLocal);
        sendPassanteTask.execute();
    }

	/**
	 * Static so the framework can recreate the fragment on its own. The host must be a
	 * PrincipalActivity, because the host is cast to that type to serve as the date listener. Any
	 * other host throws ClassCastException.
	 */
	public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (PrincipalActivity) getActivity(), year, month, day);

            datePickerDialog.setTitle("Data do Agendamento");
            // Hides the calendar view beside the date fields, leaving only the spinners.
            datePickerDialog.getDatePicker().setCalendarViewShown(false);

            Log.d(TAG, "return datePickerDialog");
            return datePickerDialog;
        }
    }
}
