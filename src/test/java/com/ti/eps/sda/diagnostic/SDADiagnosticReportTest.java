/*
 * Tests the outputs of the tool: the HTML report that SDAReportDocument builds from static results
 * and file lists, the zip that SDADiagnosticReport packs from its queued files, the mailto link
 * that SDASendToTICommand hands on, and the log file written through SDADiagnosticLogging.
 * TestSupport resets the report's file list and zip location before and after each test, because
 * each test reads or adds to that shared state.
 */
package com.ti.eps.sda.diagnostic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SDADiagnosticReportTest
{
	@TempDir
	Path tmp;

	@BeforeEach
	@AfterEach
	void reset()
	{
		TestSupport.reset(tmp);
	}

	@Test
	void reportNamesEachResultAndEachCollectedPath() throws Exception
	{
		File appLog = tmp.resolve("app.log").toFile();
		File pref = tmp.resolve("pref.properties").toFile();
		File sysLog = tmp.resolve("SystemInfo.nfo").toFile();
		SDAReportDocument.setAdminResult(true);
		SDAReportDocument.setPingResult(false);
		SDAReportDocument.setPort80Result(true);
		SDAReportDocument.setPort443Result(false);
		SDAReportDocument.setPort5093Result(true);
		SDAReportDocument.setLogsResult(true);
		SDAReportDocument.setApplicationLogs(List.of(appLog));
		SDAReportDocument.setPreferencesFiles(List.of(pref));
		SDAReportDocument.setSystemLogs(List.of(sysLog));
		// The report shows the license path text verbatim, here the not-found message.
		SDADiagnosticUtils.setLicensePath("License file not found");

		SDAReportDocument report = new SDAReportDocument();
		// Writing the document also queues it, so afterwards the file list holds only the report;
		// the application, preferences and system files are named in the HTML but not queued.
		report.initDocument();

		String html = Files.readString(report.toPath());
		for (String row : new String[] { "Admin Privileges</td><td><b><font color='green'>Passed",
				"Ping Acme Server</td><td><b><font color='red'>Failed",
				"Port 80 open</td><td><b><font color='green'>Passed",
				"Port 443 open</td><td><b><font color='red'>Failed",
				"Port 5093 open</td><td><b><font color='green'>Passed",
				"Collect logs</td><td><b><font color='green'>Passed", "License file not found",
				appLog.getAbsolutePath(), pref.getAbsolutePath(), sysLog.getAbsolutePath() })
		{
			assertTrue(html.contains(row), row);
		}
		assertEquals(List.of(report), SDADiagnosticReport.files);
	}

	@Test
	void zipEntriesAreNamedAfterTheFilesOrigin() throws Exception
	{
		// Files under a product folder become entries named by that folder and the file name,
		// whether or not they sit deeper. A second file with a name already used becomes
		// "Duplicate of" plus the name, and a missing file is left out without buildZip failing.
		SDADiagnosticReport.addFileToZip(TestSupport.write(tmp.resolve("TI-Nspire/logs/app.log"), "log").toFile());
		SDADiagnosticReport.addFileToZip(
				TestSupport.write(tmp.resolve("Texas Instruments/TI-Nspire/pref.properties"), "p=1").toFile());
		SDADiagnosticReport.addFileToZip(TestSupport.write(tmp.resolve("lservrc"), "LICENSE 1").toFile());
		SDADiagnosticReport.addFileToZip(TestSupport.write(tmp.resolve("other/lservrc"), "LICENSE 2").toFile());
		SDADiagnosticReport.addFileToZip(tmp.resolve("missing.log").toFile());
		SDADiagnosticReport.setZipLocation(tmp.resolve("Diagnostics.zip").toFile());

		assertTrue(SDADiagnosticReport.buildZip());

		try (ZipFile zip = new ZipFile(SDADiagnosticReport.getZipLocation()))
		{
			assertEquals(List.of("TI-Nspire/app.log", "TI-Nspire/pref.properties", "lservrc", "Duplicate of lservrc"),
					Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
			// The duplicate entry holds the second file's content, so the first lservrc keeps the
			// plain name.
			assertEquals("LICENSE 2", new String(zip.getInputStream(zip.getEntry("Duplicate of lservrc")).readAllBytes()));
		}
	}

	@Test
	void sendHandsAMailNamingTheSavedZipToTheSystem() throws Exception
	{
		// The test reads the mail link from outbox.txt in the working folder and deletes any old
		// copy first, so the wait below only sees this run's file.
		File outbox = new File("outbox.txt");
		outbox.delete();
		File zip = TestSupport.write(tmp.resolve("my zips/Diagnostics.zip"), "zip").toFile();
		SDADiagnosticReport.setZipLocation(zip);

		new SDASendToTICommand().execute();

		// The file may appear after execute returns, so the test polls for it.
		TestSupport.await("the mail", outbox::exists);
		String mail = Files.readString(outbox.toPath()).trim();
		// The subject carries percent-encoded spaces and a Diagnostics_ suffix; the body puts the
		// email.body message followed by the zip's absolute path inside brackets.
		assertTrue(mail.startsWith("mailto:support@acme.example?subject=Service%20Request:%20Diagnostics_"), mail);
		assertTrue(mail.contains("&body=[" + SDADiagnosticStrings.getMessage("email.body") + zip.getAbsolutePath() + "]"),
				mail);
	}

	@Test
	void sendSaysSoWhenNoZipWasSaved()
	{
		SDADiagnosticReport.setZipLocation(tmp.resolve("gone.zip").toFile());
		String[] url = new String[1];

		// Overriding sendMail captures the link instead of handing it on; with no file at the zip
		// location, the body holds only the zip-not-found message.
		new SDASendToTICommand()
		{
			public void sendMail(String mail)
			{
				url[0] = mail;
			}
		}.execute();

		assertTrue(url[0].contains("&body=[" + SDADiagnosticStrings.getMessage("email.body.zipnotfound") + "]"), url[0]);
	}

	@Test
	void logLinesGoToTheLogFileInDFormattersForm() throws Exception
	{
		SDADiagnosticLogging.initLogging();
		SDADiagnosticUtils.log("[Test]: standalone line");
		// Once the tool is marked as launched from an application, log lines stop reaching
		// diagnostic.log. The earlier line keeps the DFormatter form: eight digits, <I>, the text
		// and CRLF.
		SDADiagnosticUtils.setLaunchedFromApp(true);
		SDADiagnosticUtils.log("[Test]: launched line");
		// Flushes the handler so its buffered output is on disk before the file is read.
		SDADiagnosticLogging.getFileHandler().flush();

		String log = Files.readString(Path.of("diagnostic.log"));
		assertTrue(log.matches("(?s).*\\d{8} <I>\\[Test\\]: standalone line\r\n.*"), log);
		assertTrue(!log.contains("launched line"), log);
	}
}
