/*
 * Field holder matching the four fields Avaria.setRequest and getRequest exchange.
 */
package br.com.dr.assistenciatecnica.models;

public class AvariaRequest {
    public Long id;
    public long numr_x;
    public long numr_y;
    public Long astagen_id;

}
