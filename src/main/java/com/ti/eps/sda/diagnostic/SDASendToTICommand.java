/*
 * Sends a diagnostics request by email: execute builds a mailto URL from message strings, the
 * local host name, the current date and the report's zip location, then passes it to sendMail,
 * which opens it with the platform's mail handler. Host lookup failures still yield a message,
 * with host "unknown".
 */
package com.ti.eps.sda.diagnostic;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SDASendToTICommand implements SDACommand {
	InetAddress addr;
	SDASendToTICommand() {
		
	}
	
	public void execute() {
		String to = SDADiagnosticStrings.getMessage("email.to");
		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
	 	// addr stays null when getLocalHost throws, so the fallback name keeps the subject well
	 	// formed.
	 	String hostname = (addr != null) ? addr.getHostName() : "unknown";
		Date diagnosticDate = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// Spaces are written as %20 because the subject goes into a URL; host "lab1" gives
		// "Diagnostics_lab1_" followed by the yyyy-MM-dd date.
		String subject = "Service%20Request:%20Diagnostics_"  + hostname+ "_"+dateFormatter.format(diagnosticDate);
		String zipLocation = "";
		File zip = (SDADiagnosticReport.getZipLocation() != null)
				? new File(SDADiagnosticReport.getZipLocation()) : null;
		// The null test comes first so that zip.exists() is only reached when zip was created.
		if (SDADiagnosticReport.getZipLocation() == null
				|| !zip.exists())
		{
			zipLocation = "[" + SDADiagnosticStrings
					.getMessage("email.body.zipnotfound") + "]";
		}
		else {
			zipLocation = "[" + SDADiagnosticStrings
					.getMessage("email.body") + SDADiagnosticReport
					.getZipLocation() + "]";
		}
		// %0D%0A is an encoded CRLF, so each pair puts a blank line between body paragraphs.
		String body = zipLocation + "%0D%0A%0D%0A"
				+ SDADiagnosticStrings.getMessage("email.body.first") + "%0D%0A%0D%0A"
				+SDADiagnosticStrings.getMessage("email.body.second") + "%0D%0A%0D%0A"
				+SDADiagnosticStrings.getMessage("email.body.third");
		String url = "mailto:" + to + "?" + "subject=" + subject + "&" + "body=" + body;
		
		sendMail(url);
	}
	
	public void sendMail(String url) {
		try
		{
			// On Mac, openURL is static and is invoked reflectively with a null target; elsewhere
			// rundll32 passes the URL to the registered protocol handler. Any failure is only
			// logged.
			if (SDADiagnosticUtils.isMac())
			{
				Class<?> fileMgr = Class
						.forName("com.apple.eio.FileManager");
				
				Method openURL = fileMgr.getDeclaredMethod(
						"openURL",
						new Class[] { String.class });
				
				openURL.invoke(null, new Object[] { url });
			} else
			{
				Runtime.getRuntime().exec(
						"rundll32 url.dll,FileProtocolHandler " + url);
			}
		} catch (Exception e)
		{
			SDADiagnosticUtils.log("Failed to open email object");
		}
	}
	
	
	
	public String toString()
	{
		return "send";
	}
}
