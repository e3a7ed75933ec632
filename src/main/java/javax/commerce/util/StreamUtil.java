package javax.commerce.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil
{
	private StreamUtil() {
	}

	/**
	 * Read a stream to its end.  The stream is not closed.
	 * @return all the bytes read
	 */
	public static byte[] loadStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Holds the whole stream in memory and blocks until read returns -1.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
