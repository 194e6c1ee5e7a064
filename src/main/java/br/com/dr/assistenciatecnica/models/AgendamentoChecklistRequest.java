/*
 * Plain public-field holder with no methods or table mapping; callers fill and read it directly.
 */
package br.com.dr.assistenciatecnica.models;

public class AgendamentoChecklistRequest {
    public long id;
    public long astagen_id;
    public long astchec_id;
    public long astchit_id;
    public String indr_aprovado;
    public int id_local;
    public String indr_envia;
}
