/*
 * Stored record that links a consultant to a user and to a scheduled appointment, with lookups
 * that load those two related records. statusAtendimento turns the presence of a matching
 * Agendamento row into a status label. getUsuario and getAgendamento each build a fresh record
 * from the stored foreign key, load it and pass any exception up to the caller.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;
import android.util.Log;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_consultor")
public class Consultor extends ActiveRecord {

    @Column(name = "id")
    public Long id;

    /**
     * id_local is the primary key of the local table, while id is kept in a separate column.
     */
    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;

    @Column(name = "astagen_id")
    public long astagen_id;

    @Column(name = "astusua_id")
    public long astusua_id;

    public Consultor(Context context){
        super(context);
    }

    public String statusAtendimento(){
        // Stays empty when either exception is caught below, so callers get a blank label instead
        // of an error.
        String status = "";

        try {

            Agendamento agendamento = new Agendamento(context);

            Criteria criteria = new Criteria();
            criteria.addCondition("id = " + this.astagen_id);
            agendamento.criteria = criteria;

            agendamento.findByAttributes();

            // A lookup that finds no row leaves id_local at 0.
            if(agendamento.id_local == 0){
                status = "Livre";
            } else {
                status = "Em atendimento";
            }

        } catch (ActiveRecordException e) {
            Log.d("ConsultorException", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("ConsultorException", e.getMessage());
        }

        return status;
    }

    public Usuario getUsuario() throws ActiveRecordException, IllegalAccessException {
        Usuario mUsuario = new Usuario(context);
        // Only the id attribute is set here, whereas statusAtendimento builds a Criteria; the
        // returned Usuario holds whatever findByAttributes leaves in it.
        mUsuario.id = this.astusua_id;
        mUsuario.findByAttributes();

        return mUsuario;
    }

    public Agendamento getAgendamento() throws ActiveRecordException, IllegalAccessException {
        Agendamento mAgendamento = new Agendamento(context);
        mAgendamento.id = this.astagen_id;
        mAgendamento.findByAttributes();

        return mAgendamento;
    }
}
