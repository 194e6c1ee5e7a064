/*
 * Declares the backend HTTP endpoints as an annotated interface: /login, listing and updating
 * /agendamento, /consultor-tecnico, /reclamacao, and the avaria, cliente-atendido and pertence
 * sub-resources of an agendamento. Every method returns void and hands the response, decoded into
 * the Callback's type parameter, to that callback. Header arguments are sent as the Authorization
 * header exactly as the caller passes them, Path arguments replace {id}, QueryParam arguments
 * become query string parameters and Body objects become the request body.
 */
package br.com.dr.assistenciatecnica.framework.rest;

import br.com.dr.assistenciatecnica.models.Agendamento;
import br.com.dr.assistenciatecnica.models.AvariaRequest;
import br.com.dr.assistenciatecnica.models.Consultor;
import br.com.dr.assistenciatecnica.models.PertenceRequest;
import br.com.dr.assistenciatecnica.models.ReclamacaoRequest;
import br.com.dr.assistenciatecnica.models.UsuarioRequest;

import java.util.List;

import ly.apps.android.rest.client.Callback;
import ly.apps.android.rest.client.annotations.Body;
import ly.apps.android.rest.client.annotations.GET;
import ly.apps.android.rest.client.annotations.Header;
import ly.apps.android.rest.client.annotations.POST;
import ly.apps.android.rest.client.annotations.PUT;
import ly.apps.android.rest.client.annotations.Path;
import ly.apps.android.rest.client.annotations.QueryParam;
import ly.apps.android.rest.client.annotations.RestService;

@RestService
public interface FastSAGAAPI {

    /**
     * Login and postClienteAtendido are the only calls that take no Authorization header.
     */
    @POST("/login")
    public void logar(@Body UsuarioRequest usuario, Callback<UsuarioRequest> callback);

    /**
     * The query parameter names match the Agendamento column names astempr_id, dthr_agendamento
     * and indr_status.
     */
    @GET("/agendamento")
    public void getAgendamentos(@Header("Authorization") String authorization,
                                @QueryParam("astempr_id") Long empresa_id,
                                @QueryParam("dthr_agendamento") String dthr_agendamento,
                                @QueryParam("indr_status") String indr_status,
                                Callback<List<Agendamento>> callback);

    @GET("/consultor-tecnico")
    public void getConsultorTecnico(@Header("Authorization") String authorization,
                                    @QueryParam("dthr_agendamento") String dthr_agendamento,
                                    Callback<List<Consultor>> callback);

    @POST("agendamento/{id}/avaria")
    public void postAvaria(@Header("Authorization") String authorization,
                            @Path("id") Long astagen_id,
                            @Body AvariaRequest avaria,
                            Callback<AvariaRequest> callback);

    @POST("/reclamacao")
    public void postReclamacao(@Header("Authorization") String authorization,
                            @Body ReclamacaoRequest reclamacao,
                            Callback<ReclamacaoRequest> callback);

    /**
     * Sends a whole Agendamento as the body, whereas Agendamento.send builds a PUT to the same
     * path by hand from an AgendamentoRequest.
     */
    @PUT("/agendamento/{id}")
    public void putAgendamento(@Header("Authorization") String authorization,
                               @Path("id") Long id,
                               @Body Agendamento agendamento,
                               Callback<Agendamento> callback);

    /**
     * No body is sent and the reply is read as a String; only the path id identifies the
     * agendamento.
     */
    @POST("/agendamento/{id}/cliente-atendido")
    public void postClienteAtendido(@Path("id") Long id, Callback<String> callback);

    @POST("/agendamento/{id}/pertence")
    public void postPertence(@Header("Authorization") String authorization,
                             @Path("id") Long id, @Body PertenceRequest pertence,
                             Callback<PertenceRequest> callback);
}
