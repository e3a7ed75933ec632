/*
 * Encodes outgoing messages in the TLV wire form that ObjectInputTLV reads. writeObject first
 * assembles the inner fields of a message in a byte buffer, then writes that buffer as the value
 * of a single outer tagged cluster, so the receiver can read the cluster whole. Only WireJCM and
 * OperationStatusEvent are supported; raw byte writes pass through, and typed writes always throw
 * IOException.
 */
package javax.commerce.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

public class ObjectOutputTLV implements ObjectOutput {
    OutputStream out;

    /**
     * Sent as the tag 3 field of every JCM cluster.
     */
    static final String JCM_MIMETYPE = "application/x-java-commerce";

    ObjectOutputTLV(OutputStream out) {
        this.out = out;
    }

    void debugOut(String s) {
	if (TLV.debugMode) {
	    System.out.println("TLV> "+s);
	}
    }

    /**
     * Nothing is flushed here, so the caller must flush before waiting for a reply.
     */
    public void writeObject(Object o) throws IOException {
	debugOut("writeObject("+o+")");
        ByteArrayOutputStream cout = new ByteArrayOutputStream();

        if (o instanceof WireJCM) {
            WireJCM wire = (WireJCM) o;
	    // getBytes() encodes the text with the platform default charset.
	    byte jcm[] = (wire.getJCM()).getBytes();

            // type, mime type and JCM text, wrapped in a JCM cluster
            TLV.writeTLV(cout, (byte) 2, null);
            TLV.writeTLV(cout, (byte) 3, JCM_MIMETYPE.getBytes());
            TLV.writeTLV(cout, (byte) 4, jcm);
            cout.flush();
            // Writing the inner buffer as one value lets the reader limit its parsing to this
            // cluster.
            TLV.writeTLV(out, (byte) 1, cout.toByteArray());

        } else if (o instanceof OperationStatusEvent) {
            OperationStatusEvent event = (OperationStatusEvent)o;

            // id, percent complete and message, wrapped in a status cluster
            TLV.writeTLI(cout, (byte) 6, event.getId());
            TLV.writeTLI(cout, (byte) 8, event.getPercentComplete());
            TLV.writeTLS(cout, (byte) 7, event.getMessage());
            cout.flush();
            TLV.writeTLV(out, (byte) 5, cout.toByteArray());
        } else
            throw(new IOException("Not Yet Implemented for "+o.getClass()+"!"));
    }

    public void write(int c) throws IOException {
        out.write(c);
    }

    public void write(byte[] buf) throws IOException {
        out.write(buf);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf,off,len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    public void writeBoolean(boolean v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeByte(int v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeShort(int v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeChar(int v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeInt(int v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeLong(long v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeFloat(float v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeDouble(double v) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeBytes(String s) throws IOException {
        throw(new IOException("primative typed write not implemented!"));
    }

    public void writeChars(String s) throws IOException {
        throw(new IOException("String typed write not implemented!"));
    }

    public void writeUTF(String s) throws IOException {
        throw(new IOException("String typed write not implemented!"));
    }
}
