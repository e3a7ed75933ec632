package javax.commerce.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one entry of a zip file.  Closing this stream also closes the
 * ZipFile, which the caller hands over.
 */
public class ZipEntryInputStream extends FilterInputStream
{
	private ZipFile zipFile;

	/**
	 * @param file the file the ZipFile was opened from
	 * @param zipFile the open zip file, closed when this stream is closed
	 * @param entry the entry to read
	 */
	public ZipEntryInputStream(File file, ZipFile zipFile, ZipEntry entry) throws IOException {
		// If getInputStream throws, the ZipFile is not taken over and stays the caller's to close.
		super(zipFile.getInputStream(entry));
		this.zipFile = zipFile;
	}

	public void close() throws IOException {
		try {
			// The entry stream closes first; the finally closes the ZipFile even when that throws.
			super.close();
		} finally {
			zipFile.close();
		}
	}
}
