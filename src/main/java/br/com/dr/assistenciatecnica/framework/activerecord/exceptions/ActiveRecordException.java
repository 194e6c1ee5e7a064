/*
 * Checked exception that carries only a message; the callers shown catch it around record loads
 * and saves and log or show that message.
 */
package br.com.dr.assistenciatecnica.framework.activerecord.exceptions;

public class ActiveRecordException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new active record exception.
	 *
	 * @param message the message
	 */
	public ActiveRecordException(String message) {
		super(message);
	}
}
