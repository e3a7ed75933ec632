package javax.commerce.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

	static File jcc;

	@BeforeClass
	public static void init() throws Exception {
		File home = Files.createTempDirectory("jecf-urls").toFile();
		System.setProperty("user.home", home.getPath());
		jcc = new File(home, ".jcc");
		// an installed cassette "demo", where the cas: handler looks for it
		File jar = new File(jcc, "cassettes/demo/V1M1/demo.jar");
		jar.getParentFile().mkdirs();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar));
		z.putNextEntry(new ZipEntry("README.txt"));
		z.write("demo cassette\n".getBytes());
		z.putNextEntry(new ZipEntry("docs/"));
		z.putNextEntry(new ZipEntry("docs/guide.html"));
		z.write("<html>guide</html>".getBytes());
		z.close();
		JECF.synchronousInit();
	}

	static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0; )
			out.write(c);
		in.close();
		return out.toString("ISO-8859-1");
	}

	@Test
	public void casListsCassettesAndServesEntries() throws Exception {
		assertTrue(read("cas://").contains("<a href=\"cas://demo\">"));
		// an empty path lists the top of the jar
		String top = read("cas://demo");
		assertTrue(top, top.contains("<a href=\"README.txt\">") && top.contains("<a href=\"docs/\">"));
		assertTrue(read("cas://demo/docs/").contains("<a href=\"guide.html\">"));
		assertEquals("demo cassette\n", read("cas://demo/README.txt"));
		try {
			read("cas://demo/missing.txt");
			fail("missing entry served");
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void walletListsTablesAndRows() throws Exception {
		String file = new File(jcc, "shop.wlt").getPath();
		Authenticator a = Database.getDefaultAuthenticator();
		a.createDatabase(file, null, new Object[] {"tester", "secret"});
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
