package java_security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Cipher;
import java.security.CipherInputStream;
import java.security.IllegalBlockSizeException;
import java.security.Key;

import org.junit.Test;

/**
 * The early cipher API (java.security.Cipher, CipherInputStream) driven through a provider's
 * cipher. Cipher.getInstance and the permits are reachable only from inside java.security.
 * The cipher code stays in the nested class: surefire checks this class in a loader that
 * cannot load the project's java.security classes.
 */
public class CipherTest {

	/**
	 * getEncoded hands out a copy, so a cipher cannot change the shared KEY bytes.
	 */
	static class RawKey implements Key {
		byte[] k;
		RawKey(byte[] k) { this.k = k; }
		public String getAlgorithm() { return "ADD"; }
		public String getFormat() { return "RAW"; }
		public byte[] getEncoded() { return k.clone(); }
	}

	/** A provider's engine: 8-byte blocks, each byte plus (encrypt) or minus the key byte. */
	static class AddCipher extends Cipher {
		static final Key KEY = new RawKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		byte[] key;
		AddCipher() { super(false, false, "TEST"); }
		protected int engineBlockSize() { return 8; }
		protected void engineInitEncrypt(Key k) { key = k.getEncoded(); }
		protected void engineInitDecrypt(Key k) { key = k.getEncoded(); }
		protected int engineUpdate(byte[] in, int off, int len, byte[] out, int o) {
			// getState gives the direction; decrypting subtracts the same key byte.
			int sign = getState() == ENCRYPT ? 1 : -1;
			for (int i = 0; i < len; i++)
				out[o + i] = (byte) (in[off + i] + sign * key[i % 8]);
			return len;
		}

		static byte[] encrypt(byte[] plain) throws Exception {
			Cipher c = new AddCipher();
			c.initEncrypt(KEY);
			return c.crypt(plain);
		}

		static InputStream decrypting(byte[] ct) throws Exception {
			Cipher d = new AddCipher();
			d.initDecrypt(KEY);
			return new CipherInputStream(new ByteArrayInputStream(ct), d);
		}

		static boolean refusesPartBlock() throws Exception {
			try {
				// 5 bytes is not a multiple of the 8-byte block.
				encrypt(new byte[5]);
				return false;
			} catch (IllegalBlockSizeException expected) {
				return true;
			}
		}
	}

	/**
	 * 24 bytes: exactly three 8-byte blocks.
	 */
	static final byte[] PLAIN = "three blocks of 8 bytes!".getBytes();

	/**
	 * Whole blocks encrypt in one crypt and decrypt back through CipherInputStream, read in
	 * small pieces or byte by byte; without padding a part block is refused.
	 */
	@Test
	public void encryptThenDecryptThroughTheStream() throws Exception {
		byte[] ct = AddCipher.encrypt(PLAIN);
		assertEquals(PLAIN.length, ct.length);
		// Index 9 is position 1 of the second block, so key byte 2 was added; 'c' + 2 does not
		// wrap.
		assertEquals(PLAIN[9] + 2, ct[9]);

		InputStream in = AddCipher.decrypting(ct);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 3-byte reads straddle block boundaries, so the stream must carry decrypted bytes across
		// reads.
		byte[] piece = new byte[3];
		for (int n; (n = in.read(piece, 0, 3)) > 0; )
			out.write(piece, 0, n);
		assertArrayEquals(PLAIN, out.toByteArray());

		in = AddCipher.decrypting(ct);
		out.reset();
		for (int b; (b = in.read()) >= 0; )
			out.write(b);
		assertArrayEquals(PLAIN, out.toByteArray());

		assertTrue(AddCipher.refusesPartBlock());
	}

	/** A stream whose last cipher call yields nothing ends there instead of reading on. */
	@Test(timeout = 10000)
	public void emptyCiphertextEndsTheStream() throws Exception {
		// The timeout turns a stream that keeps reading instead of returning -1 into a failure.
		assertEquals(-1, AddCipher.decrypting(new byte[0]).read());
	}
}
