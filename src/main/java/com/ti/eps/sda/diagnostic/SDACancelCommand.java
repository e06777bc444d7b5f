/*
 * Asks the user to confirm closing the diagnostic tool in a localized two-button dialog, and exits
 * the JVM if they confirm.
 */
package com.ti.eps.sda.diagnostic;

import javax.swing.JOptionPane;

public class SDACancelCommand implements SDACommand {

	SDACancelCommand() 
	{
	
	}

	public void execute() 
	{
		Object[] options = { SDADiagnosticStrings.getMessage("confirmation.ok"),SDADiagnosticStrings.getMessage("confirmation.cancel") };
	    int result = JOptionPane.showOptionDialog(null, SDADiagnosticStrings.getMessage("confirmation.message"), SDADiagnosticStrings.getMessage("app.standalone.title"), 
				                                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	    // Only the first option, OK, maps to YES_OPTION, which exits the tool. Choosing Cancel or
	    // closing the dialog returns another value and leaves the tool running.
	    if(result == JOptionPane.YES_OPTION){
			SDADiagnosticUtils.log("[SDACancelCommand]: Closing diagnostic tool...");
			System.exit(0);
		}
	}
	
	public String toString() 
	{	
		return "cancel";
	}
	
}
