/*
 * Client side of the socket connection. It connects to the wallet server on localhost at the
 * shared port, sends the JCM as one WireJCM message, then reads status events until a final one
 * arrives. A refused connection is rethrown as WalletConnectionException, which
 * OperationConnection.run handles by starting a server in this VM when autolaunch is on; other I/O
 * errors are only logged.
 */
package javax.commerce.connection;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;

class SocketOperationConnection
    extends OperationConnection
{
    private int socketID;
    private Socket sock;
    private ObjectOutput objSender;
    private ObjectInput objReceiver;

    public SocketOperationConnection()
    {
	socketID = ConnectionConstants.COMMERCE_SOCKET_PORT;
    }

    public void run()
    {
	try {
            if (getJCM() == null) {
                // Checked before any socket is opened, so a missing JCM fails without touching the
                // network.
                throw(new NullPointerException("JCM must not be null!"));
            }
	    System.out.println("Start Client ...");

	    OutputStream outs;
	    sock = new Socket("localhost",socketID);

            FileOutputStream fout = null;
            if (ConnectionConstants.SAVE_JCM_SOCKET_DATA) {
                fout = new FileOutputStream("/tmp/jcm.out");
            }
            outs = sock.getOutputStream();
            if (ConnectionConstants.SAVE_JCM_SOCKET_DATA) {
                outs = new OutputTee(fout, outs);
            }

	    objSender = ConnectionConstants.makeWireOutput(sock.getOutputStream());

            WireJCM wjcm = new WireJCM();
            wjcm.setJCM(getJCM());
            objSender.writeObject(wjcm);
	    // The flush is needed because the TLV writer does not flush, and the replies are read only
	    // after the request has been fully sent.
	    objSender.flush();

	    objReceiver = ConnectionConstants.makeWireInput(sock.getInputStream());
	    System.out.println("client got InStream ...");

	    Object obj = "";
	    // Use a null to terminate the input
	    while ((obj = objReceiver.readObject()) != null) {
		System.out.println("client got object ...");
		if (obj instanceof OperationStatusEvent) {
		    OperationStatusEvent ose = (OperationStatusEvent)obj;
		    System.out.println("Got OperationStatusEvent: "+ose);
		    // stop on any final result, keep reading progress events
		    if (ose.getId() < OperationStatusEvent.PROGRESS_RESULT) {
			break;
		    }
		} else {
		    System.out.println("Got unknown object: "+obj);
		}
	    }

	    sock.close();
	    
	} catch (ConnectException ce) {
	    throw(new WalletConnectionException(ce.getMessage()));
	} catch (ClassNotFoundException ce) {
	    System.out.println("No Class found :" + ce);
	} catch (IOException e) {
	    System.out.println("IO Error :" + e);
	    e.printStackTrace(System.out);
	}
    }


    public static void main(String args[]) {
        String jcm = null;

        if (args.length < 1) {
            // With no argument the JCM stays null, so run throws NullPointerException.
            jcm = null;
        } else {
            // was passed a JCM file
            try {
                jcm = ConnectionConstants.slurp(new FileReader(args[0]));
            } catch ( Throwable t ) {
                System.out.println("Error loading jcm: "+t);
                Runtime.getRuntime().exit(1);
            }
        }
	SocketOperationConnection soc = new SocketOperationConnection();
        soc.setJCM(jcm);
        soc.run();
    }
}
