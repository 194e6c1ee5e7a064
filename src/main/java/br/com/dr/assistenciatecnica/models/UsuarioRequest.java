/*
 * User data as received from the server. getActiveRecord copies every field except status,
 * atendimento_atual and proximo_agendamento into a new Usuario, leaving id_local at its default.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

public class UsuarioRequest {
    public Long id;
    public String nome_rede_usuario;
    public String nome_usuario;
    public String id_integracao;
    public String indr_cargo;
    public String desc_senha;
    public String astempr_id;
    public String perc_desconto;

    /**
     * These three have no counterpart in Usuario and are dropped by getActiveRecord.
     */
    public String status;
    public String atendimento_atual;
    public String proximo_agendamento;

    public String desc_uid;
    public String desc_ip;
    public Long parempr_id;
    public String desc_login;

    public Usuario getActiveRecord(Context mContext) {
        Usuario mUsuario = new Usuario(mContext);
        mUsuario.desc_login = this.desc_login;
        mUsuario.desc_senha = this.desc_senha;
        mUsuario.desc_ip = this.desc_ip;
        mUsuario.desc_uid = this.desc_uid;
        mUsuario.id = this.id;
        mUsuario.parempr_id = this.parempr_id;
        mUsuario.nome_usuario = this.nome_usuario;
        mUsuario.nome_rede_usuario = this.nome_rede_usuario;
        mUsuario.id_integracao = this.id_integracao;
        mUsuario.indr_cargo = this.indr_cargo;
        mUsuario.perc_desconto = this.perc_desconto;
        mUsuario.astempr_id = this.astempr_id;
        return mUsuario;
    }
}
