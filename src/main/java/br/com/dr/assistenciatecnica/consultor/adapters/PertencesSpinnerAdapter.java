/*
 * Adapts a list of row maps to a spinner. ArrayAdapter builds both the closed view and each
 * drop-down row, and then each is relabelled with the row's desc_pertence, while the selected item
 * stays the whole map.
 */
package br.com.dr.assistenciatecnica.consultor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner of the belongings catalogue (ast_pertence rows): shows desc_pertence, hands the row.
 */
public class PertencesSpinnerAdapter extends ArrayAdapter<HashMap<String, String>> {

	public PertencesSpinnerAdapter(Context context, int resource, ArrayList<HashMap<String, String>> pertences) {
		super(context, resource, pertences);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setText(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The cast needs a layout whose root is a TextView, both for the resource given to the
	 * constructor and for the drop-down layout.
	 */
	private View setText(View view, int position) {
		((TextView) view).setText(getItem(position).get("desc_pertence"));
		return view;
	}
}
