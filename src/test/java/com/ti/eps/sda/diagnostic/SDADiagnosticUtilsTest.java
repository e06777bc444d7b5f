/*
 * Exercises the static configuration in SDADiagnosticUtils. It reads the installed products and
 * versions from diagnostic.properties in the working folder, maps product id and version to logs
 * folder and program names, and parses the argument string an application passes when it launches
 * the tool. TestSupport resets the statics before and after each test, because parse, setProductId
 * and setVersion change state that later calls read.
 */
package com.ti.eps.sda.diagnostic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SDADiagnosticUtilsTest
{
	@TempDir
	Path tmp;

	@BeforeEach
	@AfterEach
	void reset()
	{
		TestSupport.reset(tmp);
	}

	static String message(String key)
	{
		return SDADiagnosticStrings.getMessage(key);
	}

	@Test
	void standaloneListsInstalledProductsWithTheirVersions() throws Exception
	{
		// ti.sw and ti.version are parallel semicolon lists: product 36 and version 2.0.4 both sit
		// at index 1, and an index past the end, 3, gives an empty version.
		Files.writeString(Path.of("diagnostic.properties"), "ti.sw=33;36;38\nti.version=3.0.1;2.0.4;1.1\n");

		SDADiagnosticUtils.initTISWversions();
		SDADiagnosticUtils.initTIInstalledSW();

		assertArrayEquals(new String[] { message("app.product.name.nspire.3.0"),
				message("app.product.name.nspirecaste"), message("app.product.name.sv84") },
				SDADiagnosticUtils.getSWList());
		assertEquals(36, SDADiagnosticUtils.getProductIdInList(1));
		assertEquals("2.0.4", SDADiagnosticUtils.getTISWVersion(1));
		assertEquals("", SDADiagnosticUtils.getTISWVersion(3));

		// without ti.sw: the "no TI software" message, which can't open headless
		SDADiagnosticUtils.properties = null;
		Files.writeString(Path.of("diagnostic.properties"), "ti.version=3.0.1\n");
		assertThrows(HeadlessException.class, SDADiagnosticUtils::initTIInstalledSW);
	}

	@Test
	void logsFolderAndProgramNamesFollowTheSelectedVersion()
	{
		// For product 36 the names depend on the version: 3.0.2 gives the 3.0 logs folder, 2.0.4
		// the 2.0 program name, and 3.2 the folder without a version.
		SDADiagnosticUtils.setProductId(36);
		SDADiagnosticUtils.setVersion("3.0.2");
		assertEquals(List.of(message("app.logsfolder.name.nspirecaste.3.0")), SDADiagnosticUtils.getAppLogsFolder());
		SDADiagnosticUtils.setVersion("2.0.4");
		assertEquals(List.of(message("app.program.name.nspirecaste.2.0")), SDADiagnosticUtils.getProgramName());
		SDADiagnosticUtils.setVersion("3.2");
		assertEquals(List.of(message("app.logsfolder.name.nspirecaste")), SDADiagnosticUtils.getAppLogsFolder());

		// Product 49 has two logs folders, which is why the getters return lists.
		SDADiagnosticUtils.setProductId(49);
		assertEquals(List.of(message("app.logsfolder.name.navigator"), message("app.logsfolder.name.navigatorcas")),
				SDADiagnosticUtils.getAppLogsFolder());
		SDADiagnosticUtils.setProductId(40);
		assertEquals(List.of(message("app.logsfolder.name.sv83")), SDADiagnosticUtils.getAppLogsFolder());
		assertEquals(List.of(message("app.program.name.sv83")), SDADiagnosticUtils.getProgramName());
		// The logs path is the user documents folder, then the given folder name, then logs.
		assertEquals(tmp.resolve("Docs").resolve("X").resolve("logs").toString(), SDADiagnosticUtils.getAppLogsPath("X"));
	}

	@Test
	void launchedFromAnApplicationTakesItsParameters() throws Exception
	{
		// -p sets the product id, -l the default locale (fr_CA gives Locale.CANADA_FRENCH) and -v
		// the application version, and the successful parse makes the tool no longer standalone.
		// After initalizeLicenses, -c=1 gives a concurrent subscription and -c=2 a concurrent
		// perpetual license type.
		System.setProperty("app.slas.argv", "diag -p=34 -l=fr_CA -v=3.0.1 -c=1");
		SDADiagnosticUtils.parse(System.getProperty("app.slas.argv"));

		assertEquals(34, SDADiagnosticUtils.getProductId());
		assertEquals(Locale.CANADA_FRENCH, Locale.getDefault());
		assertEquals("3.0.1", SDADiagnosticUtils.getApplicationVersion());
		assertFalse(SDADiagnosticUtils.isStandalone());
		assertEquals(message("app.product.name.nspirecas.3.0"), SDADiagnosticUtils.getProductName(34));
		SDADiagnosticUtils.initalizeLicenses();
		assertEquals("Concurrent Subscription", SDADiagnosticUtils.getLicenseType());

		SDADiagnosticUtils.parse("diag -p=34 -c=2");
		SDADiagnosticUtils.initalizeLicenses();
		assertEquals("Concurrent Perpetual", SDADiagnosticUtils.getLicenseType());
	}

	@Test
	void parseFailsOnAParameterWithoutValueOrNoParameter()
	{
		// A -p without a value fails the parse with the expected form in the message, yet
		// getApplicationVersion returns the -v value and the tool stays standalone.
		Exception e = assertThrows(Exception.class, () -> SDADiagnosticUtils.parse("diag -p -v=3.0.1"));
		assertTrue(e.getMessage().contains("Parameter expected: -p=PRODUCT_ID"), e.getMessage());
		assertEquals("3.0.1", SDADiagnosticUtils.getApplicationVersion());
		assertTrue(SDADiagnosticUtils.isStandalone());

		// A program name with no parameters after it fails with a missing-parameter message.
		e = assertThrows(Exception.class, () -> SDADiagnosticUtils.parse("diag"));
		assertTrue(e.getMessage().contains("Missing parameter"), e.getMessage());
	}
}
