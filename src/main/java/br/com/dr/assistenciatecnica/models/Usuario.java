/*
 * Maps a user row of ast_usuario, keyed locally by id_local, with a nullable Long server id and
 * all other mapped columns held as strings. Instances are filled by
 * UsuarioRequest.getActiveRecord.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;

@Table(name = "ast_usuario")
public class Usuario extends ActiveRecord {

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "id")
    public Long id;

    @Column(name = "nome_rede_usuario")
    public String nome_rede_usuario;

    @Column(name = "nome_usuario")
    public String nome_usuario;

    @Column(name = "id_integracao")
    public String id_integracao;

    @Column(name = "indr_cargo")
    public String indr_cargo;

    @Column(name = "desc_senha")
    public String desc_senha;

    @Column(name = "astempr_id")
    public String astempr_id;

    @Column(name = "perc_desconto")
    public String perc_desconto;

    public String desc_uid;
    public String desc_ip;
    public Long parempr_id;
    public String desc_login;

    public Usuario(Context context) {
        super(context);
    }
}
