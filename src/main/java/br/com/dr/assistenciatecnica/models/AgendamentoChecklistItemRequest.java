/*
 * Plain payload filled by AgendamentoChecklistItem.getRequest; it carries no local key.
 */
package br.com.dr.assistenciatecnica.models;

public class AgendamentoChecklistItemRequest {
    public long id;
    public long astagen_id;
    public long astchit_id;
    public String indr_resposta;
}
