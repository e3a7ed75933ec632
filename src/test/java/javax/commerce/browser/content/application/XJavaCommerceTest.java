package javax.commerce.browser.content.application;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.commerce.base.JECF;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.Database;

import org.junit.Test;

/** A document of type application/x-java-commerce (a .jcm file) starts its operation in the wallet. */
public class XJavaCommerceTest {

	@Test
	public void jcmDocumentStartsItsOperation() throws Exception {
		File home = Files.createTempDirectory("jecf-jcm").toFile();
		System.setProperty("user.home", home.getPath());
		JECF.synchronousInit();
		// a wallet and its saved "always use this login" (an empty password is saved as is)
		String wallet = new File(JECF.getWalletHome(), "tester.wlt").getPath();
		Database.getDefaultAuthenticator().createDatabase(wallet, null, new Object[] {"tester", ""});
		// Saved autologin lets the operation log in without a login window.
		JECF.setAndSaveJecfProperties(
			new String[] {"jecf.autologin", "jecf.walletfile", "jecf.user", "jecf.password"},
			new String[] {"true", wallet, "tester", ""}, new RoleTicket("W_OWNER"));

		File jcm = new File(home, "hello.jcm");
		FileWriter w = new FileWriter(jcm);
		w.write("op=hello\njcm.description=from the browser\n");
		w.close();
		// getContent goes through the content handler for the file's type. It returns the JCM's
		// text and starts the operation.
		Object content = jcm.toURI().toURL().openConnection().getContent();
		assertTrue(String.valueOf(content), content instanceof String && ((String)content).contains("op=hello"));

		// the operation logs in and opens the wallet window
		for (int i = 0; i < 60; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j].isShowing() && frames[j].getTitle().endsWith("tester's Wallet"))
					return;
			Thread.sleep(500);
		}
		fail("no wallet window");
	}
}
