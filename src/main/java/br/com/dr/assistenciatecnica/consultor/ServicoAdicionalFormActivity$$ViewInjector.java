/*
 * Binds the widget fields of the additional-service form activity to views looked up by id, and
 * clears them again. inject asks the ButterKnife finder for each of the eight required views in
 * the given source, casts each one to the field's declared type, and assigns it to the target.
 * reset sets the same eight fields back to null.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torvotia.currencyedittext.CurrencyEditText;

public class ServicoAdicionalFormActivity$$ViewInjector {
	/**
	 * The source must already hold a layout with all eight ids, because findRequiredView fails on
	 * the first id it cannot find and names the quoted field in its message.
	 */
	public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.ServicoAdicionalFormActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_button_salvar, "field 'buttonSalvar'");
		target.buttonSalvar = (Button) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_button_voltar, "field 'buttonVoltar'");
		target.buttonVoltar = (Button) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_button_add_image, "field 'buttonAddImage'");
		target.buttonAddImage = (Button) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_desc_servico, "field 'textViewDescServico'");
		target.textViewDescServico = (TextView) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_valr_servico, "field 'textViewValrServico'");
		// A view of any other class at this id fails the cast with a ClassCastException, since the
		// field is a CurrencyEditText and not a plain TextView.
		target.textViewValrServico = (CurrencyEditText) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_desc_observacao, "field 'textViewDescObservacao'");
		target.textViewDescObservacao = (TextView) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_image_list, "field 'gridViewImageList'");
		target.gridViewImageList = (GridView) view;
		view = finder.findRequiredView(source, R.id.activity_servico_adicional_form_galeria, "field 'linearLayoutGaleria'");
		target.linearLayoutGaleria = (LinearLayout) view;
	}

	/**
	 * Clears exactly the fields that inject sets, so the target holds no references to the old
	 * views.
	 */
	public static void reset(br.com.dr.assistenciatecnica.consultor.ServicoAdicionalFormActivity target) {
		target.buttonSalvar = null;
		target.buttonVoltar = null;
		target.buttonAddImage = null;
		target.textViewDescServico = null;
		target.textViewValrServico = null;
		target.textViewDescObservacao = null;
		target.gridViewImageList = null;
		target.linearLayoutGaleria = null;
	}
}
