package javax.commerce.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

import javax.commerce.util.BASE64Encoder;

/**
 * Each instance handles one connection: one message is read, turned into a JCM and run on its own
 * OperationThread.
 */
public class JECFServer implements Runnable {
   /**
    * The MIME type of the JCM file to be received by the JECF.
    */
   public static final String JCM_MIME_TYPE =
                                "application/x-java-commerce";

    /**
     * The socket through which this server receives a message
     */
    Socket socket;

    /**
     * Input stream of the socket
     */
    InputStream istream;

    /**
     * Output stream of the socket
     */
    OutputStream ostream;

    /**
     * Constructor: create a server handler for one connection
     * <p>
     * @param socket The socket through which the message is received.
     */
     JECFServer(Socket socket) {
        this.socket = socket;
    }

    /**
     * Reads a JECF message from the socket, forms a JCM from it and
     * starts an OperationThread for it. The socket and its streams are
     * closed afterwards.
     */
    public void run() {
           JECFMessage jecfMessage;
	
	try {
	    istream = socket.getInputStream();
            ostream = socket.getOutputStream();

            jecfMessage = new JECFMessage(istream);
	    JCM jcm = formJCM(jecfMessage);

            System.out.println("Starting Operation \"" + jcm.getOperation() + "\" ...");
            // Only the JCM is passed on; the socket is closed in the finally block once the thread
            // has started.
            new OperationThread(jcm).start();
	} catch (Throwable e) {
		e.printStackTrace();
	} finally {
		try { 
		        istream.close();
		        ostream.close();
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
    }
    
    JCM formJCM(JECFMessage jecfMessage) throws IOException {
	System.out.println("Analyzing Java Commerce Message...");

	// The close command is honored only on a loopback connection, and it ends the whole process.
	if ( jecfMessage.getParameter(TAG_STRINGS[TAG_COMMAND_CLOSE_SERVER]) != null
		&& socket.getInetAddress().isLoopbackAddress() ) {
		OperationThread.quit();
		System.exit(0);
	}
	byte[] mimetypeBites = jecfMessage.getParameter(TAG_STRINGS[TAG_PARAMETER_MIMETYPE]);

	// Without a MIMETYPE tag, the content is treated as a JCM. The type bytes are decoded with the
	// platform default charset.
	String mimetype = JCM_MIME_TYPE;
	if (mimetypeBites != null) {
		mimetype = new String(mimetypeBites);
	}
       
        // A JCM body is parsed as a properties file. Any other type becomes a JCM whose operation
        // is the MIME type, with the content Base64 encoded in op.mimecontents.
        if (mimetype.equals(JCM_MIME_TYPE)) {
          InputStream mimeContentStream = 
            jecfMessage.getParameterInputStream(TAG_STRINGS[TAG_PARAMETER_MIMECONTENT]);
          
          Properties jcmProperties = new Properties();
          jcmProperties.load(mimeContentStream);
          return  new JCM(jcmProperties);
	} else {
          BASE64Encoder encoder = new BASE64Encoder();

          Properties jcmProperties = new Properties();
          jcmProperties.put( "Operation", mimetype );
          jcmProperties.put( "op.mimecontents", 
            encoder.encode(jecfMessage.getParameter(TAG_STRINGS[TAG_PARAMETER_MIMECONTENT])) );
          jcmProperties.put( "valid.instruments", "" );
          jcmProperties.put( "valid.protocols", "" );
	  return new JCM(jcmProperties);
	}
    }
    
    /**
     *   An internal class that reads a message into memory. The message is
     *   decoded into the parameters Hashtable, which maps tag names to the
     *   byte[] values of the tags.
     *
     *      TLV parsing is used: a one byte tag, a four byte length and the value.
     */
    class JECFMessage {
    /**
     *    message parameters loaded into this hashtable in the constructor
     */
     Hashtable parameters = new Hashtable();

     byte[] buffer = new byte[4096];
      
     /**
      *      Constructor:
      *
      *      @param inputStream
      *      @exception IOException
      */
     JECFMessage(InputStream inputStream) throws IOException {
         // Any bytes before tag 0x01 are skipped. Its value is a four-byte big-endian length
         // followed by tag, length, value triples; a MIMETYPE of "application/x-java-commerce"
         // arrives as 0x03, 00 00 00 1B and 27 bytes.
         DataInputStream dataIn = new DataInputStream(inputStream);
         int parm = dataIn.read();

	 System.out.println("Evaluating Request...");

         // loop for jecf message tag, In the future
         // we may want to read other data from the header...
         while ( parm != TAG_JECFMESSAGE && parm != -1 ) {
            // skip until we get our JECF tag (may not be in spec)
             parm = dataIn.read();
         }

        // If the stream ends before tag 0x01, readInt throws EOFException.
        byte jecfValue[] = readLV(dataIn);
        dataIn = new DataInputStream( new ByteArrayInputStream(jecfValue));

        boolean more = ( jecfValue.length > 0 );
        // this lp does all parsing in one shot, but still....
        while ( more ) {
            // now that we got past junk (if there is any)
            // read our tlv sequence (guaranteed)
            int headerParm = dataIn.read();
            // Tags index TAG_STRINGS, so only 0 to 5 are accepted.
            if (headerParm < 0 || headerParm >= TAG_STRINGS.length) {
                throw new IOException("Unknown message tag " + headerParm);
            }
            byte headerValue[] = readLV(dataIn);
            // A repeated tag replaces the earlier value.
            this.parameters.put(TAG_STRINGS[ headerParm ], headerValue );
 
	    System.out.println("Received the " + TAG_STRINGS[ headerParm ] + " tag, for " + headerValue.length + " bytes...");
	   
            more = dataIn.available() > 0;
        }

     }

     /**
      * Read a length - value field from inputStream.
      * Assume len is four bytes at the begining of the field.
      */
     byte[] readLV(DataInputStream inputStream) throws IOException {
         int len = inputStream.readInt();
         if (len < 0) {
             throw new IOException("Invalid field length " + len);
         }
         // Capacity is capped at the buffer size, so a large declared length allocates nothing up
         // front. A stream that ends short throws EOFException.
         ByteArrayOutputStream val =
             new ByteArrayOutputStream(Math.min(len, buffer.length));
         int remaining = len;
         while (remaining > 0) {
             int n = inputStream.read(buffer, 0, Math.min(remaining, buffer.length));
             if (n < 0) {
                 throw new EOFException();
             }
             val.write(buffer, 0, n);
             remaining -= n;
         }

         return val.toByteArray();
     }

     /**
      * Return byte array parameter for the parameter name passed in
      * or null if the parameter does not exist
      */
     byte[] getParameter( String paramName ) {
        return (byte[]) parameters.get( paramName );
     }

     /**
      *  Returns an InputStream for parameter paramName if it exists and null otherwise
      */
     InputStream getParameterInputStream(String paramName)
     {
         InputStream returnedInputStream = null;
         byte[] parameterBytes = (byte[])parameters.get(paramName);
         if (parameterBytes != null)
           returnedInputStream = new ByteArrayInputStream(parameterBytes);

         return returnedInputStream;
     }
   }

   /**
    *  Message tag codes
    */
   public static final byte TAG_JECFMESSAGE          = 0x01;
   /**
    * Each code must equal the index of its name in TAG_STRINGS.
    */
   public static final byte TAG_COMMAND_STARTOPERATION          = 0x02;
   public static final byte TAG_PARAMETER_MIMETYPE  = 0x03;
   public static final byte TAG_PARAMETER_MIMECONTENT = 0x04;
   public static final byte TAG_COMMAND_CLOSE_SERVER = 0x05;

   /*
    * This array allows tags to be used as indicies, for faster lookups
    */

   public static final String TAG_STRINGS[] = new String[] {
      "",
      "JECF-MESSAGE",
      "STARTOPERATION",
      "MIMETYPE",
      "MIMECONTENT",
      "CLOSESERVER"
   };

   /**
    *      Keeps the accept loop of startServer running.
    */
   static boolean SERVER_RUNNING;

    public static void main(String[] args) {
        try {

            if (args.length < 1) {
                System.err.println("usage: JECFServer serverport");
                System.exit(1);
            }
            startServer(Integer.parseInt(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }

    static void startServer(int portToListen, OutputStream stdOutAndErr) throws IOException {
        if (stdOutAndErr != null) {
           System.setOut(new PrintStream(stdOutAndErr));
           System.setErr(new PrintStream(stdOutAndErr));
        }
        startServer(portToListen);
    }

    /*  Implements:
     *
     *   <pre>
     *      1.     socket_listen()
     *      2.     while( TRUE ) {
     *      4.         socket_connect()
     *      5         create thread(JECFServer)
     *      6.     }
     *   <pre>
     */
    static void startServer(int portToListen) throws IOException {

        // An error in one pass is printed, and the loop keeps accepting.
        JECF.synchronousInit();
        SERVER_RUNNING = true;
        ServerSocket listenSocket = new ServerSocket(portToListen);
	System.out.println("Server Started on port " + portToListen + " ...");

        while (SERVER_RUNNING) {
                try { 

                   System.out.println("Server : waiting for message ...");

                   // Wait for a connection request
                   Socket contactSocket = listenSocket.accept();
                   JECFServer jawsServer = new JECFServer (contactSocket);
                   new Thread(jawsServer).start();
                } catch (Throwable t) {
			t.printStackTrace( System.out ); 
                }
	   }
    }

}
