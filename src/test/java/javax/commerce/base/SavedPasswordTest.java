/*
 * Checks, for a range of passwords, that an autologin password encoded by encryptPassword and
 * saved to the properties file under the JECF home reads back unchanged from disk. It also checks
 * that the password decodes through getLoginInfo to the original.
 */
package javax.commerce.base;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class SavedPasswordTest {

	/**
	 * The autologin password is saved in jecf.properties in JECF's encoding and getLoginInfo
	 * decodes it: empty, short, longer than the filler, bytes that wrap past 127, non-ASCII.
	 */
	@Test
	public void savedPasswordReadsBack() throws Exception {
		File home = Files.createTempDirectory("settings").toFile();
		System.setProperty("user.home", home.getPath());
		JECF.synchronousInit();
		StringBuffer longer = new StringBuffer();
		for (int i = 0; i < 100; i++)
			longer.append((char) ('!' + i % 94));
		String[] passwords = {"", "a", "ab", "abc", "~~~~~~~~", "caf\u00e9 \u20ac", longer.toString()};
		for (String pw : passwords) {
			JECF.setJecfProperty("jecf.autologin", "true");
			JECF.setJecfProperty("jecf.walletfile", "w.wlt");
			JECF.setJecfProperty("jecf.user", "alice");
			JECF.setJecfProperty("jecf.password", JECF.encryptPassword(pw));
			JECF.saveJecfProperties();

			Properties saved = new Properties();
			FileInputStream in = new FileInputStream(new File(JECF.getJecfHome(), JECF.JECF_PROPERTIES_FILENAME));
			saved.load(in);
			in.close();
			// Compares the value loaded from the file with the in-memory one, so the encoded form
			// must survive Properties escaping on save and load.
			assertEquals(saved.getProperty("jecf.password"), JECF.getJecfProperty("jecf.password"));
			String[] login = JECF.getLoginInfo();
			// In the array getLoginInfo returns, index 2 holds the user and index 3 the decoded
			// password.
			assertEquals("alice", login[2]);
			assertEquals(pw, login[3]);
		}
	}
}
