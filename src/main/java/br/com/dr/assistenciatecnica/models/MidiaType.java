/*
 * Integer codes 0, 1 and 2 for audio, video and image media.
 */
package br.com.dr.assistenciatecnica.models;

public class MidiaType {

    public static int AUDIO = 0;
    public static int VIDEO = 1;
    public static int IMAGE = 2;

}
