/*
 * Stores a scheduling record (customer name, phone, plate, vehicle, consultant, company) in
 * ast_passante and pushes it to the server. getRequest copies the row into a PassanteRequest. send
 * turns that request into JSON with Jackson and posts it to the API URL read from Parametros row
 * 1. On HTTP 200 it sets indr_envia to "N" and updates the row. Every failure is logged or printed
 * and swallowed, leaving indr_envia as it was.
 */
package br.com.dr.assistenciatecnica.models;

import android.content.Context;

import br.com.dr.assistenciatecnica.framework.activerecord.ActiveRecord;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Column;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.PrimaryKey;
import br.com.dr.assistenciatecnica.framework.activerecord.annotations.Table;
import br.com.dr.assistenciatecnica.framework.activerecord.exceptions.ActiveRecordException;
import br.com.dr.assistenciatecnica.framework.services.FastSAGAPollService;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@Table(name = "ast_passante")
public class Passante extends ActiveRecord{

	public Passante(Context context) {
		super(context);
	}

	@PrimaryKey
	@Column(name = "id_local")
	public int id_local;
	
	@Column(name = "id")
	public long id;
	
	@Column(name = "dthr_agendamento")
	public String dthr_agendamento;
	
	@Column(name = "nome_razao_social")
	public String nome_razao_social;
	
	@Column(name = "fone_contato")
	public String fone_contato;
	
	@Column(name = "astmode_id")
	public long astmode_id;
	
	@Column(name = "numr_licenca")
	public String numr_licenca;
	
	@Column(name = "desc_veiculo")
	public String desc_veiculo;
	
	@Column(name = "astusua_id_consultor")
	public long astusua_id_consultor;
	
	@Column(name = "astempr_id")
	public long astempr_id;
	
	/**
	 * Send flag. send sets it to "N" only after a post returns status 200.
	 */
	@Column(name = "indr_envia")
	public String indr_envia;
	
	/**
	 * dthr_agendamento fills both dthr_agendamento and dthr_atendimento_consultor. indr_envia is
	 * not copied, so it stays null in the request.
	 */
	public PassanteRequest getRequest(){
		PassanteRequest mPassanteRequest = new PassanteRequest();
		mPassanteRequest.id = this.id;
		mPassanteRequest.dthr_agendamento = this.dthr_agendamento;
		mPassanteRequest.dthr_atendimento_consultor = this.dthr_agendamento;
		mPassanteRequest.nome_razao_social = this.nome_razao_social;
		mPassanteRequest.fone_contato = this.fone_contato;
		mPassanteRequest.astmode_id = this.astmode_id;
		mPassanteRequest.numr_licenca = this.numr_licenca;
		mPassanteRequest.desc_veiculo = this.desc_veiculo;
		mPassanteRequest.astusua_id_consultor = this.astusua_id_consultor;
		mPassanteRequest.astempr_id = this.astempr_id;
		return mPassanteRequest;
	}
	
	/**
	 * Does nothing when id_local is 0. It needs a Parametros row with key 1 for the URL, and
	 * passes usuarioPrefs through to post.
	 */
	public void send(Context context, Map<String, ?> usuarioPrefs){
		if (id_local != 0){
			try {
				PassanteRequest mPassanteRequest = getRequest();
				ObjectMapper mObjectMapper = new ObjectMapper();
				String json = mObjectMapper.writeValueAsString(mPassanteRequest);
				Parametros mParametros = new Parametros(context);
				mParametros.findByPk(1);
				// The id argument is used only if the format string holds a specifier. With base
				// B, the final URL is B/agendamento?indr_tipo=S.
				String url = String.format(mParametros.api+"/agendamento", mPassanteRequest.id);
				url += "?indr_tipo=S";
				HttpResponse mHttpResponse = post(url,json,usuarioPrefs);
				// Only status 200 counts as success. Any other code logs the JSON and the response
				// text and leaves the row unchanged.
				if (mHttpResponse.getStatusLine().getStatusCode() == 200){
					log("enviaDadosPassante", "Passante enviado");
					// Marks the row as sent; update then writes this change back.
					indr_envia= "N";
					update();
				}else{
					log("enviaDadosPassante","Falha no envio do passante ["+json+"] "+FastSAGAPollService.responseToString(mHttpResponse));
				}
			} catch (JsonMappingException e){
				log("enviaDadosPassante",e.getMessage());
			} catch (JsonGenerationException e) {
				log("enviaDadosPassante",e.getMessage());
			} catch (IOException e) {
				log("enviaDadosPassante",e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
		}
	}
	
}
