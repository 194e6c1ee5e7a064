/*
 * Shows the negotiation step of a visit: a list of package and campaign rows for the hosting
 * AtendimentoActivity's agendamento, the price total, and a button that selects reclamacaoTab.
 * onCreateView binds the views and then runs atualizaGrid and atualizaPreco. Those two run again
 * after the current package is cleared and whenever the package dialog closes, so the list and the
 * total change together. A row whose indr_tipo is "C" opens a participate or decline dialog that
 * updates its AgendamentoCampanha. Any other row opens a package dialog built from
 * PacoteIndividual views. The fields dialog_pacotes and executingLongClick are static, so every
 * instance of the fragment shares them.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dr.assistenciatecnica.consultor.AtendimentoActivity;
import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.consultor.adapters.CampanhaItensAdapter;
import br.com.dr.assistenciatecnica.consultor.adapters.NegociacaoInicioAdapter;
import br.com.dr.assistenciatecnica.consultor.atendimento.negociacao.PacoteIndividual;
import br.com.dr.assistenciatecnica.consultor.atendimento.negociacao.PacoteIndividualAttributes;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.android.BaseFragment;
import br.com.dr.assistenciatecnica.framework.utils.StringUtils;
import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AgendamentoCampanha;
import br.com.dr.assistenciatecnica.models.AgendamentoKit;
import br.com.dr.assistenciatecnica.models.AgendamentoPacote;
import br.com.dr.assistenciatecnica.models.Kit;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

public class NegociacaoFragment extends BaseFragment {
	@InjectView(R.id.negociacao_inicio_pacotes) ListView list_inicio_pacotes;
	@InjectView(R.id.fragment_negociacao_total) TextView txt_total;
	@InjectView(R.id.fragment_negociacao_btn_avancar) Button btn_avancar;
	
	/**
	 * Holds only the most recent package dialog, because each package row click replaces it. Its
	 * dismiss listener reruns atualizaGrid and atualizaPreco.
	 */
	public static AlertDialog dialog_pacotes;
	/**
	 * True while the "clear package" confirmation is open. onItemLongClick returns false, so the
	 * same press also delivers an item click, and this flag keeps that click from opening a second
	 * dialog. Each way of closing the confirmation (Sim, Não, Back, a touch outside) resets it.
	 */
	public static boolean executingLongClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_negociacao, container, false);
		
		// Must come before atualizaGrid and atualizaPreco, which use list_inicio_pacotes and
		// txt_total and would otherwise find them null.
		ButterKnife.inject(this, rootView);
		
		initialize();
		
		// Both calls read the agendamento field of the host activity. They cast getActivity() to
		// AtendimentoActivity, so hosting this fragment in any other activity throws
		// ClassCastException.
		atualizaGrid();		
		atualizaPreco();
		
		btn_avancar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AtendimentoActivity activity = (AtendimentoActivity) getActivity();
				activity.actionbar.selectTab(activity.reclamacaoTab);
			}
		});
		
		return rootView;
	}
	
	/**
	 * Atualiza a lista com os valores dos pacotes e campanhas
	 */
	private void atualizaGrid() {
		// A new adapter is built on each call, so every refresh rebuilds the rows from storage. It
		// is read back into a final local so that the item-click listener reads the adapter
		// installed by this call.
		list_inicio_pacotes.setAdapter(new NegociacaoInicioAdapter((AtendimentoActivity) getActivity()));
		final NegociacaoInicioAdapter adapter = (NegociacaoInicioAdapter) list_inicio_pacotes.getAdapter();
		
		// For a finalized agendamento this call installs neither listener, so rows can't be
		// cleared or opened.
		if(!((AtendimentoActivity) getActivity()).agendamento.isFinalizado()) {
			// Clears any value left over from an earlier list before the new listeners are
			// installed.
			executingLongClick = false;
			list_inicio_pacotes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long itemId) {
					try {
						executingLongClick = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						builder.setMessage("Limpar o pacote selecionado?");
						
						builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cleared before the update, so item clicks work again even when
								// the update throws.
								executingLongClick = false;
								try {
									((AtendimentoActivity) getActivity()).agendamento.astpaco_id = 0L;
									((AtendimentoActivity) getActivity()).agendamento.indr_envia = "S";
									
									// The grid and the total are refreshed only when the update
									// reports success.
									if (((AtendimentoActivity) getActivity()).agendamento.update()) {
										// Refreshes both the list and the total, since clearing
										// astpaco_id changes which kits atualizaPreco sums.
										NegociacaoFragment.this.atualizaGrid();
										NegociacaoFragment.this.atualizaPreco();
									}
								} catch (Exception excep) {
									// Any failure is only logged, and the list keeps showing the
									// old package.
									Log.d("NegociacaoFragmentExcep", excep.getMessage());
								}
							}
						});

						builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								executingLongClick = false;
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								executingLongClick = false;
							}
						});

						builder.show();
					} catch (Exception excep) {
						Log.d("PacoteIndividualExcepti", excep.getMessage());
					}
					
					return false;
				}
			});
			
            list_inicio_pacotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                    if(!executingLongClick) { // Se não está executando o long click
                        // Each row is a string map taken from NegociacaoInicioAdapter. Only
                        // indr_tipo "C" takes the campaign branch, and every other value is
                        // handled as a package row.
                        HashMap<String, String> mMap = (HashMap<String, String>) adapter.getItem(position);

                        if (mMap.get("indr_tipo").equals("C")) {
                            try {
                                final AgendamentoCampanha mAgendamentoCampanha = new AgendamentoCampanha(getActivity());

                                Criteria mCriteriaAgendamentoCampanha = new Criteria();
                                // Looks up the campaign record by the id that the row carries.
                                mCriteriaAgendamentoCampanha.addCondition("id = " + mMap.get("id"));
                                mAgendamentoCampanha.criteria = mCriteriaAgendamentoCampanha;

                                mAgendamentoCampanha.findByAttributes();

                                // A zero id_local is taken to mean that no record matched, and
                                // then no dialog opens.
                                if (mAgendamentoCampanha.id_local != 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    LayoutInflater inflater = getActivity().getLayoutInflater();

                                    View viewDialog = inflater.inflate(R.layout.fragment_negociacao_dialog_campanha, null);

                                    ListView mListItensCampanha = (ListView) viewDialog.findViewById(R.id.fragment_negociacao_dialog_campanha_list);
                                    mListItensCampanha.setAdapter(new CampanhaItensAdapter((AtendimentoActivity) getActivity(), mMap));

                                    builder.setView(viewDialog);

                                    // Both buttons set indr_aprovado ("S" or "N") and indr_envia
                                    // "S", then call update. Unlike the package dialog, this
                                    // dialog refreshes neither the list nor the total afterwards.
                                    builder.setPositiveButton("Participar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                mAgendamentoCampanha.indr_aprovado = "S";
                                                mAgendamentoCampanha.indr_envia = "S";
                                                mAgendamentoCampanha.update();
                                            } catch (ActiveRecordException excep) {
                                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                                            } catch (IllegalAccessException excep) {
                                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                                            }
                                        }
                                    });

                                    builder.setNegativeButton("Não Participar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                mAgendamentoCampanha.indr_aprovado = "N";
                                                mAgendamentoCampanha.indr_envia = "S";
                                                mAgendamentoCampanha.update();
                                            } catch (ActiveRecordException excep) {
                                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                                            } catch (IllegalAccessException excep) {
                                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                                            }
                                        }
                                    });

                                    builder.setTitle("Participação Campanha/Recall");

                                    // Cancelling does nothing, so backing out leaves indr_aprovado
                                    // unchanged.
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        /*
                                         * Não implementado
                                         */
                                        }
                                    });

                                    builder.create().show();
                                }
                            } catch (ActiveRecordException excep) {
                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                            } catch (IllegalAccessException excep) {
                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                            }
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                final LayoutInflater inflater = getActivity().getLayoutInflater();

                                final View viewDialog = inflater.inflate(R.layout.fragment_negociacao_dialog_pacotes, null);

                                AgendamentoPacote mAgendamentoPacote = new AgendamentoPacote(getActivity());

                                Criteria mCriteriaAgendamentoPacote = new Criteria();
                                // Fetches every package record for the row's astagen_id, ordered
                                // by numr_sequencia.
                                mCriteriaAgendamentoPacote.addCondition("astagen_id = " + mMap.get("astagen_id"));
                                mAgendamentoPacote.criteria = mCriteriaAgendamentoPacote;

                                mAgendamentoPacote.criteria.addOrder("numr_sequencia");

                                ArrayList<HashMap<String, String>> mListAgendamentoPacote = mAgendamentoPacote.findAllByAttributes();

                                LinearLayout mLinearLayout = (LinearLayout) viewDialog.findViewById(R.id.fragment_negociacao_dialog_pacotes_layout);

                                // Adds one PacoteIndividual view per record, in the fetched order.
                                // An empty result gives a dialog with an empty layout.
                                for (int ap = 0; ap < mListAgendamentoPacote.size(); ap++) {
                                    PacoteIndividual mPacoteIndividual = new PacoteIndividual((AtendimentoActivity) getActivity(), new PacoteIndividualAttributes(), mListAgendamentoPacote.get(ap));
                                    mLinearLayout.addView(mPacoteIndividual);
                                }

                                builder.setView(viewDialog);

                                builder.setTitle("Seleção de Pacote");

                                // Stored in the static field before it is shown, replacing any
                                // reference to an earlier package dialog.
                                dialog_pacotes = builder.create();

                                // Any kind of close, whether button, Back or outside touch,
                                // rebuilds the list and recomputes the total, so whatever the
                                // dialog changed shows at once.
                                dialog_pacotes.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        NegociacaoFragment.this.atualizaGrid();
                                        NegociacaoFragment.this.atualizaPreco();
                                    }
                                });

                                dialog_pacotes.show();
                            } catch (ActiveRecordException excep) {
                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                            } catch (IllegalAccessException excep) {
                                Log.d("NegociacaoFragmentExcep", excep.getMessage());
                            }
                        }
                    }
                }
            });
		}
	}
	
	/**
	 * Atualiza o preço do atendimento
	 * 
	 */
	public void atualizaPreco() {
		// The total is the sum of valr_pacote over the Kit records linked by AgendamentoKit to
		// this agendamento and its current package. For example, kits priced "120,50" and "79,50"
		// give 200.0.
		double valor = 0;
		
		try {
			// The agendamento is re-read from storage instead of being taken from the activity, so
			// astpaco_id reflects the latest update. After a clear it is 0, and only kits stored
			// with astpaco_id 0 are counted.
			Agendamento mAgendamento = new Agendamento(getActivity());
			mAgendamento.criteria = new Criteria();
			mAgendamento.criteria.addCondition("id = " + ((AtendimentoActivity) getActivity()).agendamento.id);
			mAgendamento.findByAttributes();
			
			AgendamentoKit mAgendamentoKit = new AgendamentoKit(getActivity());
			mAgendamentoKit.criteria = new Criteria();
			mAgendamentoKit.criteria.addCondition("astagen_id = " + ((AtendimentoActivity) getActivity()).agendamento.id);
			mAgendamentoKit.criteria.addCondition("astpaco_id = " + mAgendamento.astpaco_id);
			
			ArrayList<HashMap<String, String>> mListAgendamentoKit = mAgendamentoKit.findAllByAttributes();
			
			for(int i = 0; i < mListAgendamentoKit.size(); i++) {
				Kit mKit = new Kit(getActivity());
				mKit.criteria = new Criteria();
				mKit.criteria.addCondition("id = " + mListAgendamentoKit.get(i).get("astkit_id"));
				mKit.findByAttributes();
				
				// A kit id that matches no Kit record leaves id_local at 0 and adds nothing.
				if(mKit.id_local != 0) {
					// Commas become points so that parseDouble accepts the value, for example
					// "1234,56" becomes 1234.56. A value with two separators, such as "1.234,56",
					// makes parseDouble throw NumberFormatException, which neither catch below
					// handles.
					valor += Double.parseDouble(mKit.valr_pacote.replace(",", "."));
				}
			}			
			
			// Formats the sum with StringUtils.formataValor.
			txt_total.setText(StringUtils.formataValor(valor));
		} catch (ActiveRecordException excep) {
			// On a lookup failure txt_total is not written, so it keeps its previous text.
			Log.d("NegociacaoFragmentExcep", excep.getMessage());
		} catch (IllegalAccessException excep) {
			Log.d("NegociacaoFragmentExcep", excep.getMessage());
		}
	}
}
