/*
 * Sets up a temporary home with the built example cassette copied into the cassette directory,
 * initialises JECF, and then reads URLs as a browser would. Each test checks the returned HTML for
 * the expected links or rows: cassette listings and jar entries, a wallet's tables and a table's
 * rows, and a classpath resource compared with the same resource loaded directly. The failure
 * cases expect FileNotFoundException for a missing cassette entry, IOException for a wrong wallet
 * password, and an error page for an unknown classpath resource.
 */
package javax.commerce.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.commerce.base.JECF;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.Authenticator;
import javax.commerce.database.Database;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.TableDescriptor;
import javax.commerce.database.TableOwnerPermit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cas:, wallet: and classpath: URLs read through java.net.URL after JECF init. */
public class BrowserURLsTest {

	/**
	 * The .jcc directory under the temporary home, shared with the wallet test, which creates its
	 * database here.
	 */
	static File jcc;

	@BeforeClass
	public static void init() throws Exception {
		File home = Files.createTempDirectory("jecf-urls").toFile();
		System.setProperty("user.home", home.getPath());
		jcc = new File(home, ".jcc");
		// the example cassette that the build makes, where the install puts it and the cas: handler looks
		File jar = new File(jcc, "cassettes/example/V1M1/example.jar");
		jar.getParentFile().mkdirs();
		Files.copy(new File("target/example-cassette/example.jar").toPath(), jar.toPath());
		// user.home is set before this call so that JECF works in the temporary home.
		JECF.synchronousInit();
	}

	static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads a byte at a time until -1; ISO-8859-1 maps each byte to exactly one char, so any
		// content decodes without loss.
		for (int c; (c = in.read()) >= 0; )
			out.write(c);
		in.close();
		return out.toString("ISO-8859-1");
	}

	@Test
	public void casListsCassettesAndServesEntries() throws Exception {
		assertTrue(read("cas://").contains("<a href=\"cas://example\">"));
		// an empty path lists the top of the jar
		String top = read("cas://example");
		assertTrue(top, top.contains("<a href=\"META-INF/\">") && top.contains("<a href=\"example/\">"));
		assertTrue(read("cas://example/").contains("<a href=\"example/\">"));
		assertTrue(read("cas://example/example/").contains("<a href=\"ExampleOperation.class\">"));
		assertTrue(read("cas://example/META-INF/MANIFEST.MF").contains("Cassette-Identifier: example_1.1"));
		try {
			read("cas://example/missing.txt");
			fail("missing entry served");
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void walletListsTablesAndRows() throws Exception {
		String file = new File(jcc, "shop.wlt").getPath();
		Authenticator a = Database.getDefaultAuthenticator();
		a.createDatabase(file, null, new Object[] {"tester", "secret"});
		// The challenges for the file are fetched before getConnection, which is then given the
		// user and password as answers.
		a.getChallenges(file);
		DatabaseOwnerPermit dop = a.getConnection(new Object[] {"tester", "secret"})
			.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
		TableOwnerPermit t = dop.createTable("Fruit", new TableDescriptor(
			new String[] {"Name", "Count"},
			new byte[] {TableDescriptor.STRING_TYPE, TableDescriptor.INTEGER_TYPE}), null, null);
		t.createRow(new Object[] {"apple", new Integer(3)});
		t.createRow(new Object[] {"pear", new Integer(5)});
		dop.closeDatabase();

		// wallet://WALLET.USER.PASSWORD/
		assertTrue(read("wallet://shop.tester.secret/").contains("<a href=\"wallet://shop.tester.secret/Fruit\">"));
		// The generated table puts each cell on its own line, so a row's cells are separated by a
		// newline.
		String rows = read("wallet://shop.tester.secret/Fruit");
		assertTrue(rows, rows.contains("<TD><b>Name</b></TD>") && rows.contains("<TD>apple</TD>\n<TD>3</TD>")
			&& rows.contains("<TD>pear</TD>\n<TD>5</TD>"));
		try {
			read("wallet://shop.tester.wrong/");
			fail("wrong password accepted");
		} catch (IOException e) {
		}
	}

	@Test
	public void classpathServesResources() throws Exception {
		InputStream in = getClass().getResourceAsStream("/pages/help.html");
		assertEquals(new String(in.readAllBytes(), "ISO-8859-1"), read("classpath:/pages/help.html"));
		assertTrue(read("classpath:/no/such.html").contains("Unknown Classpath Entry"));
	}
}
