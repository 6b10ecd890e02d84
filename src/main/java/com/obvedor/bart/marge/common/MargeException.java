/*
 * Checked exception whose getMessage returns its own stored field, not Exception's message.
 */
package com.obvedor.bart.marge.common;

public class MargeException extends Exception{
	private String message;
	private static final long serialVersionUID = 1L;

	public String getMessage() {
		return message;
	}
	
	public MargeException(String message) {
		this.message = message;
	}
}
