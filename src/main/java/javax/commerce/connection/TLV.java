package javax.commerce.connection;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/** Utility class to write & read a stream as a series of (tag,length,value) 
  triples */

public class TLV {

	// Message types
	public final static byte TAG_JECFMESSAGE=1;
	public final static byte TAG_COMMAND_STARTOPERATION=2;
	public final static byte TAG_PARAMETER_MIMETYPE=3;
	public final static byte TAG_PARAMETER_MIMECONTENT=4;
	public final static byte TAG_STATUS_EVENT=5;
	public final static byte TAG_EVENT_ID=6;
	public final static byte TAG_EVENT_MESSAGE=7;
	public final static byte TAG_EVENT_PERCENT=8;

	public final static byte MIN_TAG=1;
	public final static byte MAX_TAG=8;

	public static final String[] TAG_STRINGS = {
		"NADA",
		"JECF-MESSAGE",
		"STARTOPERATION",
		"MIMETYPE",
		"MIMECONTENT",
		"STATUS_EVENT",
		"EVENT_ID",
		"EVENT_MESSAGE",
		"EVENT_PERCENT"
	};

	public static boolean debugMode=false;

	static void debugOut(String m) {
		if (debugMode) { 
			System.out.println("TLV.dbg: "+m);
		}
	}

	/** write the tag. No flushing. */
	public static void writeTag(
		OutputStream out, 
		byte tag
	) throws IOException {
		// Tags outside MIN_TAG..MAX_TAG are refused before anything is written, so the stream
		// never holds a tag that readTag would reject.
		if (tag < MIN_TAG || tag > MAX_TAG) {
			debugOut("Tag>"+tag);
			throw new StreamCorruptedException("Invalid tag '"+tag+"' in Tag-Length-Value");
		} else {
			// TAG_STRINGS starts with a placeholder at index 0, so a tag value indexes its own
			// name directly.
			debugOut("Tag> "+tag+" {"+TAG_STRINGS[tag]+"}");
		}
		out.write(tag);
	}
	/** Write an int to an OutputStream as 4 bytes. High order byte first. */
	public static void writeInt(OutputStream out, int i) 
		throws IOException 
	{
		// Big-endian: 258 is written as the bytes 0, 0, 1, 2.
		out.write( (i>>24)&0xff );
		out.write( (i>>16)&0xff );
		out.write( (i>> 8)&0xff );
		out.write( (i>> 0)&0xff );
	}

	/** write the length and integer value.  No flushing. */
	public static void writeLengthInt(
		OutputStream out, 
		int val
	) throws IOException {
		debugOut("value> " + val);
		// An int value always carries a length of 4, which readLengthInt insists on.
		writeInt(out, 4);
		writeInt(out, val);
	}

	/** write the length and string. No flushing.  Uses the platform's
	  default encoding, and assumes that it is the same on the writing and
	  reading sides. */
	public static void writeLengthString(
		OutputStream out, 
		String val
	) throws IOException {
		if (val.length() < 50) {
			debugOut("value> " + val);
		}
		// An empty string writes length 0 with no bytes; readLengthString turns that back into "".
		writeLengthValue(out, val.getBytes());
	}
	
	
	/** Writes out just the value, preceded by length (4 bytes, big-end first).
	  No flushing.  Null okay. */
	public static void writeLengthValue(
		OutputStream out, 
		byte[] value
	) throws IOException {
		// Null and an empty array both produce a length of 0, and both read back as null.
		int len = 0;
		if ( value == null ) {
			debugOut("value> null");
			writeInt( out, 0);
		} else {
			len = value.length;
			debugOut("value> ["+len+"]");
			writeInt( out, len);
			out.write( value );
		}
	}


	/** write the tag, length, value */
	public static void writeTLV(
		OutputStream out, 
		byte tag, 
		byte[] val
	) throws IOException {
		writeTag( out, tag );
		writeLengthValue( out, val );
	}

	/** write the tag, length, int */
	public static void writeTLI(
		OutputStream out, 
		byte tag, 
		int val
	) throws IOException {
		writeTag( out, tag );
		writeLengthInt( out, val );
	}

	/** write the tag, length, string */
	public static void writeTLS(
		OutputStream out, 
		byte tag, 
		String val
	) throws IOException {
		writeTag( out, tag );
		writeLengthString( out, val );
	}


	/** Read the tag. No buffering or anything fancy. */
	public static byte readTag(
		InputStream in
	) throws IOException {
		// in.read() returns -1 at end of stream, which the cast keeps as -1, so EOF is reported
		// separately from a bad tag.
		byte tag = (byte) in.read() ;
		if (tag < MIN_TAG || tag > MAX_TAG) {
			if ( tag == -1 ) {
				debugOut( "tag< EOF" );
				throw new EOFException();
			} else {
				debugOut("tag< " + tag);
				throw new StreamCorruptedException("Invalid tag '"+tag+"' in Tag-Length-Value");
			}
		} else {
			debugOut("tag< "+tag+" {"+TAG_STRINGS[tag]+"}");
		}
		return tag;
	}

	/** Return a big-endian int from an InputStream. */
	public static int readInt(
		InputStream in
	) throws IOException {
		// The first byte needs no mask because shifting by 24 leaves only its low 8 bits. Bytes 0,
		// 0, 1, 2 give 258.
		return	in.read() << 24 |
			(in.read() & 0xff) << 16 |
			(in.read() & 0xff) << 8  |
			(in.read() & 0xff);
	}

	/** Read the length and value. Return the value, or null if the length is
	  zero.  No buffering. */
	public static byte[] readLengthValue(
		InputStream in
	) throws IOException {
		int len = readInt(in);
		if ( len == 0 ) {
			debugOut( "value< null" );
			return null;
		} else {
			debugOut("value< ["+len+"]");
			// The whole value is buffered in memory. readFully blocks until len bytes arrive, or
			// throws EOFException.
			byte[] value = new byte[len];
			new DataInputStream(in).readFully(value);
			return value;
		}
	}

	/** Read the length and a string. No buffering. */
	public static String readLengthString(
		InputStream in
	) throws IOException {
		byte[] val = readLengthValue(in);
		// A zero length was written for an empty string
		if (val == null) {
			return "";
		}
		return new String(val);
	}

	/** Read the length and an int. No buffering. */
	public static int readLengthInt(
		InputStream in
	) throws IOException {
		// A length field other than 4 means the stream is out of step, so it is rejected before
		// the value is read.
		int len = readInt(in);
		if ( len != 4 ) {
			throw new StreamCorruptedException("Invalid int length! Expected 4 got " 
							+ len + ".");
		}
		int val = readInt(in);
		debugOut( "value< " + val );
		return val;
	}

	/** Test function. */
	public static void main(String[] args) {
		try {
			System.out.println("Testing TLV ...");
			// Writes tags 1 to 4, each with an 8-byte value, so each record takes 1+4+8 = 13 bytes
			// and the file holds 52 bytes.
			byte[] data = new byte[] {1,2,3,4};
			byte[] val  = new byte[] {'T','e','s','t', 'i', 'n','g','\n' };
			FileOutputStream fout = new FileOutputStream("/tmp/test1");
			for ( int i=0; i<data.length; i++ ) {
				TLV.writeTLV( fout, data[i], val );
			}
			fout.close();

			FileInputStream fin = new FileInputStream("/tmp/test1");
			for ( int i=0; i<data.length; i++ ) {
				byte tag = TLV.readTag(fin);
				byte[] value = TLV.readLengthValue(fin);
				if ( tag != data[i] ) {
					System.out.println("Bad tag! "+i);
				}
				if ( value.length != val.length ) {
					System.out.println("Bad value! "+i+": "+value.length);
				}
			}
			fin.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
