/*
 * Binds LoginActivity's view fields to the views in its inflated layout by resource id, casting
 * each view to the widget type of its field, and reset clears them again. Each findRequiredView
 * call receives the field's description, so a missing view can be reported by field name.
 */
package br.com.dr.assistenciatecnica.consultor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.dr.assistenciatecnica.consultor.LoginActivity target, Object source) {

    View view;
    view = finder.findRequiredView(source,
      R.id.login_btn_entrar, "field 'btn_entrar'");
    target.btn_entrar = (Button) view;
    view = finder.findRequiredView(source,
      R.id.login_btn_config, "field 'btn_config'");
    target.btn_config = (Button) view;
    view = finder.findRequiredView(source,
      R.id.login_btn_sair, "field 'btn_sair'");
    target.btn_sair = (Button) view;
    view = finder.findRequiredView(source,
      R.id.login_txt_login, "field 'txt_login'");
    target.txt_login = (EditText) view;
    view = finder.findRequiredView(source,
      R.id.login_txt_password, "field 'txt_password'");
    target.txt_password = (EditText) view;
    view = finder.findRequiredView(source,
      R.id.login_container, "field 'layout'");
    target.layout = (LinearLayout) view;
    view = finder.findRequiredView(source,
      R.id.login_lbl_version, "field 'lbl_version'");
    target.lbl_version = (TextView) view;
  }

  /**
   * Nulls every field that inject sets, so the activity no longer holds references to the views
   * once it is unbound.
   */
  public static void reset(br.com.dr.assistenciatecnica.consultor.LoginActivity target) {

    target.btn_entrar = null;
    target.btn_config = null;
    target.btn_sair = null;
    target.txt_login = null;
    target.txt_password = null;
    target.layout = null;
    target.lbl_version = null;
  }
}
