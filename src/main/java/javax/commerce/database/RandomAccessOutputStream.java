/*
 * Exposes the same RandomAccessFile as an OutputStream and DataOutput, forwarding each write while
 * holding the owning RandomAccess's monitor. Writes start at the shared pointer, overwrite bytes
 * already there and extend the file when they run past its end.
 */
package javax.commerce.database;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessOutputStream extends OutputStream implements DataOutput
{
	public RandomAccessOutputStream(final RandomAccessFile file,
									final RandomAccess access)
	{
		this.file = file;
		this.access = access;
		
		return;
	}	

	public void write(int b)
	  throws IOException
	{
		synchronized (access) {
			// Only the low 8 bits of b are written.
			file.write(b);
		}

		return;
	}

	public void write(final byte data[])
	  throws IOException
	{
		synchronized (access) {
			file.write(data);
		}

		return;
	}

	public void write(final byte data[], int off, int len)
	  throws IOException
	{
		synchronized (access) {
			// off and len must lie within data, or IndexOutOfBoundsException is thrown.
			file.write(data, off, len);
		}

		return;
	}

	public void writeBoolean(boolean v)
	  throws IOException
	{
		synchronized (access) {
			file.writeBoolean(v);
		}

		return;
	}

	public void writeByte(int v)
	  throws IOException
	{
		synchronized (access) {
			file.writeByte(v);
		}
		
		return;
	}

	public void writeShort(int v)
	  throws IOException
	{
		synchronized (access) {
			// Writes the low 16 bits high byte first: 0x1234 gives 0x12 then 0x34.
			file.writeShort(v);
		}
		
		return;
	}

	public void writeChar(int v)
	  throws IOException
	{
		synchronized (access) {
			file.writeChar(v);
		}
		
		return;
	}

	public void writeInt(int v)
	  throws IOException
	{
		synchronized (access) {
			file.writeInt(v);
		}

		return;
	}

	public void writeLong(long v)
	  throws IOException
	{

		synchronized (access) {
			file.writeLong(v);
		}
	
		return;
	}

	public void writeFloat(float v)
	  throws IOException
	{
		synchronized (access) {
			file.writeFloat(v);
		}
			
		return;
	}

	public void writeDouble(double v)
	  throws IOException
	{
		synchronized (access) {
			file.writeDouble(v);
		}

		return;
	}

	public void writeBytes(String s)
	  throws IOException
	{
		synchronized (access) {
			// Only the low byte of each char is written, so characters above 255 lose their high
			// byte.
			file.writeBytes(s);
		}

		return;
	}

	public void writeChars(String s)
  		throws IOException
	{
		synchronized (access) {
			// Two bytes per char, high byte first.
			file.writeChars(s);
		}

		return;
	}

	public void writeUTF(String str)
  		throws IOException
	{
		synchronized (access) {
			// Writes a two-byte length, then modified UTF-8; throws UTFDataFormatException when
			// the encoding exceeds 65535 bytes.
			file.writeUTF(str);
		}

		return;
	}

	private RandomAccessFile	file;
	private RandomAccess		access;
}
