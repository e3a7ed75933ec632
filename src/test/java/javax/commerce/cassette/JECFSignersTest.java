package javax.commerce.cassette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Certificate;
import java.security.Identity;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.tools.jar.JarVerifierStream;

/**
 * The identity tool sun.security.provider.JECFSigners, run as its users run it (bin/run, one process
 * a command) on a scope file made for the test. The tests live here because a class path class
 * cannot load in sun.security.provider, a java.base package.
 */
public class JECFSignersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Every command in turn; each process reads what the one before saved. */
	@Test
	public void roundTrip() throws Exception {
		File dir = tmp.getRoot();
		File db = new File(dir, "identitydb.obj");
		SignTool.newSigner(db, "signer1", "CASSETTE");
		// A second signer with the same name is refused.
		assertTrue(SignTool.run(db, 1, "cs", "signer1").contains("Name conflict"));
		assertTrue(SignTool.run(db, 0, "dc", new File(dir, "signer1.cer").getPath()).contains("CN=CASSETTE, OU=Test"));

		// the signed JAR's signer, as JarVerifierStream finds it, holds signer1's key
		File signed = SignTool.sign(db, SignTool.jar(dir, "test"), "signer1");
		JarVerifierStream jvs = new JarVerifierStream(new FileInputStream(signed));
		// The stream is read to the end so every entry has been checked before the table is asked
		// for.
		while (jvs.getNextEntry() != null)
			;
		Hashtable table = jvs.getVerifiedSignatures();
		// The test JAR has a single signed entry, com/example/A.class.
		assertEquals(1, table.size());
		Vector ids = (Vector) table.get("com/example/A.class");
		assertEquals(1, ids.size());
		Certificate[] certs = ((Identity) ids.elementAt(0)).certificates();
		// The last certificate in the chain must carry the same encoded key as signer1.pub.
		assertArrayEquals(Files.readAllBytes(new File(dir, "signer1.pub").toPath()),
			certs[certs.length - 1].getPublicKey().getEncoded());

		// an out.file naming the input JAR by its path leaves the JAR whole; the copy goes to NAME.sig
		File jar = SignTool.jar(dir, "self");
		byte[] unsigned = Files.readAllBytes(jar.toPath());
		File self = new File(dir, "self.dir");
		Files.write(self.toPath(), ("signature.file=CASSETTE\nsigner=signer1\ncert=1\nchain=0\nout.file="
			+ jar.getPath() + "\n").getBytes());
		SignTool.run(db, 0, "gs", self.getPath(), jar.getPath());
		// The input JAR is byte for byte unchanged. The signed copy, larger than the input, is
		// self.jar.sig.
		assertArrayEquals(unsigned, Files.readAllBytes(jar.toPath()));
		assertTrue(new File(dir, "self.jar.sig").length() > unsigned.length);

		// signer1's keys and certificate are exported, then imported into friend. twin takes the
		// key pair and friend is marked trusted.
		SignTool.run(db, 0, "ek", "signer1", "e.pub", "e.priv");
		SignTool.run(db, 0, "ec", "signer1", "1", "e.cer");
		SignTool.run(db, 0, "c", "friend");
		SignTool.run(db, 0, "ik", "friend", "e.pub");
		SignTool.run(db, 0, "ic", "friend", "e.cer");
		SignTool.run(db, 0, "cs", "twin");
		SignTool.run(db, 0, "ikp", "twin", "e.pub", "e.priv");
		SignTool.run(db, 0, "t", "friend", "true");
		String list = SignTool.run(db, 0, "l");
		assertTrue(list, list.contains("signer1") && list.contains("friend") && list.contains("twin"));
		String friend = SignTool.run(db, 0, "li", "friend");
		assertTrue(friend, friend.contains("certificate 1") && friend.contains("\ttrusted"));
		assertTrue(SignTool.run(db, 0, "li", "twin").contains("public and private keys initialized"));
		SignTool.run(db, 0, "r", "twin");
		// Once removed, twin can no longer be found.
		assertTrue(SignTool.run(db, 1, "li", "twin").contains("No such identity: twin"));
	}
}
