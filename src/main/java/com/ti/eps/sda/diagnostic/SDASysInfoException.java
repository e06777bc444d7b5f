/*
 * Carries an error text in its own field: the no-argument constructor stores "Unknown Error",
 * while getMessage stays null.
 */
package com.ti.eps.sda.diagnostic;

/**
 * Exception class used for collecting logs
 *
 */
public class SDASysInfoException extends Exception {

	private static final long serialVersionUID = -640787687418640884L;
	String error;
	public SDASysInfoException() {
		super();
		error = "Unknown Error";
	}
	public SDASysInfoException(String err) {
		super(err);
		error = err;
	}
	public String getError() {
		return error;
	}
}
