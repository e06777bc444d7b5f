/*
 * Contract for a diagnostic check whose execute runs it and returns a boolean.
 */
package com.ti.eps.sda.diagnostic;

public interface SDAAction {

	public boolean execute();
	

}
