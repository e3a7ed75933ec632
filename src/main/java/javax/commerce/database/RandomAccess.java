/*
 * Opens a file read-write and offers input and output stream views over it. Both streams share the
 * file's single pointer and lock on this object, the same monitor getPosition, seek and closeFile
 * hold, so a caller synchronizing on it can seek and then read or write atomically.
 */
package javax.commerce.database;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
	Treat large files as if they were RAM.
*/
public class RandomAccess
{
	/*--------------------------------
	Constructor
	--------------------------------*/

	public RandomAccess(final String filename)
	  	throws IOException
	{
		file = new RandomAccessFile(filename, "rw");
		out = new RandomAccessOutputStream(file, this);
		in = new RandomAccessInputStream(file, this);

		return;
	}

	/*--------------------------------
	Protected Methods
	--------------------------------*/

	protected synchronized int getPosition()
		throws IOException
	{
		// The cast is exact only while positions stay below Integer.MAX_VALUE.
		int ptr = (int)file.getFilePointer();

		return ptr;
	}

	protected synchronized void seek(final int ptr)
  		throws IOException
	{
		try {
			// A negative position throws IOException, which is printed and rethrown.
			file.seek(ptr);
		} catch(IOException e) {
			System.out.println(new StringBuffer("Cannot seek to position ")
								.append(ptr).toString());
			throw e;
		}

		return;
	}

	protected synchronized void closeFile()
	  throws IOException
	{
		out.close();
		in.close();
		// The streams inherit no-op close methods, so this call is what releases the file.
		file.close();

		return;
	}

	/*--------------------------------
	Protected attributes
	--------------------------------*/

	protected final RandomAccessOutputStream out;
	protected final RandomAccessInputStream in;

	/*--------------------------------
	Private attributes
	--------------------------------*/

	private RandomAccessFile file;
}
