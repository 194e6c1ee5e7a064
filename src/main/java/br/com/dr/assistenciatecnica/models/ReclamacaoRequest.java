/*
 * Boxed-field holder exchanged with Reclamacao through its getRequest and setRequest.
 */
package br.com.dr.assistenciatecnica.models;

public class ReclamacaoRequest {

	public Long id;
	public Long astagen_id;
	public String desc_reclamacao;
	
}
