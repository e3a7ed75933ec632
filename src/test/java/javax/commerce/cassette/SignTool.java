package javax.commerce.cassette;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Runs the identity tool (JECFSigners) through bin/run on a scope file, and makes small cassette JARs. */
class SignTool {

	/** Runs JECFSigners with the scope file db, checks its exit status and returns its output. */
	static String run(File db, int exit, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/run").getAbsolutePath());
		cmd.add("sun.security.provider.JECFSigners");
		cmd.addAll(Arrays.asList(args));
		// Errors are merged into the output so that the assertion message shows everything the
		// tool printed.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(db.getParentFile());
		// The child JVM gets the scope file as the jecf.identitydb property through
		// JECF_JAVA_OPTS.
		pb.environment().put("JECF_JAVA_OPTS", "-Djecf.identitydb=" + db);
		Process p = pb.start();
		// Closing stdin means a tool that asks for input gets end of input instead of waiting
		// forever.
		p.getOutputStream().close();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// The message holds the arguments and the output, so a wrong exit status shows the tool's
		// own report.
		assertEquals(String.join(" ", args) + ":\n" + out, exit, p.waitFor());
		return out;
	}

	/** Makes a signer with a DSA key pair (also written to NAME.pub, NAME.priv) and a self-signed certificate NAME.cer. */
	static void newSigner(File db, String name, String commonName) throws Exception {
		File dir = db.getParentFile();
		run(db, 0, "cs", name);
		run(db, 0, "gk", name, "DSA", "1024", new File(dir, name + ".pub").getPath(),
			new File(dir, name + ".priv").getPath());
		run(db, 0, "gc", directive(dir, name + ".dir",
			"issuer.name=" + name, "subject.name=" + name, "subject.real.name=" + commonName,
			"subject.org.unit=Test", "subject.org=Test", "subject.country=US",
			"start.date=1 Jan 2020", "end.date=31 Dec 2045", "serial.number=4711",
			"out.file=" + new File(dir, name + ".cer")));
	}

	/** Signs jar with gs as signer, signature file CASSETTE; returns the signed copy. */
	static File sign(File db, File jar, String signer) throws Exception {
		File out = new File(db.getParentFile(), signer + "-" + jar.getName());
		run(db, 0, "gs", directive(db.getParentFile(), "sign.dir", "signature.file=CASSETTE", "signer=" + signer,
			"cert=1", "chain=0", "out.file=" + out), jar.getPath());
		return out;
	}

	/** A cassette JAR with one class entry, listed in the manifest with its digest. */
	static File jar(File dir, String name) throws Exception {
		byte[] cls = ("class bytes of " + name).getBytes("US-ASCII");
		// This digest is of the exact bytes written as the class entry, so changing cls changes
		// the manifest too.
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cls));
		// Manifest lines end with CRLF, and a blank line closes the main section and then the
		// entry section.
		String mf = "Manifest-Version: 1.0\r\nCassette-Identifier: " + name + "_1.1\r\n\r\n"
			+ "Name: com/example/A.class\r\nJava-Bean: True\r\nSHA-256-Digest: " + digest + "\r\n\r\n";
		File jar = new File(dir, name + ".jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
		// The manifest is written as the first entry, where JarInputStream looks for it.
		zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zos.write(mf.getBytes("US-ASCII"));
		zos.putNextEntry(new ZipEntry("com/example/A.class"));
		zos.write(cls);
		zos.close();
		return jar;
	}

	private static String directive(File dir, String name, String... lines) throws Exception {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		for (String line : lines)
			w.write(line.replace("\\", "\\\\") + "\n");
		w.close();
		return f.getPath();
	}
}
