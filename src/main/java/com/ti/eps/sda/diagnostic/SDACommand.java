/*
 * Contract for a UI command whose execute carries out an action and returns nothing.
 */
package com.ti.eps.sda.diagnostic;

public interface SDACommand {

	public void execute();

}
