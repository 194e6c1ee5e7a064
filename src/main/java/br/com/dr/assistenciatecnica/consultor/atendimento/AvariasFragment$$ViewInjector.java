/*
 * Binds the damage screen's car image, advance button, damage grid and overlay layout into the
 * fields of an AvariasFragment, and clears them again. inject looks up each id in the source
 * through the finder, which requires every view to be present, and casts it to the field's type.
 * reset sets the same four fields back to null.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class AvariasFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.AvariasFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.avarias_imagem_carro, "field 'imageCarro'");
    target.imageCarro = (ImageView) view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.fragment_avarias_button_next, "field 'btn_avancar'");
    target.btn_avancar = (Button) view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.avarias_list, "field 'list'");
    target.list = (GridView) view;
    view = finder.findRequiredView(source, br.com.dr.assistenciatecnica.consultor.R.id.fragment_avarias_rl, "field 'rl'");
    target.rl = (RelativeLayout) view;
  }

  public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.AvariasFragment target) {
    target.imageCarro = null;
    target.btn_avancar = null;
    target.list = null;
    target.rl = null;
  }
}
