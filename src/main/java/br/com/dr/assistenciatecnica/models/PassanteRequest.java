/*
 * Plain holder filled by Passante.getRequest and written by Jackson into the posted JSON.
 */
package br.com.dr.assistenciatecnica.models;

public class PassanteRequest {

	public long id;
	public String dthr_agendamento;
	public String dthr_atendimento_consultor;
	public String nome_razao_social;
	public String fone_contato;
	public long astmode_id;
	public String numr_licenca;
	public String desc_veiculo;
	public long astusua_id_consultor;
	public long astempr_id;
	/**
	 * getRequest never sets this field, so it stays null.
	 */
	public String indr_envia;

	
	
}
