/*
 * Tests the security mode against a fresh temporary home set up before JECF starts. The checks
 * cover the CASSETTE role's trusted identity and the saved identity database, and a database gate
 * that accepts only RoleTicket. They also cover the CASSETTE role check on signed, unsigned and
 * forged cassette jars, and the check on a cassette's exported role table. RoleMgr.securityMode is
 * static and shared; the window-title test switches it off and back on. The cache helper copies
 * jars into the cassette cache with Files.copy, so each cassette name may be used only once per
 * run.
 */
package javax.commerce.cassette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.Identity;
import java.security.IdentityScope;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.commerce.base.JECF;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.database.PasswordAuthenticator;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.gui.TrustedFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.provider.SystemIdentity;

/** Security mode (jecf.security, on by default): the role table, tickets at a gate, the identity scope. */
public class SecurityModeTest {

	static File home;

	@BeforeClass
	public static void firstStart() throws Exception {
		home = Files.createTempDirectory(new File("target").toPath(), "security-home").toFile().getAbsoluteFile();
		// user.home must point at the temporary home before init, because init's files, such as
		// .jcc/identitydb.obj, are written under it.
		System.setProperty("user.home", home.getPath());
		JECF.synchronousInit();
	}

	/** JECF init made the CASSETTE role's certificate a trusted identity of the scope, and saved it. */
	@Test
	public void initTrustsCassetteRole() throws Exception {
		assertTrue(RoleMgr.getSecurityMode());
		X509RoleImpl role = (X509RoleImpl) RoleMgr.getJECFExportedRole("CASSETTE");
		Identity id = JECF.getCassetteIdentity();
		assertNotNull("no CASSETTE identity after init", id);
		// The CASSETTE identity must be trusted and carry the same public key as the exported
		// CASSETTE role.
		assertTrue(((SystemIdentity) id).isTrusted() && role.equalsKey(id.getPublicKey()));

		// Reading the scope back from disk shows the trusted identity was saved and not only held
		// in memory.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(home, ".jcc/identitydb.obj")));
		IdentityScope saved = (IdentityScope) in.readObject();
		in.close();
		SystemIdentity kept = (SystemIdentity) saved.getIdentity("CASSETTE");
		assertTrue(kept.isTrusted() && role.equalsKey(kept.getPublicKey()));
	}

	/** The database gate stamps the wallet's own RoleTicket and refuses a ticket of another class. */
	@Test
	public void gateTakesRoleTicketOnly() throws Exception {
		String file = new File(home, "gate.wlt").getPath();
		PasswordAuthenticator auth = new PasswordAuthenticator();
		auth.createDatabase(file, PasswordAuthenticator.challenges, new Object[] {"u", "p"});
		// The challenges are fetched before connecting, in the same order as DatabaseTest.open.
		auth.getChallenges(file);
		DatabaseGate gate = auth.getConnection(new Object[] {"u", "p"});
		assertNotNull(gate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER")));
		try {
			// The anonymous subclass carries the same role name, so it can only be refused because
			// of its class.
			gate.getDatabaseOwnerPermit(new Ticket("D_OWNER") {});
			fail("a ticket that is no RoleTicket passed the gate");
		} catch (TicketNotValidException expected) {
		}
	}

	/** A cached cassette has the CASSETTE role only when it is signed with the CASSETTE key. */
	@Test
	public void cassetteRoleNeedsCassetteKey() throws Exception {
		File dir = Files.createTempDirectory(home.toPath(), "sign").toFile();
		File jar = SignTool.jar(dir, "plain");
		File idb = new File(dir, "cassette-signer.idb");
		Files.copy(new File("examples/roles/cassette-signer.idb").toPath(), idb.toPath());
		// Signs with the CASSETTE signer from the example identity database, which must pass the
		// role check.
		File signed = SignTool.sign(idb, jar, "CASSETTE");
		File other = new File(dir, "other/identitydb.obj");
		other.getParentFile().mkdirs();
		// Sets up a second identity database whose signer is also named CASSETTE, so the forged
		// jar has the right signer name but comes from the other database.
		SignTool.newSigner(other, "CASSETTE", "CASSETTE");
		File forged = SignTool.sign(other, jar, "CASSETTE");

		// Passes by not throwing; the unsigned and forged copies must throw
		// RoleViolationException.
		RoleMgr.checkForJECFRole(cache("signed", signed), "CASSETTE");
		refused(cache("unsigned", jar));
		refused(cache("forged", forged));
	}

	/** A cassette's exported role table is read while it holds roles, and refused once it holds other objects. */
	@Test
	public void exportedRolesHoldOnlyRoles() throws Exception {
		Hashtable roles = (Hashtable) new ObjectInputStream(new FileInputStream("src/main/resources/export/roles.ser")).readObject();
		assertTrue(RoleMgr.getExportedRoles(cache("exports", rolesJar("exports", roles))).get("CASSETTE") instanceof X509RoleImpl);
		// Putting a Date into the table makes it hold something other than roles, so
		// getExportedRoles returns null.
		roles.put("CASSETTE", new Date());
		assertNull(RoleMgr.getExportedRoles(cache("altered", rolesJar("altered", roles))));
	}

	/** A window is titled as trusted only while the security mode is on. */
	@Test
	public void trustedTitleFollowsSecurityMode() throws Exception {
		TrustedFrame trusted = new TrustedFrame("Cards", CommerceBeans.getDefaultContext());
		// The mode is switched on again right after the second frame is built, before any
		// assertion can fail and leave it off for other tests.
		RoleMgr.securityMode = false;
		TrustedFrame plain = new TrustedFrame("Cards", CommerceBeans.getDefaultContext());
		RoleMgr.securityMode = true;
		assertEquals("JECF Trusted Window: Cards", trusted.getTitle());
		assertEquals("Cards", plain.getTitle());
		trusted.dispose();
		plain.dispose();
	}

	/**
	 * Writes the table as the jar's only entry, export/roles.ser; closing the object stream also
	 * closes the zip stream.
	 */
	private static File rolesJar(String name, Hashtable roles) throws Exception {
		File jar = new File(home, name + "-roles.jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
		zos.putNextEntry(new ZipEntry("export/roles.ser"));
		ObjectOutputStream out = new ObjectOutputStream(zos);
		out.writeObject(roles);
		out.close();
		return jar;
	}

	/**
	 * Copies the jar to the file that version 1,1 of the named cassette maps to. Files.copy fails
	 * if that file already exists.
	 */
	private static CassetteIdentifier cache(String name, File jar) throws Exception {
		CassetteIdentifier id = new CassetteIdentifier(name, 1, 1);
		File f = id.translateToFile();
		f.getParentFile().mkdirs();
		Files.copy(jar.toPath(), f.toPath());
		return id;
	}

	private static void refused(CassetteIdentifier id) throws Exception {
		try {
			RoleMgr.checkForJECFRole(id, "CASSETTE");
			fail(id + " passed as CASSETTE");
		} catch (RoleViolationException expected) {
		}
	}
}
