/*
 * Serializable transfer form of an Agendamento, carrying its columns plus nested EntidadeRequest,
 * VeiculoRequest, UsuarioRequest and PacoteKitRequest objects and lists of campanhas and pacotes.
 * getActiveRecord moves a subset of the scalar fields into a new Agendamento; the nested objects
 * and lists are not converted here.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class AgendamentoRequest implements Serializable {

    public Long id;
    public Long astempr_id;
    public Long astusua_id_consultor;
    public String dthr_agendamento;
    public String dthr_agendamento_finalizado;
    public Long astentd_id;
    public Long astveic_id;
    public String desc_km;
    public Long astpaco_id;
    public String desc_assinatura;
    public String desc_observacao;
    public String desc_combustivel;
    public String dthr_atendimento_recepcao;
    public String dthr_atendimento_consultor;
    public String indr_status;
    public String indr_tipo;
    public String indr_envia;
    public String token;
    public String empresa;
    public String nome_razao_social;
    public String desc_telefone;
    public String desc_ddd;
    public String desc_email;
    public String campanha;
    public UsuarioRequest consultor;
    public String desc_campanha;
    public String valr_a_pagar;
    public String valr_pago;
    public String numr_licenca;
    /**
     * id_local is a boxed Long here and is not copied by getActiveRecord, so the built record does
     * not receive it.
     */
    public Long id_local;

    public List<AgendamentoCampanhaRequest> campanhas;

    public EntidadeRequest cliente;
    public VeiculoRequest veiculo;
    public PacoteKitRequest pacoteKit;
    public List<AgendamentoPacoteRequest> pacotes;

    /**
     * Copies 17 fields; among those not copied are dthr_agendamento_finalizado, desc_combustivel,
     * indr_tipo, token, empresa, nome_razao_social, desc_email, campanha, valr_a_pagar, valr_pago,
     * numr_licenca and id_local, so the built record receives none of them.
     */
    public Agendamento getActiveRecord(Context context){
        Agendamento mAgendamento = new Agendamento(context);
        mAgendamento.id = this.id;
        mAgendamento.astempr_id = this.astempr_id;
        mAgendamento.astusua_id_consultor = this.astusua_id_consultor;
        mAgendamento.dthr_agendamento = this.dthr_agendamento;
        mAgendamento.astentd_id = this.astentd_id;
        mAgendamento.astveic_id = this.astveic_id;
        mAgendamento.desc_km = this.desc_km;
        mAgendamento.astpaco_id = this.astpaco_id;
        mAgendamento.desc_assinatura = this.desc_assinatura;
        mAgendamento.desc_observacao = this.desc_observacao;
        mAgendamento.dthr_atendimento_recepcao = this.dthr_atendimento_recepcao;
        mAgendamento.dthr_atendimento_consultor = this.dthr_atendimento_consultor;
        mAgendamento.indr_status = this.indr_status;
        mAgendamento.indr_envia = this.indr_envia;
        mAgendamento.desc_telefone = this.desc_telefone;
        mAgendamento.desc_ddd = this.desc_ddd;
        mAgendamento.desc_campanha = this.desc_campanha;

        return mAgendamento;
    }


}
