/*
 * Passes each OutputStream call to native methods in the jecf_peer library, using a long handle
 * that the package supplies at construction. A handle of 0 marks the stream closed: every public
 * method then throws EOFException, and close sets the handle to 0 after the native close, so a
 * second close throws as well. The public methods are synchronized, so calls on one stream never
 * overlap.
 */
package javax.commerce.base;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Native implementation of an <code>OutputStream</code> class.
 */
public final class NativeOutputStream extends OutputStream {

	static {
		// A load failure is only printed, so the class still initializes and its native calls then
		// fail with UnsatisfiedLinkError.
		try	{
			System.loadLibrary("jecf_peer");
			System.out.println("Binding to jecf_peer.dll complete");
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	private long handle;

	NativeOutputStream(long handle) {
		this.handle = handle;
	}

	private native void write(long handle, int b) throws IOException;
	private native void write(long handle, byte[] b) throws IOException;
	private native void write(long handle, byte[] b, int off, int len) throws IOException;
	private native void flush(long handle) throws IOException;
	private native void close(long handle) throws IOException;


	public synchronized void write(int b) throws IOException {
		if (handle==0) throw new EOFException();
		write(handle, b);
	}

	public synchronized void write(byte b[]) throws IOException {
		if (handle==0) throw new EOFException();
		write(handle, b);
	}

	public synchronized void write(byte b[], int off, int len) throws IOException {
		if (handle==0) throw new EOFException();
		write(handle, b, off, len);
	}

	public synchronized void flush() throws IOException {
		if (handle==0) throw new EOFException();
		flush(handle);
	}

	public synchronized void close() throws IOException {
		if (handle==0) throw new EOFException();
		close(handle);
		handle=0;
	}
}
