/*
 * Holds one fragment per tab and swaps it in and out of the single container through the
 * transaction the ActionBar passes in.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import br.com.dr.assistenciatecnica.consultor.R;

/**
 * Puts the tab's fragment in the visit screen's container when the tab is selected and removes it
 * when it is left, so each tab rebuilds its view (and DadosFragment checks its data on detach).
 * The ActionBar commits the transaction.
 */
public class TabListener implements ActionBar.TabListener {

	private final Fragment fragment;

	public TabListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// This replaces rather than adds, so whatever the previous tab left in the container is
		// gone before this fragment shows.
		ft.replace(R.id.atendimento_fragment_container, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.remove(fragment);
	}

	/**
	 * Reselecting does nothing, so the shown fragment keeps its state.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
