package javax.commerce.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.commerce.base.AutoLoginWallet;
import javax.commerce.log.LogPendingRecord;

import org.junit.Test;

public class WalletSocketAcceptorTest {

	/**
	 * The client sends a JCM far longer than one socket read to the acceptor (port 4004, fixed in
	 * both); the wallet logs it whole as it starts the operation, and the final status event comes
	 * back to the client.
	 */
	@Test
	public void longJcmReachesTheWalletWhole() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("acceptor").toString());
		AutoLoginWallet.create("alice", "secret");
		final Vector logged = new Vector();
		AutoLoginWallet.login().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("logOperationInsert"))
					logged.addElement(((LogPendingRecord) e.getNewValue()).db_description);
			}
		});
		StringBuffer description = new StringBuffer();
		while (description.length() < 200000)
			description.append("line " + description.length() + " of a long description. ");

		new ServerSocket(ConnectionConstants.COMMERCE_SOCKET_PORT).close(); // fails if taken
		Thread acceptor = new Thread(new WalletSocketAcceptor());
		acceptor.setDaemon(true);
		acceptor.start();

		SocketOperationConnection client = new SocketOperationConnection();
		client.setJCM("op=hello\njcm.description=" + description + "end\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			for (int tries = 0; ; tries++) {
				try {
					client.run();
					break;
				} catch (WalletConnectionException notYetListening) {
					if (tries == 100) throw notYetListening;
					Thread.sleep(100);
				}
			}
		} finally {
			System.setOut(stdout);
		}

		assertEquals(1, logged.size());
		assertEquals(description + "end", logged.elementAt(0));
		assertTrue(out.toString().contains(
			"Got OperationStatusEvent: resultEvent(success (100%): All Done Successfully"));
	}
}
