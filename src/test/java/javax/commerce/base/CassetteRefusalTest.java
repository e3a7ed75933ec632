package javax.commerce.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.commerce.gates.CassetteAdminPermit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The installer refuses an unsigned cassette and reports a locator that does not exist. */
public class CassetteRefusalTest {
	/**
	 * Neither test installs anything, so both expect the shared wallet's cassette list to stay
	 * empty.
	 */
	static CassetteAdminPermit cap;

	@BeforeClass
	public static void wallet() throws Exception {
		cap = ExampleCassette.admin(ExampleCassette.newWallet());
	}

	@Test
	public void unsignedCassetteRefused() throws Exception {
		Vector<String> errors = ExampleCassette.install(cap, ExampleCassette.UNSIGNED);
		// The refusal names the cassette ID. Nothing is registered, and no jar is copied.
		assertEquals("Signature verification failure (" + ExampleCassette.ID + ")", errors.get(0));
		assertFalse(cap.cassettes().hasMoreElements());
		assertFalse(new File(JECF.getWalletHome(), "cassettes/example/V1M1/example.jar").exists());
	}

	@Test
	public void missingLocatorReported() throws Exception {
		Vector<String> errors = ExampleCassette.install(cap, new File("target/example-cassette/missing.jar"));
		// The expected text is the JVM's file-not-found message on Unix-like systems.
		assertTrue(errors.toString(), errors.get(0).contains("missing.jar (No such file or directory)"));
		assertFalse(cap.cassettes().hasMoreElements());
	}
}
