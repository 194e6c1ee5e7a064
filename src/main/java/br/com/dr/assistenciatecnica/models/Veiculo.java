/*
 * Maps a vehicle row of ast_veiculo, keyed locally by id_local and linked to a Modelo through
 * astmode_id. getModelo loads that Modelo on demand by matching its id column.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_veiculo")
public class Veiculo extends ActiveRecord {

    @Column(name = "id_local")
    @PrimaryKey
    public int id_local;

    @Column(name = "id")
    public Long id;

    /**
     * Server id of the Modelo, not its local key.
     */
    @Column(name = "astmode_id")
    public Long astmode_id;

    @Column(name = "codg_chassis")
    public String codg_chassis;

    @Column(name = "numr_licenca")
    public String numr_licenca;

    @Column(name = "desc_veiculo")
    public String desc_veiculo;

    @Column(name = "id_integracao")
    public String id_integracao;

    @Column(name = "astempr_id")
    public Long astempr_id;

    public Veiculo(Context context) {
        super(context);
    }

    /**
     * Builds a Criteria on the id column and calls findByAttributes. The Modelo is returned as
     * that call leaves it, with no check that a match exists.
     */
    public Modelo getModelo() throws IllegalAccessException, ActiveRecordException {
        Modelo mModelo = new Modelo(this.context);
        mModelo.criteria = new Criteria();
        mModelo.criteria.addCondition("id = " + this.astmode_id);
        mModelo.findByAttributes();
        return mModelo;
    }
}
