/*
 * View click listener built with a View, the host Activity, an item id as a String, and the
 * PertencesFragment. The constructor stores all four so that they are available when a click
 * arrives.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.app.Activity;
import android.view.View;

import br.com.dr.assistenciatecnica.consultor.atendimento.PertencesFragment;

public class OnClickDeletePertenceListener implements View.OnClickListener {

	private View v;
	
	private Activity mActivity;
	
	/** The id. */
	private String id;

	/** The pertences fragment. */
	private PertencesFragment pertencesFragment;

	/**
	 * Instantiates a new on click delete pertence listener.
	 *
	 * @param v the v
	 * @param mActivity the m activity
	 * @param id the id
	 * @param pertencesFragment the pertences fragment
	 */
	public OnClickDeletePertenceListener(View v, Activity mActivity, String id, PertencesFragment pertencesFragment) {
		this.v = v;
		this.mActivity = mActivity;
		this.id = id;
		this.pertencesFragment = pertencesFragment;
	}

	/**
	 * The onClick parameter v shadows the field v; use this.v to reach the View given at
	 * construction.
	 */
	@Override
	public void onClick(View v) {
	}
}
