/*
 * Shared helpers for the tests. reset sets every static the tool keeps back to its starting value
 * and points the license, application data, documents and programs folders into the given
 * temporary folder. write creates a file together with its parent folders, and await polls a
 * condition until it holds. Tests call reset before and after each run because these statics
 * outlive a single test.
 */
package com.ti.eps.sda.diagnostic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Puts the tool's static state back to a fresh start, with its folders in a temporary folder
 */
class TestSupport
{
	/**
	 * Captured when the class loads, before any parse in a test changes the default, so that reset
	 * can put it back.
	 */
	static final Locale DEFAULT_LOCALE = Locale.getDefault();

	static void reset(Path tmp)
	{
		SDADiagnosticUtils.properties = null;
		SDADiagnosticUtils.productIdList.clear();
		SDADiagnosticUtils.licenses.clear();
		SDADiagnosticUtils.version = "";
		SDADiagnosticUtils.concurrent = 0;
		SDADiagnosticUtils.licenseType = null;
		SDADiagnosticUtils.setProductId(0);
		SDADiagnosticUtils.setLaunchedFromApp(false);
		SDADiagnosticUtils.setSDF(tmp.resolve("lic").toString());
		SDADiagnosticUtils.setUserAppDataFolder(tmp.resolve("AppData").toString());
		SDADiagnosticUtils.setUserDocsFolder(tmp.resolve("Docs").toString());
		SDADiagnosticUtils.setApplicationsFolder(tmp.resolve("Programs").toString());
		SDADiagnosticReport.removeAllFiles();
		// The zip location is cleared along with the queued files, so a test that sends mail or
		// builds a zip starts without a saved location.
		SDADiagnosticReport.zipLocation = null;
		Locale.setDefault(DEFAULT_LOCALE);
		// Removes the launch argument property that a test may have set.
		System.clearProperty("app.slas.argv");
	}

	static Path write(Path file, String text) throws IOException
	{
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 200 times at 100 ms apart, about 20 seconds, then checks once more before
		// failing with the name of what it waited for.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		if (!done.getAsBoolean())
		{
			throw new AssertionError("timed out waiting for " + what);
		}
	}
}
