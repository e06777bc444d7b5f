/*
 * Gathers system-information files for the diagnostic report and returns only those that exist
 * after export. On non-Mac systems, for each application log folder, it runs msinfo32 to write
 * SystemInfo.nfo and uses SDANTEvent to export the Application, System and Security event logs to
 * NT*.html files in the working directory. On Mac it captures system_profiler output into
 * AppleSystemInfo.log. Each target file is deleted before export, so an existing file afterwards
 * always comes from the current run.
 */
package com.ti.eps.sda.diagnostic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class SDASysLogs
{

	static void exportSysInfo(String logFile)
			throws SDASysInfoException
	{
		try
		{
			// "start /wait" makes cmd block until msinfo32 exits, so waitFor returns only after
			// the .nfo file is written; /categories limits the export to the listed sections.
			Process proc = Runtime
					.getRuntime()
					.exec("cmd /S /c start /wait msinfo32.exe /nfo \""
							+ logFile
							+ "\" /categories +ComponentsNetwork+ComponentsPrinting+ComponentsProblemDevices+SWEnvDrivers+SWEnvEnvVars+SWEnvServices");

			proc.waitFor();
		}
		catch (Exception e)
		{
			// Any failure is wrapped, so callers deal with a single exception type.
			throw (new SDASysInfoException(
					"Error retrieving System Information(Msinfo32): "
							+ e.getMessage()));
		}
	}

	public static void exportNtEvents() throws SDASysInfoException
	{
		try
		{

			SDANTEvent nt = new SDANTEvent();
			nt.writeLog("Application");
			nt.writeLog("System");
			nt.writeLog("Security");
		}
		catch (Exception e)
		{
			throw (new SDASysInfoException("Error retrieving Windows NT Events: "
					+ e.getMessage()));
		}
	}

	static void exportAppleSysProfiler() throws SDASysInfoException
	{
		// System.out is redirected below; the saved stream is restored in finally even when the
		// process cannot be started.
		PrintStream originalOut = System.out;
		try
		{
			String FILE = "AppleSystemInfo.log";

			// Opened in append mode, so the caller deletes the old log first to avoid mixing runs.
			FileOutputStream outStr = new FileOutputStream(FILE, true);
			PrintStream printStream = new PrintStream(outStr);
			System.setOut(printStream);

			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec("system_profiler");

			BufferedReader input = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));
			String line = null;

			// Each line of profiler output is copied to the redirected System.out, that is, into
			// the log file.
			while ((line = input.readLine()) != null)
			{
				System.out.println(line);
			}
			pr.waitFor();
			System.setOut(originalOut);
			outStr.close();
			printStream.close();
		}
		catch (Exception e)
		{
			throw (new SDASysInfoException(
					"Error retrieving System Information(Apple System Profiler): "
							+ e.getMessage()));
		}
		finally
		{
			System.setOut(originalOut);
		}
	}

	public static List<File> exportSystemLogs()
	{
		List<File> sysLogs = new ArrayList<File>();
		try
		{
			if (!SDADiagnosticUtils.isMac())
			{
				List<String> appLogFolders = SDADiagnosticUtils.getAppLogsFolder();
				for (int i = 0; i < appLogFolders.size(); i++)
				{
					String sysLogFile = "";
					// The target folder is the application log path if it exists, else the user
					// documents folder, else a newly created log folder; if creation fails, the
					// bare name resolves against the working directory.
					if (new File(SDADiagnosticUtils.getAppLogsPath(appLogFolders.get(i)))
							.exists())
					{
						sysLogFile = SDADiagnosticUtils.getAppLogsPath(appLogFolders.get(i))
								+ File.separator;
					}
					else if (new File(SDADiagnosticUtils.getUserDocsFolder())
							.exists())
					{
						sysLogFile = SDADiagnosticUtils.getUserDocsFolder()
								+ File.separator;
					}
					else
					{
						File tempfolder = new File(SDADiagnosticUtils
								.getAppLogsPath(appLogFolders.get(i)));
						if (tempfolder.mkdirs())
						{
							sysLogFile = SDADiagnosticUtils.getAppLogsPath(appLogFolders.get(i))
									+ File.separator;
						}
					}
					sysLogFile += "SystemInfo.nfo";

					if (new File(sysLogFile).getAbsoluteFile().exists())
					{
						new File(sysLogFile).getAbsoluteFile().delete();
					}
					exportSysInfo(sysLogFile);
					if (new File(sysLogFile).getAbsoluteFile().exists())
					{
						sysLogs.add(new File(sysLogFile));
					}
					if (new File("NTApplication.html").getAbsoluteFile().exists())
					{
						new File("NTApplication.html").delete();
					}
					if (new File("NTSystem.html").getAbsoluteFile().exists())
					{
						new File("NTSystem.html").delete();
					}
					if (new File("NTSecurity.html").getAbsoluteFile().exists())
					{
						new File("NTSecurity.html").delete();
					}
					// Every failure, including an UnsatisfiedLinkError from native code, is
					// ignored, so the msinfo32 result is still returned.
					try
					{
						exportNtEvents();
					}
					catch (UnsatisfiedLinkError nativeError)
					{
					}
					catch (Exception e)
					{
					}
					catch (Error err)
					{
					}
					if (new File("NTApplication.html").getAbsoluteFile().exists())
					{
						sysLogs.add(new File("NTApplication.html").getAbsoluteFile());
					}
					if (new File("NTSystem.html").getAbsoluteFile().exists())
					{
						sysLogs.add(new File("NTSystem.html").getAbsoluteFile());
					}
					if (new File("NTSecurity.html").getAbsoluteFile().exists())
					{
						sysLogs.add(new File("NTSecurity.html").getAbsoluteFile());
					}
				}
			}
			else
			{
				// On Mac the log sits in the working directory and is cleared first because
				// exportAppleSysProfiler appends.
				if (new File("." + File.separator + "AppleSystemInfo.log")
						.exists())
				{
					new File("." + File.separator + "AppleSystemInfo.log").delete();
				}
				exportAppleSysProfiler();
				if (new File("." + File.separator + "AppleSystemInfo.log").exists())
				{
					sysLogs.add(new File("." + File.separator + "AppleSystemInfo.log"));
				}
			}
		}
		catch (SDASysInfoException e)
		{
		}
		// A failed export ends collection early, so the list holds only files gathered before the
		// failure, possibly none.
		return sysLogs;
	}
}
