/*
 * Binds the five views that AssinaturaFragment uses, finding each by its resource id in source and
 * casting it into the matching field. reset nulls the same five fields.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import br.com.dr.assistenciatecnica.consultor.R;
import br.com.dr.assistenciatecnica.framework.android.SignatureView;

import butterknife.ButterKnife;

public class AssinaturaFragment$$ViewInjector {
    /**
     * findRequiredView fails when an id is absent from source, and the quoted field name goes into
     * that error message.
     */
    public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.atendimento.AssinaturaFragment target, Object source) {
        View view;

        view = finder.findRequiredView(source, R.id.fragment_assinatura_assinatura, "field 'assinatura'");
        target.assinatura = (SignatureView) view;

        view = finder.findRequiredView(source, R.id.fragment_assinatura_cancelar, "field 'btn_cancelar'");
        target.btn_cancelar = (Button) view;

        view = finder.findRequiredView(source, R.id.fragment_assinatura_email, "field 'btn_email'");
        target.btn_email = (Button) view;

        view = finder.findRequiredView(source, R.id.fragment_assinatura_finalizar, "field 'btn_finalizar'");
        target.btn_finalizar = (Button) view;

        view = finder.findRequiredView(source, R.id.fragment_assinatura_image, "field 'fragment_assinatura_image'");
        target.fragment_assinatura_image = (ImageView) view;

    }

    /**
     * Clears every field set by inject, so the fragment holds no references to those views
     * afterwards.
     */
    public static void reset(br.com.dr.assistenciatecnica.consultor.atendimento.AssinaturaFragment target) {
        target.assinatura = null;
        target.btn_cancelar = null;
        target.btn_email = null;
        target.btn_finalizar = null;
        target.fragment_assinatura_image = null;

    }
}
