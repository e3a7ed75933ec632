/*
 * Holds the shared port and wire-format settings. Builds the ObjectInput/ObjectOutput pair used on
 * a connection according to WIRE_FORMAT, which is fixed to the TLV encoding, so both factories
 * return the TLV wrappers. Also carries helpers that read a whole text source and convert between
 * longs and big-endian byte arrays.
 */
package javax.commerce.connection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

/**
 * A collection of various constants that are useful for both the
 * wallet server and the client.
 *
 */
public class ConnectionConstants {
    public static final int COMMERCE_SOCKET_PORT = 4004;
    public static final boolean SAVE_JCM_SOCKET_DATA = true;

    public static final int WIRE_SERIALIZATION = 1;
    public static final int WIRE_XML = 2;
    public static final int WIRE_TLV = 3;

    /**
     * Both factories switch on this value, so changing it changes the encoding for both reading
     * and writing; WIRE_XML makes both factories return null.
     */
    public static final int WIRE_FORMAT = WIRE_TLV;

    public static ObjectInput makeWireInput(InputStream in)
      throws IOException
    {
        switch (WIRE_FORMAT) {
        case WIRE_SERIALIZATION:
            return new ObjectInputStream(in);
        case WIRE_XML:
            return(null);
        case WIRE_TLV:
            return(new ObjectInputTLV(in));
        }
        return(null);
    }

    public static ObjectOutput makeWireOutput(OutputStream out)
      throws IOException
    {
        switch (WIRE_FORMAT) {
        case WIRE_SERIALIZATION:
            return new ObjectOutputStream(out);
        case WIRE_XML:
            return(null);
        case WIRE_TLV:
            return(new ObjectOutputTLV(out));
        }
        return(null);
    }


    /**
     * Ends every line, the last one included, with the platform line separator, even if the source
     * had none, and closes the reader afterwards.
     */
    static String slurp(Reader in) throws IOException
    {
        String line;
        BufferedReader rin = new BufferedReader(in);
            StringWriter sw = new StringWriter();

	    BufferedWriter bw = new BufferedWriter(sw);
	    while( (line = rin.readLine()) != null ) {
		bw.write(line);
		bw.newLine();
	    }
	    bw.flush();
	    String s = sw.toString();
        rin.close();
        bw.close();
	    return s;
    }

    static public long toLong(byte b[]) {
        // The first byte is sign-extended and later bytes are masked to stay unsigned, so {0xff,
        // 0x00} gives -256.
        long l = b[0];
        for (int i = 1; i < b.length; i++) {
            l = (l << 8) | (0xff & b[i]);
        }
        return(l);
    }

    /**
     * Fills the array from its last index, so a two-byte array with 0x1234 becomes {0x12, 0x34};
     * bits beyond the array length are dropped.
     */
    static public void toBytes(byte b[], long l) {
        for (int i = b.length-1; i >= 0; i--) {
            b[i] = (byte)(l & 0xff);
            l >>= 8;
        }
    }
}
