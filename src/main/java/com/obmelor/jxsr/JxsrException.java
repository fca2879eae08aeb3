/*
 * Checked exception for JXSR errors; the no-argument form uses a fixed default message.
 */
package com.obmelor.jxsr;

public final class JxsrException extends Exception 
{
	private static final long serialVersionUID = -1318480543869903517L;

	public JxsrException() {
		super("Unknown JXSR Error");
	}
	
	public JxsrException(String message) {
		super(message);
	}
}
