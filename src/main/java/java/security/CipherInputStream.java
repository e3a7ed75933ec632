package java.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A CipherInputStream is composed of an InputStream and a Cipher so
 * that read() methods return data that are read in from the
 * underlying InputStream but have been additionally processed by the
 * Cipher.  The Cipher must be fully initialized before being used by
 * a CipherInputStream.  

 * @see Cipher 
 */
public
class CipherInputStream
extends FilterInputStream
{
    /**
     * Holds cleartext ready to be returned; bufferLen counts its unread bytes.
     */
    private Cipher    cipher;
    private int       bufferSize;
    private int       bufferLen;
    private byte[]    buffer;
    private byte[]    outBuffer;

    /** 
     * Constructs a CipherInputStream from an InputStream and a
     * Cipher.  The buffers are sized to the block size of the Cipher.
     */
    public CipherInputStream(InputStream is, Cipher cipher) {
        super(is);
	this.cipher = cipher;
	// Each read from the underlying stream asks for at most buffer.length bytes, which starts as
	// one cipher block.
	bufferSize = cipher.blockSize();
	buffer = new byte[bufferSize];
	outBuffer = new byte[bufferSize];
	bufferLen = 0;
    }

    /**
     * Reads len bytes from this stream, storing them in b starting at
     * offset off.  Returns the number of bytes actually read or -1 if
     * the end of the stream was reached.
     */
    public int read(byte[] b, int off, int len) throws IOException {
	int result = 0;
	int n;

	// Dispose leftover in buffer if any
	if (bufferLen != 0) {
	    n = bufferLen < len ? bufferLen : len;
	    System.arraycopy(buffer, buffer.length - bufferLen, b, off, n);
	    len -= n;
	    bufferLen -= n;
	    off += n;
	    result += n;
	}

	while (len > 0) {
	    if (fill() < 0) {
		return result == 0 ? -1 : result;
	    }
	    n = bufferLen < len ? bufferLen : len;
	    System.arraycopy(buffer, 0, b, off, n);
	    bufferLen -= n;
	    off += n;
	    len -= n;
	    result += n;
	}
	return result;
    }

    /**
     * Reads a byte from this stream.  A -1 is return if the end of
     * the stream was reached.
     */
    public int read() throws IOException
    {
	if (bufferLen == 0) {
	    if (fill() < 0) { return -1; }
	}
	// Unread bytes sit at the tail of buffer: with a length of 8 and bufferLen 3, the next byte
	// returned is buffer[5].
	return buffer[buffer.length-bufferLen--] & 0xff;
    }

    //////////////////////////////////////////////////////////////////
    //
    // Buffer handling
    //
    //////////////////////////////////////////////////////////////////

    boolean EOF = false;

    int fill() throws IOException {
	// Callers must drain buffer first, since refilling would discard unread cleartext. Once EOF is
	// set every call returns -1.
	if (bufferLen != 0) {
	    throw new
		RuntimeException("assert failure: buffer isn't empty:" + 
				 bufferLen);
	}
	else if (EOF) { return -1; }

	// fillBuffer returns 0 when the cipher produced no output for the bytes read, so reading
	// continues.
	while (bufferLen == 0) {
	    bufferLen = fillBuffer();
	    if (bufferLen == 0 && EOF) { return -1; }
	}
	return bufferLen;
    }

    // Attempt to fill buffer with encrypted data; return number of
    // cleartext bytes.
    int fillBuffer() throws IOException {
	int n;
	int cryptOutSize;

	// Read in encrypted bytes; n contains # of ciphertext bytes to
	// decrypt and decrypted data amount!
        while ((n = in.read(buffer)) == 0);
	if (n == -1) { 
	    // At end of input the cipher is still called once, with no bytes and the EOF flag set.
	    n = 0;
	    EOF = true;
	}

        cryptOutSize = cipher.outBufferSize(n, EOF);
	if (bufferLen != 0) { throw new RuntimeException("ooops"); }
        if (cryptOutSize > outBuffer.length) {
            outBuffer = new byte[cryptOutSize];
        }
	
	n = cipher.update(buffer, 0, n, outBuffer, 0, EOF);
	if (n != 0) {
	    // The decrypted output, cut to its n bytes so that the unread bytes end the array, becomes
	    // the new buffer and a fresh array takes its place. buffer can now be longer than
	    // bufferSize, and later reads fill that longer array.
	    buffer = Cipher.scaleArray(outBuffer, n);
	    outBuffer = new byte[bufferSize];
	    bufferLen = n;
	}
	return n;
    }
}
