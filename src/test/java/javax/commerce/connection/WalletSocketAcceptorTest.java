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

import org.junit.BeforeClass;
import org.junit.Test;

public class WalletSocketAcceptorTest {

	/** A home with an autologin wallet, and the acceptor listening on port 4004 (fixed in the clients). */
	@BeforeClass
	public static void startAcceptor() throws Exception {
		// The home is set before the wallet is created, so the wallet files land in the temporary
		// folder.
		System.setProperty("user.home", Files.createTempDirectory("acceptor").toString());
		AutoLoginWallet.create("alice", "secret");
		// Binding and then closing throws if another process holds the port. The test then fails
		// at once instead of talking to a foreign server.
		new ServerSocket(ConnectionConstants.COMMERCE_SOCKET_PORT).close(); // fails if taken
		Thread acceptor = new Thread(new WalletSocketAcceptor());
		// As a daemon, the listening thread does not keep the JVM alive after the tests end.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * The client sends a JCM far longer than one socket read to the acceptor; the wallet logs it
	 * whole as it starts the operation, and the final status event comes back to the client.
	 */
	@Test
	public void longJcmReachesTheWalletWhole() throws Exception {
		final Vector logged = new Vector();
		AutoLoginWallet.login().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Only the insert of the pending operation is counted, so exactly one entry is
				// expected per JCM.
				if (e.getPropertyName().equals("logOperationInsert"))
					logged.addElement(((LogPendingRecord) e.getNewValue()).db_description);
			}
		});
		StringBuffer description = new StringBuffer();
		// Each piece carries its offset, so a lost or repeated chunk cannot match the sent text by
		// chance.
		while (description.length() < 200000)
			description.append("line " + description.length() + " of a long description. ");

		// The "end" after the description is lost if the JCM is cut short.
		String out = send("op=hello\njcm.description=" + description + "end\n");

		assertEquals(1, logged.size());
		assertEquals(description + "end", logged.elementAt(0));
		assertTrue(out.contains(DONE));
	}

	/**
	 * The example cassette's operation runs, the wallet window is quit (which closes the wallet
	 * while the acceptor keeps listening), and it runs again in the reopened wallet.
	 */
	@Test
	public void cassetteOperationRunsAgainInAReopenedWallet() throws Exception {
		AutoLoginWallet.installExampleCassette();
		String jcm = "op=ExampleOperation\nop.message=Hello\n";
		assertTrue(send(jcm).contains(DONE));
		// Quitting closes the wallet, so the second send only succeeds if the acceptor reopens it.
		AutoLoginWallet.quit();
		assertTrue(send(jcm).contains(DONE));
	}

	static final String DONE = "Got OperationStatusEvent: resultEvent(success (100%): All Done Successfully";

	/** Sends the JCM to the acceptor and returns what the client printed. */
	static String send(String jcm) throws Exception {
		SocketOperationConnection client = new SocketOperationConnection();
		client.setJCM(jcm);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The client prints its status events to System.out. The finally block restores System.out
		// even when the client fails.
		System.setOut(new PrintStream(out, true));
		try {
			// Attempts are made 100 ms apart, 101 in all with tries 0 to 100, which gives about 10
			// s for the acceptor thread to start listening.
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
		return out.toString();
	}
}
