/*
 * Holds a single error message text in a public message field.
 */
package br.com.dr.assistenciatecnica.models;

public class ErroApi {
    public String message;
}
