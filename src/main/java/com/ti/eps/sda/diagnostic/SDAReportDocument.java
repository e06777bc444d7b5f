/*
 * Builds an HTML diagnostic report from static result strings filled in beforehand by the static
 * setters. It writes the report to "Diagnostic Report.html" in the working directory and hands the
 * file to SDADiagnosticReport.addFileToZip. The setters must run before initDocument, because it
 * reads the static fields at write time, and any field still unset is concatenated as "null". Each
 * pass/fail setter stores a fragment that completes a font color attribute together with its text,
 * and each file-list setter stores absolute paths, each preceded by a break tag.
 */
package com.ti.eps.sda.diagnostic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Extends File with the fixed report name, though initDocument writes through its own File objects
 * for the same relative path.
 */
class SDAReportDocument extends File
{
	private static final long serialVersionUID = 1L;
	List<Boolean> results;
	/**
	 * Opened by initDocument and closed by closeDocument, which does nothing while it is still
	 * null.
	 */
	BufferedWriter out;
	/**
	 * Static fields are shared by every instance, so results set before a report object exists
	 * still reach it.
	 */
	static String appR;
	static String versionR;
	static String licenseTypeR;
	static String dater;
	static String adminResult;
	static String pingResult;
	static String p80Result;
	static String p443Result;
	static String p5093Result;
	static String logsResult;
	static String appLogs;
	static String sysLogs;
	static String preferencesFiles;
	static String sysResult;

	SDAReportDocument()
	{
		super("Diagnostic Report.html");
	}

	public static void setLicenseType(String licenseType)
	{
		licenseTypeR = licenseType;
	}

	public static void setAdminResult(boolean result)
	{
		// The fragment finishes the attribute opened by "<font color=", so true renders as <font
		// color='green'>Passed and false as <font color='red'>Failed.
		adminResult = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setPingResult(boolean result)
	{
		pingResult = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setPort80Result(boolean result)
	{
		p80Result = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setPort443Result(boolean result)
	{
		p443Result = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setPort5093Result(boolean result)
	{
		p5093Result = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setLogsResult(boolean result)
	{
		logsResult = (result) ? "'green'>Passed" : "'red'>Failed";
	}

	public static void setApplicationLogs(List<File> logs)
	{
		// Reset to empty first, so a repeat call replaces the list; two files /a and /b give
		// "</br>/a</br>/b".
		appLogs = "";
		for (File log : logs)
			appLogs += ("</br>" + log.getAbsolutePath());
	}

	public static void addApplicationLog(List<File> files)
	{
		// Appends without clearing, so files added here follow any already set by
		// setApplicationLogs.
		for (File log : files)
			appLogs += ("</br>" + log.getAbsolutePath());
	}

	public static void setPreferencesFiles(List<File> files)
	{
		preferencesFiles = "";
		for (File pref : files)
		{
			preferencesFiles += ("</br>" + pref.getAbsolutePath());
		}
	}

	public static void setSystemLogs(List<File> logs)
	{
		sysLogs = "";
		for (File log : logs)
			sysLogs += ("</br>" + log.getAbsolutePath());
	}

	/**
	 * initDocument already closes the writer; the second close is harmless because closing a
	 * closed BufferedWriter has no effect.
	 */
	public void generate(List<Boolean> results)
	{
		this.results = results;
		initDocument();
		closeDocument();
	}

	public void initDocument()
	{
		try
		{
			// Any earlier report is removed before writing; the relative name resolves against the
			// process working directory.
			if (new File("Diagnostic Report.html").exists())
			{
				new File("Diagnostic Report.html").delete();
			}
			File report = new File("Diagnostic Report.html");
			FileWriter fstream = new FileWriter(report);
			out = new BufferedWriter(fstream);
			out
					.write("<html><head><title>Diagnostic Report</title></head><body><h1 style='text-align:center'>Acme Corporation</h1>"
							+ "<h2 style='text-align:center'>Diagnostic Report for "
							+ SDADiagnosticUtils.getProductName(SDADiagnosticUtils.getProductId())
							+ " "
							+ SDADiagnosticUtils.getApplicationVersion()
							+ "</h2>"
							+ "<h3 style='text-align:center'>License type: "
							+ SDADiagnosticUtils.getLicenseType()
							+ "</h3>"
							+ "<p><h4 style='text-align:left'>Date:  "
							+ SDADiagnosticUtils.getTodayDate() + "</h4></p>"
							+ "<p><h3>Content</h3><ol><h4>"
							+ "<li>Summary Report</li><li>Collected logs</li><li>Acme Contacts</li></h4></ol>"
							+ "</p><ol><p><h3><li>Summary Report</li></h3>"
							+ "<table border='4'>"
							+ "<tr><th>Test</th><th>Result</th></tr>"
							+ "<tr><td>Admin Privileges</td><td><b><font color=" + adminResult
							+ "</font></b></td></tr>"
							+ "<tr><td>Ping Acme Server</td><td><b><font color=" + pingResult
							+ "</font></b></td></tr>"
							+ "<tr><td>Port 80 open</td><td><b><font color=" + p80Result
							+ "</font></b></td></tr>"
							+ "<tr><td>Port 443 open</td><td><b><font color=" + p443Result
							+ "</font></b></td></tr>"
							+ "<tr><td>Port 5093 open</td><td><b><font color=" + p5093Result
							+ "</font></b></td></tr>"
							+ "<tr><td>Collect logs</td><td><b><font color=" + logsResult
							+ "</font></b></td>" + "</tr></table>"
							+ "<p><p><h3><li>Collected logs</li></h3>"
							+ "<b>License:</b> </br>"
							+ SDADiagnosticUtils.getLicensePath()
							+ "</br></br>" + "<b>Application Logs:</b>"
							+ appLogs + "</br></br>" + "<b>Preferences files:</b>"
							+ preferencesFiles + "</br></br>"
							+ "<b>System Logs:</b>" + sysLogs + "</br>"
							+ "<p><p>" + "<h3><li>Acme Contact</li></h3>"
							+ "<a href='mailto:support@acme.example'>support@acme.example</a></br></br>");

			// Closing flushes the buffered HTML to disk before the file is added to the zip, so
			// the archived copy is complete.
			closeDocument();
			SDADiagnosticReport.addFileToZip(report);
		}
		catch (Exception e)
		{
			// Any failure, including those thrown by the helper calls while building the string,
			// is only logged, and no report is added to the zip.
			SDADiagnosticUtils.log("[SDAReportDocument]: Cannot write the report... " + e.getMessage());
		}
	}

	private void closeDocument()
	{
		try
		{
			// Errors while closing are swallowed, since the content has either been written
			// already or was never started.
			if (out != null)
				out.close();
		}
		catch (IOException e)
		{
		}
	}
}
