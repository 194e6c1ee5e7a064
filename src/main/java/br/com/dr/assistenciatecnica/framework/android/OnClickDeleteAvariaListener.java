/*
 * Dialog button listener that is created with a View and keeps it in a field for the life of the
 * listener.
 */
package br.com.dr.assistenciatecnica.framework.android;

import android.content.DialogInterface;
import android.view.View;

public class OnClickDeleteAvariaListener implements DialogInterface.OnClickListener {

	private View v;
	
	/**
	 * Instantiates a new on click delete avaria listener.
	 *
	 * @param v the v
	 */
	public OnClickDeleteAvariaListener(View v) {
		this.v = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
