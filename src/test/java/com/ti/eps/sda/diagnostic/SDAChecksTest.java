/*
 * Drives the diagnostic checks end to end against folders inside a JUnit temporary folder. Each
 * test resets the static state of SDADiagnosticUtils and SDADiagnosticReport through TestSupport.
 * It then runs one check's doWork, or the start and stop commands, and asserts on the check's
 * result field, on the files queued in SDADiagnosticReport.files and on the report written to the
 * working folder. The setup has to run before every test because the checks read the product id,
 * version and folder settings from statics, and the start command fills the six result panels of
 * SDADiagnosticTool.
 */
package com.ti.eps.sda.diagnostic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class SDAChecksTest
{
	@TempDir
	Path tmp;
	Path license;
	/**
	 * The report is written to the working folder under this fixed name; setUp deletes it so the
	 * stop test can tell a report that was never written from one left by an earlier test.
	 */
	File report = new File("Diagnostic Report.html");

	@BeforeEach
	void setUp() throws Exception
	{
		TestSupport.reset(tmp);
		// Fixes the product and version that the license path below and the log folders in the
		// other tests are built for.
		SDADiagnosticUtils.setProductId(34);
		SDADiagnosticUtils.setVersion("3.0.1");
		license = tmp.resolve("lic/TI-Nspire CAS/license/lservrc");
		// One panel for each of the six checks; the start test asserts that each row ends in a
		// JLabel once the checks finish.
		SDADiagnosticTool.resultsPanel = new JPanel[6];
		for (int i = 0; i < 6; i++)
		{
			SDADiagnosticTool.resultsPanel[i] = new JPanel();
		}
		report.delete();
	}

	@AfterEach
	void tearDown()
	{
		TestSupport.reset(tmp);
	}

	@Test
	void adminCheckPassesOnlyWhenTheLicenseFileCanBeWritten() throws Exception
	{
		SDACheckAdminPrivilegesAction admin = new SDACheckAdminPrivilegesAction(0);
		admin.doWork();
		// With no license file under the temporary folder the check fails, and once the file
		// exists it passes.
		assertFalse(admin.result);

		TestSupport.write(license, "LICENSE 1");
		admin.doWork();
		assertTrue(admin.result);
	}

	@Test
	void pingSucceedsOnAnAnsweringServerAndFailsOnAClosedPort() throws Exception
	{
		// Port 0 lets the system pick a free port; the handler answers every path with a 200 and a
		// two-byte body that matches the declared length.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try
		{
			SDADiagnosticPing ping = new SDADiagnosticPing("http://localhost:" + server.getAddress().getPort() + "/",
					Thread.currentThread());
			ping.run();
			assertTrue(ping.isSuccessful());
			// Thread.interrupted both tests and clears the flag, so the interrupt the ping sends
			// to the thread it was given does not carry over into later tests.
			assertTrue(Thread.interrupted(), "a successful ping wakes the waiting check");
		}
		finally
		{
			server.stop(0);
		}

		int closedPort;
		// Opening and closing a server socket on port 0 gives a port with no listener, so the
		// connection is refused; null is passed as the thread because nothing waits on this ping.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		SDADiagnosticPing ping = new SDADiagnosticPing("http://localhost:" + closedPort + "/", null);
		ping.run();
		assertFalse(ping.isSuccessful());
	}

	@Test
	void port5093CheckOpensALocalServerSocket()
	{
		SDACheckOpenPortAction check = new SDACheckOpenPortAction(5093, 4);
		check.doWork();
		assertTrue(check.result);
	}

	@Test
	void collectLogsGathersLicensePreferencesLogsInstallerAndSystemLogs() throws Exception
	{
		Path res = tmp.resolve("lic/TI-Nspire CAS/res");
		Path appData = tmp.resolve("AppData/Texas Instruments/TI-Nspire CAS 3.0");
		Path installed = tmp.resolve("Install dir");
		// SystemInfo.nfo is only resolved here, not written, because the check itself creates it;
		// the installer log is placed under the URL-encoded application.path from
		// installer.properties.
		List<Path> expected = List.of(TestSupport.write(license, "LICENSE 1"),
				TestSupport.write(res.resolve("app.properties"), "a=1"),
				TestSupport.write(res.resolve("installer.properties"),
						"application.path=" + URLEncoder.encode(installed.toString(), StandardCharsets.UTF_8)),
				TestSupport.write(appData.resolve("logs/app.log"), "log"),
				TestSupport.write(appData.resolve("prefs.properties"), "p=1"),
				TestSupport.write(installed.resolve("TI-Nspire CAS 3.0/Logs/Installer.log"), "installed"),
				appData.resolve("logs/SystemInfo.nfo"));
		// Decoys: a file in the logs folder that is not a .log, and an installer log under the
		// Programs folder, neither of which may end up in the collected list.
		TestSupport.write(appData.resolve("logs/notes.txt"), "not a log");
		TestSupport.write(tmp.resolve("Programs/TI Education/TI-Nspire CAS 3.0/Logs/installer.log"), "older");

		SDACollectLogsAction collect = new SDACollectLogsAction(5);
		collect.doWork();

		// Each expected file is removed from a copy of the list, so a duplicate or an extra file
		// stays behind and fails the final empty-list assertion.
		List<File> collected = new ArrayList<File>(SDADiagnosticReport.files);
		for (Path path : expected)
		{
			assertTrue(collected.remove(path.toFile()), path + " collected");
		}
		// The three NT*.html system logs sit in the working folder and are compared as absolute
		// files.
		for (String nt : new String[] { "NTApplication.html", "NTSystem.html", "NTSecurity.html" })
		{
			assertTrue(collected.remove(new File(nt).getAbsoluteFile()), nt + " collected");
		}
		assertEquals(List.of(), collected);
		assertTrue(collect.result);
		// The arch text shows that SystemInfo.nfo was generated during the check, and the license
		// path found is kept for the report.
		assertTrue(Files.readString(appData.resolve("logs/SystemInfo.nfo")).contains(System.getProperty("os.arch")));
		assertEquals(license.toString(), SDADiagnosticUtils.getLicensePath());
	}

	@Test
	void systemInfoGoesToTheDocumentsFolderWithoutALogsFolder() throws Exception
	{
		Files.createDirectories(tmp.resolve("Docs"));
		// With a Docs folder but no logs folder under AppData for product 33, exportSystemLogs
		// writes SystemInfo.nfo to Docs; it comes first in the list, followed by three more files,
		// four in all.
		SDADiagnosticUtils.setProductId(33);

		List<File> sysLogs = SDASysLogs.exportSystemLogs();

		assertEquals(tmp.resolve("Docs/SystemInfo.nfo").toFile(), sysLogs.get(0));
		assertTrue(sysLogs.get(0).length() > 0);
		assertEquals(4, sysLogs.size());
	}

	@Test
	void startRunsTheSixChecksThenWritesTheReport() throws Exception
	{
		TestSupport.write(license, "LICENSE 1");
		SDADiagnosticTool.StartButton = new JButton();
		SDADiagnosticTool.SaveButton = new JButton();
		SDADiagnosticTool.SendToTIButton = new JButton();
		SDADiagnosticTool.SaveButton.setEnabled(false);
		SDADiagnosticTool.SendToTIButton.setEnabled(false);

		new SDAStartCommand().execute();

		// The checks run on worker threads, so the test polls until Save is enabled, then runs an
		// empty invokeAndWait so that updates still queued on the event dispatching thread have
		// run before the asserts.
		TestSupport.await("the checks", SDADiagnosticTool.SaveButton::isEnabled);
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(SDADiagnosticTool.SendToTIButton.isEnabled());
		assertEquals(SDADiagnosticStrings.getMessage("button.restart"), SDADiagnosticTool.StartButton.getText());
		for (JPanel row : SDADiagnosticTool.resultsPanel)
		{
			assertTrue(row.getComponent(row.getComponentCount() - 1) instanceof JLabel);
		}
		String html = Files.readString(report.toPath());
		assertTrue(html.contains("Admin Privileges</td><td><b><font color='green'>Passed"), html);
		assertTrue(SDADiagnosticReport.files.contains(license.toFile()));
	}

	@Test
	void stopInterruptsTheChecksAndTheReportIsNotWritten() throws Exception
	{
		// Stop right after start: the timer must no longer run and every worker thread must end
		// within two seconds, which needs the interrupt to cut the ping check's three-second wait
		// short.
		new SDAStartCommand().execute();
		new SDAStopCommand().execute();

		long stopped = System.currentTimeMillis();
		assertFalse(SDAStopCommand.timer.isRunning());
		for (SDAWorker worker : SDAStopCommand.workers)
		{
			worker.thread.join();
		}
		assertTrue(System.currentTimeMillis() - stopped < 2000, "the ping check ends without its 3s wait");
		// Gives a late report writer time to appear before asserting that no report file exists.
		Thread.sleep(600);
		assertFalse(report.exists());
	}
}
