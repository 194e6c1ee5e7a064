/*
 * Builds the screen for one service package inside the negotiation dialog, showing its title, its
 * kits in two lists and a running total price. The constructor loads the package row by the id in
 * the given map and then calls atualizaGrid and atualizaPreco, both of which read mPacote.id, so
 * the package must be loaded before either runs. Adding an optional kit inserts an AgendamentoKit
 * row, and removing one deletes matching rows; both then call the two refresh methods again so the
 * lists and total match the database. The select button writes the package onto the activity's
 * shared agendamento and closes the dialog.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento.negociacao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.PacoteKitAdapter;
import br.com.dr.assistenciatecnica.consultor.atendimento.NegociacaoFragment;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.utils.Config;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.Kit;
import br.com.dr.assistenciatecnica.models.KitMidia;
import br.com.dr.assistenciatecnica.models.KitProduto;
import br.com.dr.assistenciatecnica.models.Pacote;
import br.com.dr.assistenciatecnica.models.PacoteKit;
import br.com.dr.assistenciatecnica.models.Produto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Compound view that inflates its layout into itself, so its child views are found with this
 * view's own findViewById; every handler below works through the two public fields.
 */
public class PacoteIndividual extends LinearLayout {

    /**
     * Package row loaded in the constructor; its id filters every query that builds the lists, the
     * add choices and the price.
     */
    public Pacote          mPacote;
    /**
     * Owning activity, used as Context for the models and dialogs and as the holder of the current
     * agendamento, whose id scopes the appointment-kit rows.
     */
    public AtendimentoActivity  mActivity;

    /**
     * mMap must carry the package id under "astpaco_id"; that value is put directly into the
     * lookup condition.
     */
    public PacoteIndividual(final AtendimentoActivity mActivity, AttributeSet attrs, final HashMap<String, String> mMap) {
        super(mActivity);

        this.mActivity = mActivity;

        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this layout; the
        // findViewById calls on this view depend on that.
        mInflater.inflate(R.layout.fragment_negociacao_dialog_pacotes_individual, this, true);

        try{
            // The id from the map goes straight into the condition, and findByAttributes fills
            // this Pacote's own fields, such as desc_pacote and id, from the matching row.
            mPacote = new Pacote(mActivity);

            Criteria mCriteriaPacote = new Criteria();
            mCriteriaPacote.addCondition("id = " + mMap.get("astpaco_id"));
            mPacote.criteria = mCriteriaPacote;
            mPacote.findByAttributes();

            TextView title = (TextView) findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_title);
            title.setText(mPacote.desc_pacote);

            // Both refreshes run only after the package lookup succeeds, since they build their
            // queries from mPacote.id.
            atualizaGrid();
            atualizaPreco();

            // Add button: offers the kits not yet linked to this appointment and package and
            // inserts the chosen one as an optional kit.
            Button btn_add = (Button) findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_add);
            btn_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        final AlertDialog.Builder mBuilderAddOpcional = new AlertDialog.Builder(mActivity);
                        mBuilderAddOpcional.setTitle("Adicionar à negociação");

                        Kit mKit = new Kit(mActivity);
                        mKit.criteria = new Criteria();
                        // The subquery excludes each kit that already has an ast_agendamento_kit
                        // row for this appointment id and this package id, so a kit added once is
                        // not offered again; nothing limits the choices to kits tied to the
                        // package.
                        mKit.criteria.addCondition("not exists ("
                             .concat("select null ")
                             .concat("             from ast_agendamento_kit ")
                             .concat("            where ast_agendamento_kit.astkit_id = ast_kit.id ")
                             .concat("              and ast_agendamento_kit.astagen_id = ").concat(String.valueOf(mActivity.agendamento.id)).concat(" ")
                             .concat("              and ast_agendamento_kit.astpaco_id = ").concat(String.valueOf(mPacote.id)).concat(")"));

                        // Kept final because the item handler indexes it; the labels are built
                        // from it in the same order, so list position i maps to mListKit.get(i).
                        final ArrayList<HashMap<String, String>> mListKit = mKit.findAllByAttributes();

                        ArrayList<String> mArrayKits = new ArrayList<String>();
                        for(int i = 0; i < mListKit.size(); i++){
                            // Label is the kit description, a dash and the formatted price; for
                            // example a stored "150,50" becomes "150.50", parses to 150.5 and is
                            // passed to formataValor. A value like "1.234,50" becomes "1.234.50"
                            // and throws NumberFormatException, which reaches the outer catch and
                            // prevents the dialog from showing.
                            String lista = mListKit.get(i).get("desc_kit")
                                                           .concat(" - ")//NO BANCO O SINAL DE PREÇO DE FINAL VIRGULA ENTÃO FORÇA DECIMA COM PONTO :)
                                                           .concat(StringUtils.formataValor(Double.parseDouble(mListKit.get(i).get("valr_pacote").replace(",", "."))));

                            mArrayKits.add(lista);
                        }

                        mBuilderAddOpcional.setAdapter(
                           new ArrayAdapter<String>(mActivity,
                                                    android.R.layout.simple_list_item_1,
                                                    mArrayKits),
                                                   new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i){
                                try{
                                    // The new row copies the raw stored price string into
                                    // valr_venda, marks it to send, and flags it as optional with
                                    // "S", the same flag the long-press removal filters on.
                                    AgendamentoKit mAgendamentoKit = new AgendamentoKit(mActivity);

                                    mAgendamentoKit.astagen_id = mActivity.agendamento.id;
                                    mAgendamentoKit.astkit_id  = Long.parseLong(mListKit.get(i).get("id"));
                                    mAgendamentoKit.valr_venda = mListKit.get(i).get("valr_pacote");
                                    mAgendamentoKit.astpaco_id = mPacote.id;
                                    mAgendamentoKit.indr_envia = "S";
                                    mAgendamentoKit.indr_opcional = "S";
                                    // id_local is taken from getNextId before insert so the row
                                    // has its local key when written.
                                    mAgendamentoKit.id_local = mAgendamentoKit.getNextId();

                                    mAgendamentoKit.insert();

                                    // Refreshing after the insert puts the kit in the lists and
                                    // the total, and the not-exists filter then drops it from the
                                    // next add dialog.
                                    atualizaGrid();
                                    atualizaPreco();
                                }catch(ActiveRecordException e){
                                    Log.d("PacoteIndividualExcepti", e.getMessage());
                                }catch(IllegalAccessException e){
                                    Log.d("PacoteIndividualExcepti", e.getMessage());
                                }
                            }
                        });

                        // A fresh dialog and query are built on every click, so the choices always
                        // reflect the current rows.
                        AlertDialog mAlertDialog = mBuilderAddOpcional.create();
                        mAlertDialog.show();


                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // Select button: ties this package to the current appointment.
            Button btn_selecionar = (Button) findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_btn);
            btn_selecionar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        final Agendamento mAgendamento = mActivity.agendamento;
                        // The change is made on the shared agendamento object itself and marked
                        // to send. The package dialog closes only when update returns true; on
                        // false or an exception the fields stay changed in memory and the dialog
                        // stays open.
                        mAgendamento.astpaco_id = mPacote.id;
                        mAgendamento.indr_envia = "S";
                        if (mAgendamento.update())
                            NegociacaoFragment.dialog_pacotes.dismiss();
                    } catch (ActiveRecordException e) {
                        Log.d("PacoteIndividualExcepti", e.getMessage());
                    } catch (IllegalAccessException e) {
                        Log.d("PacoteIndividualExcepti", e.getMessage());
                    }
                }
            });
        }catch(ActiveRecordException e){
            Log.d("PacoteIndividualExcepti", e.getMessage());
        }catch(IllegalAccessException e){
            Log.d("PacoteIndividualExcepti", e.getMessage());
        }
    }

    /**
     * Rebuilds both lists with new adapters and attaches their listeners again; it runs from the
     * constructor and after every insert or delete. The lists pass the flags "N" and "S" to
     * PacoteKitAdapter, the same values the add handler writes to indr_opcional.
     */
    public void atualizaGrid(){
        // Final so the click listener can read the adapter that is current when the item is
        // tapped.
        final ListView obrigatorios = (ListView) this.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_list_obrigatorios);
        obrigatorios.setAdapter(new PacoteKitAdapter(this.mActivity, mPacote, "N"));
        obrigatorios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                try {
                    // The adapter's items are Kit objects, so the tapped position gives the kit
                    // whose composition is shown.
                    PacoteKitAdapter mPacoteKitAdapter = (PacoteKitAdapter) obrigatorios.getAdapter();
                    Kit mKit = (Kit) mPacoteKitAdapter.getItem(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PacoteIndividual.this.mActivity);
                    LayoutInflater inflater = PacoteIndividual.this.mActivity.getLayoutInflater();

                    // Inflated without a parent because the view is handed to the dialog builder.
                    final View viewDialog = inflater.inflate(R.layout.fragment_negociacao_dialog_kit, null);

                    // Loads the join rows that link this kit to its products, one row per product
                    // id in astprod_id.
                    KitProduto mKitProduto = new KitProduto(PacoteIndividual.this.mActivity);
                    Criteria mCriteriaKitProduto = new Criteria();
                    mCriteriaKitProduto.addCondition("astkit_id = ".concat(String.valueOf(mKit.id)));
                    mKitProduto.criteria = mCriteriaKitProduto;
                    ArrayList<HashMap<String, String>> mListKitProduto = mKitProduto.findAllByAttributes();

                    ArrayList<String> produtos = new ArrayList<>();
                    ArrayList<String> servicos = new ArrayList<>();

                    // Each join row costs one Produto lookup; rows whose Produto keeps id_local 0
                    // are left out. Type "P" goes to the parts list and any other type to the
                    // services list, so a kit with two "P" rows and one "S" row shows two parts
                    // and one service.
                    for (int kp = 0; kp < mListKitProduto.size(); kp++) {
                        Produto mProduto = new Produto(PacoteIndividual.this.mActivity);
                        Criteria mCriteriaProduto = new Criteria();
                        mCriteriaProduto.addCondition("id = " + mListKitProduto.get(kp).get("astprod_id"));
                        mProduto.criteria = mCriteriaProduto;
                        mProduto.findByAttributes();

                        if (mProduto.id_local != 0) {
                            if (mProduto.indr_tipo.equals("P"))
                                produtos.add(mProduto.desc_produto);
                            else
                                servicos.add(mProduto.desc_produto);
                        }
                    }

                    final ListView mListViewProdutos = (ListView) viewDialog.findViewById(R.id.fragment_negociacao_dialog_kit_pecas);
                    final ListView mListViewServicos = (ListView) viewDialog.findViewById(R.id.fragment_negociacao_dialog_kit_servicos);
                    mListViewProdutos.setAdapter(new ArrayAdapter(PacoteIndividual.this.mActivity, android.R.layout.simple_list_item_1, produtos));
                    mListViewServicos.setAdapter(new ArrayAdapter(PacoteIndividual.this.mActivity, android.R.layout.simple_list_item_1, servicos));

                    builder.setView(viewDialog);
                    builder.setTitle("Composição do Kit");

                    // A kit is checked for one media row; the Video button is added only when that
                    // row has a non-zero id_local, otherwise the dialog has just Fechar.
                    final KitMidia mKitMidia = new KitMidia(PacoteIndividual.this.mActivity);
                    mKitMidia.criteria = new Criteria();
                    mKitMidia.criteria.addCondition("astkit_id = ".concat(String.valueOf(mKit.id)));
                    mKitMidia.findByAttributes();

                    if (mKitMidia.id_local != 0) {
                        builder.setPositiveButton("Vídeo", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try{
                                            MediaPlayer mediaPlayer = new MediaPlayer();

                                            String file_path = Config.BASE_FILE_PATH;
                                            // The file name comes from the media id under
                                            // Config.BASE_FILE_PATH; media id 7 gives
                                            // "kitmidia_7.mp4".
                                            File mFile = new File(file_path, "kitmidia_".concat(String.valueOf(mKitMidia.id)).concat(".mp4"));
                                            
                                            Toast.makeText(PacoteIndividual.this.mActivity, "Caminho absoluto: " + mFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                            Toast.makeText(PacoteIndividual.this.mActivity, "Caminho canonical: " + mFile.getCanonicalPath(), Toast.LENGTH_LONG).show();
                                            Toast.makeText(PacoteIndividual.this.mActivity, "Caminho: " + mFile.getPath(), Toast.LENGTH_LONG).show();
                                            
                                            // These checks only show a message; execution goes on
                                            // to build the player dialog whichever branch is
                                            // taken.
                                            if (!mFile.exists())
                                                Toast.makeText(PacoteIndividual.this.mActivity, "O arquivo do vídeo não existe", Toast.LENGTH_LONG).show();
                                            else if (!mFile.canRead())
                                                Toast.makeText(PacoteIndividual.this.mActivity, "O arquivo do vídeo não pode ser executado", Toast.LENGTH_LONG).show();
                                            else if (!mFile.isFile())
                                                Toast.makeText(PacoteIndividual.this.mActivity, "O arquivo do vídeo não existe !", Toast.LENGTH_LONG).show();
                                                
                                            // Uri.fromFile gives a file scheme URI that VideoView
                                            // can open directly.
                                            Uri mUri = Uri.fromFile(mFile);

                                            AlertDialog.Builder mBuilderKitMidia = new AlertDialog.Builder(PacoteIndividual.this.mActivity);
                                            View mViewDialogKitMidia = PacoteIndividual.this.mActivity.getLayoutInflater().inflate(R.layout.fragment_negociacao_dialog_kit_midia, null);
                                            final VideoView mVideoView = (VideoView) mViewDialogKitMidia.findViewById(R.id.fragment_negociacao_dialog_kit_midia_video);
                                            mVideoView.setVideoURI(mUri);

                                            mBuilderKitMidia.setView(mViewDialogKitMidia);
                                            // The empty handler is enough to close, because an
                                            // AlertDialog button dismisses the dialog after its
                                            // listener runs, which then fires the dismiss listener
                                            // below.
                                            mBuilderKitMidia.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                            // Playback is started before the dialog is shown; the
                                            // dismiss listener is what stops it, whether the
                                            // dialog closes by the button or by back or outside
                                            // touch.
                                            final AlertDialog mDialogKitMidia = mBuilderKitMidia.create();

                                            // Iniciar vídeo
                                            mVideoView.start();

                                            // Listener para encerrar a reprodução quando o usuário fechar a janela de dialogo
                                            mDialogKitMidia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    mVideoView.stopPlayback();
                                                }
                                            });

                                            // Mostrar janela de dialogo
                                            mDialogKitMidia.show();
                                        }catch(Exception ex){
                                            // Shows the exception text, for example an IOException
                                            // from getCanonicalPath, instead of opening the
                                            // player.
                                            Toast.makeText(PacoteIndividual.this.mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }

                    // No action is needed; the dialog closes on its own once the button is
                    // pressed.
                    builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // Each tap builds and shows a new dialog, so the composition and media lookups
                    // run every time.
                    builder.create().show();
                } catch (Exception e) {
                    // Any failure while building the composition dialog is logged and no dialog
                    // appears.
                    Log.d("PacoteIndividualExcepti", e.getMessage());
                }
            }
        });

        // Optional list: a tap shows the kit composition and a long press offers removal.
        final ListView list_opcionais = (ListView) this.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_list_opcionais);
        list_opcionais.setAdapter(new PacoteKitAdapter(this.mActivity, mPacote, "S"));
        list_opcionais.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the kit from the adapter current at press time, which atualizaGrid may
                // have replaced since the listener was set.
                PacoteKitAdapter    adapter = (PacoteKitAdapter) list_opcionais.getAdapter();
                final Kit           mKit    = (Kit) adapter.getItem(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(PacoteIndividual.this.mActivity);
                builder.setMessage("Confirma a remoção do item selecionado?");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The four conditions match only rows for this kit, this appointment
                            // and this package that carry indr_opcional 'S', so rows for kits of
                            // the mandatory list are never deleted here.
                            AgendamentoKit mAgendamentoKit = new AgendamentoKit(PacoteIndividual.this.mActivity);
                            mAgendamentoKit.criteria = new Criteria();
                            mAgendamentoKit.criteria.addCondition("astkit_id = ".concat(String.valueOf(mKit.id)));
                            mAgendamentoKit.criteria.addCondition("astagen_id = ".concat(String.valueOf(PacoteIndividual.this.mActivity.agendamento.id)));
                            mAgendamentoKit.criteria.addCondition("astpaco_id = ".concat(String.valueOf(PacoteIndividual.this.mPacote.id)));
                            mAgendamentoKit.criteria.addCondition("indr_opcional = 'S'");
                            ArrayList<HashMap<String, String>> mListAgendamentoKit = mAgendamentoKit.findAllByAttributes();

                            // Every matching row is reloaded by its id_local and deleted, and the
                            // lists and total refresh after each deletion; when no row matches,
                            // nothing is deleted and nothing refreshes.
                            for (int ak = 0; ak < mListAgendamentoKit.size(); ak++) {
                                AgendamentoKit mItemAgendamentoKit = new AgendamentoKit(PacoteIndividual.this.mActivity);
                                mItemAgendamentoKit.criteria = new Criteria();
                                mItemAgendamentoKit.criteria.addCondition("id_local = " + mListAgendamentoKit.get(ak).get("id_local"));
                                mItemAgendamentoKit.findByAttributes();
                                mItemAgendamentoKit.delete();

                                atualizaGrid();
                                atualizaPreco();
                            }

                        } catch (ActiveRecordException e) {
                            // Errors are logged only; rows deleted before the failure stay
                            // deleted.
                            Log.d("PacoteIndividualExcepti", e.getMessage());
                        } catch (IllegalAccessException e) {
                            Log.d("PacoteIndividualExcepti", e.getMessage());
                        }
                    }
                });

                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();

                // Returning true consumes the long press so the tap listener below does not also
                // open the composition dialog.
                return true;
            }
        });

        // Same composition flow as the mandatory list: join rows, one product lookup per row,
        // parts and services split by indr_tipo, and a Video button when media exists.
        list_opcionais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                try {
                    PacoteKitAdapter mPacoteKitAdapter = (PacoteKitAdapter) list_opcionais.getAdapter();
                    Kit mKit = (Kit) mPacoteKitAdapter.getItem(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PacoteIndividual.this.mActivity);
                    LayoutInflater inflater = PacoteIndividual.this.mActivity.getLayoutInflater();

                    View viewDialog = inflater.inflate(R.layout.fragment_negociacao_dialog_kit, null);

                    KitProduto mKitProduto = new KitProduto(PacoteIndividual.this.mActivity);
                    Criteria mCriteriaKitProduto = new Criteria();
                    mCriteriaKitProduto.addCondition("astkit_id = ".concat(String.valueOf(mKit.id)));
                    mKitProduto.criteria = mCriteriaKitProduto;
                    ArrayList<HashMap<String, String>> mListKitProduto = mKitProduto.findAllByAttributes();

                    ArrayList<String> produtos = new ArrayList<>();
                    ArrayList<String> servicos = new ArrayList<>();

                    // Products not found are skipped and types other than "P" are counted as
                    // services, exactly as in the mandatory list.
                    for (int kp = 0; kp < mListKitProduto.size(); kp++) {
                        Produto mProduto = new Produto(PacoteIndividual.this.mActivity);
                        Criteria mCriteriaProduto = new Criteria();
                        mCriteriaProduto.addCondition("id = " + mListKitProduto.get(kp).get("astprod_id"));
                        mProduto.criteria = mCriteriaProduto;
                        mProduto.findByAttributes();

                        if (mProduto.id_local != 0) {
                            if (mProduto.indr_tipo.equals("P"))
                                produtos.add(mProduto.desc_produto);
                            else
                                servicos.add(mProduto.desc_produto);
                        }
                    }

                    final ListView mListViewProdutos = (ListView) viewDialog.findViewById(R.id.fragment_negociacao_dialog_kit_pecas);
                    final ListView mListViewServicos = (ListView) viewDialog.findViewById(R.id.fragment_negociacao_dialog_kit_servicos);
                    mListViewProdutos.setAdapter(new ArrayAdapter(PacoteIndividual.this.mActivity, android.R.layout.simple_list_item_1, produtos));
                    mListViewServicos.setAdapter(new ArrayAdapter(PacoteIndividual.this.mActivity, android.R.layout.simple_list_item_1, servicos));

                    builder.setView(viewDialog);
                    builder.setTitle("Composição do Kit");

                    final KitMidia mKitMidia = new KitMidia(PacoteIndividual.this.mActivity);
                    mKitMidia.criteria = new Criteria();
                    mKitMidia.criteria.addCondition("astkit_id = ".concat(String.valueOf(mKit.id)));
                    mKitMidia.findByAttributes();

                    // The Video button appears only when the kit's media row has a non-zero
                    // id_local.
                    if (mKitMidia.id_local != 0) {
                        builder.setPositiveButton("Vídeo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MediaPlayer mediaPlayer = new MediaPlayer();

                                String file_path = Config.BASE_FILE_PATH;
                                // File path is built the same way, "kitmidia_" plus the media id
                                // plus ".mp4"; here no existence or readability message is shown
                                // before playback.
                                File mFile = new File(file_path, "kitmidia_".concat(String.valueOf(mKitMidia.id)).concat(".mp4"));
                                Uri mUri = Uri.fromFile(mFile);

                                AlertDialog.Builder mBuilderKitMidia = new AlertDialog.Builder(PacoteIndividual.this.mActivity);
                                View mViewDialogKitMidia = PacoteIndividual.this.mActivity.getLayoutInflater().inflate(R.layout.fragment_negociacao_dialog_kit_midia, null);
                                final VideoView mVideoView = (VideoView) mViewDialogKitMidia.findViewById(R.id.fragment_negociacao_dialog_kit_midia_video);
                                mVideoView.setVideoURI(mUri);

                                mBuilderKitMidia.setView(mViewDialogKitMidia);
                                mBuilderKitMidia.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                // As above, the dismiss listener stops playback whichever way the
                                // dialog is closed.
                                final AlertDialog mDialogKitMidia = mBuilderKitMidia.create();

                                // Iniciar vídeo
                                mVideoView.start();

                                // Listener para encerrar a reprodução quando o usuário fechar a janela de dialogo
                                mDialogKitMidia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        mVideoView.stopPlayback();
                                    }
                                });

                                // Mostrar janela de dialogo
                                mDialogKitMidia.show();
                            }
                        });
                    }

                    builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();
                } catch (Exception e) {
                    // Lookup or layout failures are logged and the tap does nothing visible.
                    Log.d("PacoteIndividualExcepti", e.getMessage());
                }
            }
        });
    }

    /**
     * Total shown for the package: the valr_pacote of every kit linked to the package, plus the
     * valr_pacote of every kit row added for this appointment and package. For example, package
     * kits at "100,00" and "50,50" plus one added kit at "30,00" give 180.5; with no rows in
     * either query the total is 0. It reads the kit's current valr_pacote, not the valr_venda
     * stored on the appointment row.
     */
    private void atualizaPreco(){
        double valor_total = 0;

        try{
            PacoteKit mPacoteKit = new PacoteKit(mActivity);
            mPacoteKit.criteria = new Criteria();
            mPacoteKit.criteria.addCondition("astpaco_id = ".concat(String.valueOf(mPacote.id)));
            ArrayList<HashMap<String, String>> mListPacoteKit = mPacoteKit.findAllByAttributes();
            // One Kit lookup per package-kit row, matched by astkit_id.
            for(int i = 0; i < mListPacoteKit.size(); i++){
                Kit mKit = new Kit(mActivity);
                mKit.criteria = new Criteria();
                mKit.criteria.addCondition("id = " + mListPacoteKit.get(i).get("astkit_id"));
                mKit.findByAttributes();

                // Comma is swapped for a dot before parsing; a value the parser rejects throws
                // NumberFormatException, which neither catch here handles.
                valor_total = valor_total + Double.parseDouble(mKit.valr_pacote.replace(",", "."));
            }

            AgendamentoKit mAgendamentoKit = new AgendamentoKit(mActivity);
            mAgendamentoKit.criteria = new Criteria();
            mAgendamentoKit.criteria.addCondition("astagen_id = ".concat(String.valueOf(mActivity.agendamento.id)));
            mAgendamentoKit.criteria.addCondition("astpaco_id = ".concat(String.valueOf(mPacote.id)));
            ArrayList<HashMap<String, String>> mListAgendamentoKit = mAgendamentoKit.findAllByAttributes();
            // This query has no indr_opcional condition, so every appointment-kit row for this
            // appointment and package is added to the total.
            for(int ak = 0; ak < mListAgendamentoKit.size(); ak++){
                Kit mKit = new Kit(mActivity);
                mKit.criteria = new Criteria();
                mKit.criteria.addCondition("id = " + mListAgendamentoKit.get(ak).get("astkit_id"));
                mKit.findByAttributes();

                valor_total = valor_total + Double.parseDouble(mKit.valr_pacote.replace(",", "."));
            }

            // The text is set only after every lookup succeeds; on an ActiveRecordException or
            // IllegalAccessException the previous total stays on screen and the error is logged.
            TextView txtValor = (TextView) this.findViewById(R.id.fragment_negociacao_dialog_pacotes_individual_txt);
            txtValor.setText(StringUtils.formataValor(valor_total));
        }catch (ActiveRecordException e) {
            // String.valueOf lets a null exception message be logged as the text "null".
            Log.d("PacoteIndividualExcepti", String.valueOf(e.getMessage()));
        } catch (IllegalAccessException e) {
            Log.d("PacoteIndividualExcepti", String.valueOf(e.getMessage()));
        }
    }
}
