/*
 * Declares the app's custom cloud-to-device message permission name as a constant.
 */
package br.com.dr.assistenciatecnica.consultor;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive Cloud to Device messages 
     */
    public static final String C2D_MESSAGE = "br.com.dr.assistenciatecnica.consultor.permission.C2D_MESSAGE";
  }
}
