/*
 * Reads messages in the TLV wire form. Each readObject call takes one outer tag and its value,
 * then parses that value as a nested run of tagged fields from an in-memory buffer. Outer tag 1
 * becomes a WireJCM and tag 5 an OperationStatusEvent whose source is this reader; any other outer
 * tag fails. The raw read methods pass straight through to the wrapped stream, while the typed
 * primitive and string reads always throw IOException.
 */
package javax.commerce.connection;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public class ObjectInputTLV implements ObjectInput {
    InputStream in;

    ObjectInputTLV(InputStream in) {
        this.in = in;
    }

    void debugOut(String s) {
	if (TLV.debugMode) {
	    System.out.println("TLV< "+s);
	}
    }

    /**
     * Big-endian decode of exactly four bytes, so {0, 0, 1, 2} gives 258; any other length throws
     * NumberFormatException.
     */
    static int toInt(byte b[]) {
	if (b.length != 4) {
	    throw(new NumberFormatException("Expected 4 bytes for int, got "+b.length+"."));
	}
	return ( b[0]&0xff ) << 24
	    | (  b[1]&0xff ) << 16
	    | (  b[2]&0xff ) << 8
	    | ( b[3]&0xff );
    }

    public Object readObject()
      throws ClassNotFoundException, IOException
    {
        byte clusterVal[];

        byte tag = TLV.readTag(in);
	// The whole cluster value is read up front, so inner parsing can never run past this message
	// into the next one on the stream.
	clusterVal = TLV.readLengthValue(in);

	debugOut("readObject(tag="+tag+", value.length="+
		 clusterVal.length+")");

        InputStream cin = new ByteArrayInputStream(clusterVal);

        switch(tag) {
        case 1:			// JCM cluster
            WireJCM wj = new WireJCM();

	    try {
	     // Inner fields are read until readTag returns zero or less or the buffer ends; only tag 4
	     // is kept, and other fields are consumed and dropped.
	     while ((tag = TLV.readTag(cin)) > 0) {
		switch(tag){
		    case 4:		// JCM text
			wj.setJCM(TLV.readLengthString(cin));
			break;
		    default:
			TLV.readLengthValue(cin);
			break;
		}
	    }
	    } catch (EOFException e) {
		// ignore EOF exceptions at end point, it
		// is always possible that the value buffer
		// ends
	    }
	    cin.close();
            return(wj);

        case 5:			// operation status cluster
	    // Fields missing from the cluster keep these defaults, so a cluster with no tag 6 yields
	    // id 0, which dispatches as success.
	    int opid = 0,
		percent = 0;
	    String msg = null;

	    try {
	     // Fields may come in any order, and a repeated tag overwrites the earlier value.
	     while ((tag = TLV.readTag(cin)) > 0) {
		switch(tag){
		    case 6:		// operation id
			opid = TLV.readLengthInt(cin);
			break;
		    case 7:		// message
			msg = TLV.readLengthString(cin);
			break;
		    case 8:		// percent complete
			percent = TLV.readLengthInt(cin);
			break;
		    default:			// just skip unknown TLVs
			TLV.readLengthValue(cin);
			break;
		}
	    }
	    } catch (EOFException e) {
		// ignore EOF exceptions at end point, it
		// is always possible that the value buffer
		// ends
	    }
	    cin.close();
            return(new OperationStatusEvent(this,opid,percent,msg));


        default:
            // The outer value has already been consumed by this point, so the stream stays
            // positioned at the next message when this is thrown.
            throw(new IOException("Not Yet Implemented!"));
        }
    }

    // Input routines - just wrap the InputStream
    public int read() throws IOException {
        return(in.read());
    }

    public int read(byte[] buf) throws IOException {
        return(in.read(buf));
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return(in.read(buf, off, len));
    }

    public long skip(long n) throws IOException {
        return(in.skip(n));
    }

    public int available() throws IOException {
        return(in.available());
    }

    public void close() throws IOException {
        in.close();
    }

    public void readFully(byte[] buf) throws IOException {
        readFully(buf, 0, buf.length);
    }

    /**
     * Loops because a single read may return fewer bytes than asked; a negative count before len
     * bytes have arrived throws EOFException.
     */
    public void readFully(byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw(new EOFException());
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Returns whatever the underlying skip reports, which may be fewer than v bytes.
     */
    public int skipBytes(int v) throws IOException {
        return((int)in.skip((long)v));
    }

    public boolean readBoolean() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public byte readByte() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public int readUnsignedByte() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public short readShort() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public int readUnsignedShort() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public char readChar() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public int readInt() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public long readLong() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public float readFloat() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public double readDouble() throws IOException {
        throw(new IOException("primative typed read not implemented"));
    }

    public String readLine() throws IOException {
        throw(new IOException("String typed read not implemented"));
    }

    public String readUTF() throws IOException {
        throw(new IOException("String typed read not implemented"));
    }
}
