package javax.commerce.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class RecordManagerTest {

	/** Runs a main through bin/run, as a user does; returns exit code and output. */
	static Object[] run(File home, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = new File("bin/run").getAbsolutePath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// The child gets the temporary home as user.home through JECF_JAVA_OPTS.
		pb.environment().put("JECF_JAVA_OPTS", "-Duser.home=" + home.getPath());
		Process p = pb.start();
		// All output is read before waiting, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		// This fails if the child is still running after 60 s. Otherwise exitValue below would
		// throw.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return new Object[] {p.exitValue(), out};
	}

	static int count(String text, String word) {
		int n = 0;
		// The search resumes at i + 1, so overlapping matches are counted too.
		for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1))
			n++;
		return n;
	}

	/**
	 * Test replays a recorded run (create three records, read, write, delete two, read a deleted
	 * one), checking the file after each step; at the end of the recording it dumps and exits 1.
	 * Opened again with -dump, the file checks out and holds what the run left.
	 */
	@org.junit.Test
	public void replayedRunLeavesAConsistentFile() throws Exception {
		File dir = Files.createTempDirectory("rmtest").toFile();
		File runfile = new File(dir, "run.bin");
		int[] numbers = {6, 0, 5,  9, 0,  8, 0, 10,  0, 1,  2, 0,  3, 0,  4, 0,  0, 1};
		// Each number is written as a 4-byte big-endian int, as DataOutputStream does.
		DataOutputStream o = new DataOutputStream(new FileOutputStream(runfile));
		for (int n : numbers)
			o.writeInt(n);
		o.close();
		String db = new File(dir, "t.db").getPath();

		Object[] r = run(dir, "javax.commerce.database.Test", "-db", db, "-from", runfile.getPath());
		String out = (String) r[1];
		// Exit status 1 is the expected end of the replay; the whole output is the failure
		// message.
		assertEquals(out, 1, r[0]);
		assertEquals(out, 8, count(out, "DATABASE IS OKAY"));
		assertEquals(out, 0, count(out, "ERROR"));
		assertEquals(out, 0, count(out, "Exception"));

		// The second run opens the same file the replay left behind.
		r = run(dir, "javax.commerce.database.Test", "-db", db, "-dump", "0");
		out = (String) r[1];
		assertEquals(out, 0, r[0]);
		assertEquals(out, 1, count(out, "DATABASE IS OKAY"));
		assertTrue(out, out.contains("NextBrickId  = 4"));
		assertTrue(out, out.contains("FreeBrickId (brickId handle free-list) = 1"));
	}
}
