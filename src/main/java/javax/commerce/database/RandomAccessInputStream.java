/*
 * Exposes a RandomAccessFile as an InputStream and DataInput, forwarding each read while holding
 * the owning RandomAccess's monitor. Every read starts at the one file pointer, which the paired
 * output stream and RandomAccess.seek also move; the lock keeps each single read from interleaving
 * with those calls. Values are big-endian as RandomAccessFile defines. Bulk reads through
 * InputStream's inherited read(byte[], int, int) call read() once per byte, each taking the lock
 * separately.
 */
package javax.commerce.database;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessInputStream extends InputStream implements DataInput
{

	public RandomAccessInputStream(final RandomAccessFile file, 
								   final RandomAccess access)
	{
		this.file = file;
		this.access = access; 
	}

	public int read()
	  throws IOException
	{
		int value;

		synchronized (access) {
			// Returns -1 at end of file instead of throwing.
			value = file.read();
		}

		return value;
	}

	public void readFully(final byte b[])
	  throws IOException
	{
		synchronized (access) {
			// Blocks until b is full, or throws EOFException if the file ends first.
			file.readFully(b);
		}

		return;
	}

	public void readFully(final byte b[], final int off, final int len)
	  throws IOException
	{

		synchronized (access) {
			file.readFully(b, off, len);
		}

		return;
	}

	public int skipBytes(final int n)
	  throws IOException
	{
		int length;

		synchronized (access) {
			// May skip fewer than n bytes near end of file, and none when n is not positive; the
			// return value gives the count.
			length = file.skipBytes(n);
		}

		return length;
	}

	public boolean readBoolean()
	  throws IOException
	{
		boolean b;

		synchronized (access) {
			b = file.readBoolean();
		}

		return b;
	}

	public byte readByte()
	  throws IOException
	{
		byte b;

		synchronized (access) {
			b = file.readByte();
		}

		return b;
	}

	public int readUnsignedByte()
	  throws IOException
	{
		int b;

		synchronized (access) {
			// Result lies in 0..255.
			b = file.readUnsignedByte();
		}

		return b;
	}

	public short readShort()
	  throws IOException
	{
		short s;

		synchronized (access) {
			s = file.readShort();
		}

		return s;
	}
	
	public int readUnsignedShort()
	  throws IOException
	{
		int s;

		synchronized (access) {
			// Result lies in 0..65535.
			s = file.readUnsignedShort();
		}

		return s;
	}

	public char readChar()
	  throws IOException
	{
		char c;

		synchronized (access) {
			c = file.readChar();
		}

		return c;
	}

	public int readInt()
	  throws IOException
	{
		int i;

		synchronized (access) {
			i = file.readInt();
		}

		return i;
	}

	public long readLong()
	  throws IOException
	{
		long l;

		synchronized (access) {
			l = file.readLong();
		}
		
		return l;
	}

	public float readFloat()
	  throws IOException
	{
		float f;

		synchronized (access) {
			f = file.readFloat();
		}

		return f;
	}
	
	public double readDouble()
	  throws IOException
	{
		double d;

		synchronized (access) {
			d = file.readDouble();
		}

		return d;
	}

	public String readLine()
	  throws IOException
	{
		String s;

		synchronized (access) {
			// Reads each byte as one character without charset decoding and returns null at end of
			// file.
			s = file.readLine();
		}
		
		return s;
	}

	public String readUTF()
	  throws IOException
	{
		String s;

		synchronized (access) {
			// Expects the two-byte length prefix and modified UTF-8 that writeUTF produces.
			s = file.readUTF();
		}

		return s;
	}

	private RandomAccessFile file;
	/**
	 * Lock shared with the output stream and the owning RandomAccess.
	 */
	private RandomAccess access;
}
