/*
 * Maps ast_agendamento_kit rows via ActiveRecord and links each row to its Kit and to an
 * AgendamentoKitRequest. getKit runs a lookup on Kit filtered by astkit_id, and getRequest copies
 * the column values into a request object. The id-like columns are boxed Longs, so they can be
 * null, unlike the int primary key id_local.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.Criteria;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;

@Table(name = "ast_agendamento_kit")
public class AgendamentoKit extends ActiveRecord {

    @PrimaryKey
    @Column(name = "id_local")
    public int id_local;
    @Column(name = "id")
    public Long id;
    @Column(name = "astkit_id")
    public Long astkit_id;
    @Column(name = "valr_venda")
    public String valr_venda;
    @Column(name = "astagen_id")
    public Long astagen_id;
    @Column(name = "astpaco_id")
    public Long astpaco_id;
    @Column(name = "astchit_id")
    public Long astchit_id;
    @Column(name = "indr_opcional")
    public String indr_opcional;
    @Column(name = "indr_envia")
    public String indr_envia;


    public AgendamentoKit(Context context) {
        super(context);
    }

    /**
     * Builds a new Kit with this record's Context and an id criterion, then calls findByAttributes
     * on it and returns that same instance.
     */
    public Kit getKit() throws ActiveRecordException, IllegalAccessException {
        Kit mKit = new Kit(context);
        mKit.criteria = new Criteria();
        // The id is concatenated into the condition text, so a null astkit_id gives the text "id =
        // null".
        mKit.criteria.addCondition("id = "+ astkit_id);
        mKit.findByAttributes();
        return mKit;
    }

     /**
      * Copies seven fields; id_local and indr_envia are left out, and the request's kit and
      * produtos stay null.
      */
     public AgendamentoKitRequest getRequest(){
        AgendamentoKitRequest mAgendamentoKitRequest = new AgendamentoKitRequest();
         mAgendamentoKitRequest.id = this.id;
         mAgendamentoKitRequest.astkit_id = this.astkit_id;
         mAgendamentoKitRequest.valr_venda = this.valr_venda;
         mAgendamentoKitRequest.astagen_id = this.astagen_id;
         mAgendamentoKitRequest.astpaco_id = this.astpaco_id;
         mAgendamentoKitRequest.astchit_id = this.astchit_id;
         mAgendamentoKitRequest.indr_opcional = this.indr_opcional;

        return mAgendamentoKitRequest;
    }
}
