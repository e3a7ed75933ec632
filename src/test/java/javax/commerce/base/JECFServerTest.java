/*
 * Starts a JECF server as a separate JVM through bin/run on a free port, with user.home set to a
 * temporary directory that holds an autologin wallet, and drives it over plain sockets. A reader
 * thread copies the process's merged output into a shared buffer that the test polls. First a JCM
 * goes out through the wire output, and its description must then appear in that output. Next a
 * close-server command, wrapped in a JECF message TLV, must make the process exit with status 0.
 * The process is destroyed at the end in every case.
 */
package javax.commerce.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.commerce.connection.ConnectionConstants;
import javax.commerce.connection.TLV;
import javax.commerce.connection.WireJCM;

import org.junit.Test;

public class JECFServerTest {

	private static final String DESCRIPTION = "SentByJECFServerTest";

	/**
	 * bin/run JECFServer PORT starts the operation of a JECF message (written by the socket
	 * client's own TLV writer): ErrorOperation shows the JCM in the wallet, which prints it. A
	 * CLOSESERVER message then ends the server with exit code 0.
	 */
	@Test
	public void startsTheOperationAndStopsOnCloseServer() throws Exception {
		String home = Files.createTempDirectory("jecfserver").toString();
		System.setProperty("user.home", home);
		AutoLoginWallet.create("alice", "secret");
		// Binding port 0 gets a port the OS reports as free; closing it right away lets the server
		// bind it, though another process could take it in between.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();

		ProcessBuilder pb = new ProcessBuilder("bin/run", "javax.commerce.base.JECFServer", "" + port);
		// The child is its own JVM, so the test's user.home reaches it only through this option,
		// which is how it finds the wallet made above.
		pb.environment().put("JECF_JAVA_OPTS", "-Duser.home=" + home);
		pb.redirectErrorStream(true);
		final Process server = pb.start();
		// A StringBuffer, because the reader thread appends to it while the test thread calls
		// indexOf.
		final StringBuffer out = new StringBuffer();
		new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					for (String line; (line = in.readLine()) != null; )
						out.append(line).append('\n');
				} catch (Exception e) {}
			}
		}.start();
		try {
			Socket s = connect(port);
			ConnectionConstants.makeWireOutput(s.getOutputStream())
				.writeObject(new WireJCM("op=hello\njcm.description=" + DESCRIPTION + "\n"));
			s.close();
			// Polls up to 600 times at 100 ms each, about a minute, for the description to appear
			// in the server's output.
			for (int i = 0; i < 600 && out.indexOf(DESCRIPTION) < 0; i++)
				Thread.sleep(100);
			assertTrue(out.toString(), out.indexOf(DESCRIPTION) >= 0);

			// The close command is a TLV with no value, built in a buffer and then sent as the
			// value of an outer JECF message TLV.
			ByteArrayOutputStream close = new ByteArrayOutputStream();
			TLV.writeTLV(close, JECFServer.TAG_COMMAND_CLOSE_SERVER, null);
			s = connect(port);
			TLV.writeTLV(s.getOutputStream(), JECFServer.TAG_JECFMESSAGE, close.toByteArray());
			s.close();
			assertTrue(out.toString(), server.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			server.destroy();
		}
	}

	/**
	 * Retries while the server is still starting, sleeping 100 ms between tries; once tries
	 * reaches 600, the last ConnectException is rethrown.
	 */
	private static Socket connect(int port) throws Exception {
		for (int tries = 0; ; tries++) {
			try {
				return new Socket("localhost", port);
			} catch (ConnectException notYetListening) {
				if (tries == 600) throw notYetListening;
				Thread.sleep(100);
			}
		}
	}
}
