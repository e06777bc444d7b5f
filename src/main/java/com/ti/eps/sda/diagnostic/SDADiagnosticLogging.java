package com.ti.eps.sda.diagnostic;

import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Writes the lines of SDADiagnosticUtils.log to diagnostic.log in the working folder
 */
public class SDADiagnosticLogging
{
	static FileHandler fileHandler;

	public static void initLogging()
	{
		try
		{
			fileHandler = new FileHandler("diagnostic.log");
			fileHandler.setFormatter(new DFormatter());
			SDADiagnosticUtils.LOG.addHandler(fileHandler);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static FileHandler getFileHandler()
	{
		return fileHandler;
	}
}
