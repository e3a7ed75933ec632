/*
 * Serves one accepted socket: run reads a single WireJCM, sends a first status event, then runs
 * its JCM string through a SameVmOperationConnection with this object as result listener. Each
 * listener callback writes its event back on the same object stream and flushes, so status reaches
 * the client as it is reported.
 */
package javax.commerce.connection;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.net.Socket;

import javax.commerce.base.TransactionEvent;

/** Class to deal with the actual socket.
 *
 * Reads a WireJCM object from the socket, runs it and answers with
 * OperationStatusEvent objects.
 */

class WalletSocketHandler implements OperationStatusListener, Runnable {
  private Socket socket;
  /**
   * These four fields are null until run opens the socket streams, and the callbacks write through
   * sender, so they rely on run having set it.
   */
  private ObjectInput  receiver = null;
  private ObjectOutput sender   = null;
  private InputStream socketIn  = null;
  private OutputStream socketOut = null;

  public WalletSocketHandler(Socket server) { 
    this.socket = server;
  }


  private void debugOut(String here, String err) {
    System.out.println("WalletSocketHandler."+here+": "+err);
    System.out.flush();
  }

  public void run() {
    // This should only ever get called with a JCM structure.
    try {
      debugOut("run", "Got Connection.");

      socketIn     = socket.getInputStream();
      socketOut    = socket.getOutputStream();

      this.receiver = ConnectionConstants.makeWireInput(socketIn);
      this.sender   = ConnectionConstants.makeWireOutput(socketOut);

      // Only one object is read per connection, and anything other than a WireJCM fails the cast
      // and ends in the catch below.
      WireJCM w = (WireJCM) receiver.readObject();
      debugOut("run", "Server received jcm.");

      // Give server readyness ...
      sender.writeObject( new OperationStatusEvent("Server", 3, 0, "Just Starting ...") );
      // The flush sends the readiness event before the operation starts, not when the buffer later
      // fills.
      sender.flush();

      // Construct operation connection
      OperationConnection oc = new SameVmOperationConnection();
      oc.setJCM(w.getJCM());
      oc.addResultListener(this);
      oc.run();

    } catch ( Throwable t ) {
      debugOut("run Error", t.toString());
      t.printStackTrace(System.out);
      // Each close has its own try, so a stream that is still null, or whose close fails, does not
      // stop the others from closing.
      try { sender.close(); } catch (Throwable x) {} 
      try { receiver.close(); } catch (Throwable x) {} 
      try { socketOut.close(); } catch (Throwable x) {} 
      try { socketIn.close(); } catch (Throwable x) {} 
    }
  }

  
  /**
   * A write failure is only logged here, so the operation that reported the event never sees the
   * exception.
   */
  public void cancelled(OperationStatusEvent e) {
    try {
      sender.writeObject( e );
      sender.flush();
    } catch (Throwable t) {
      System.out.println("Error writing to pipe: " + t);
      t.printStackTrace(System.out);
    }
  }
  
  public void succeeded(OperationStatusEvent e) {
    try {
      sender.writeObject( e );
      sender.flush();
    } catch (Throwable t) {
      System.out.println("Error writing to pipe: " + t);
      t.printStackTrace(System.out);
    }
  }

  public void failure(OperationStatusEvent e) {
    try {
      sender.writeObject( e );
      sender.flush();
    } catch (Throwable t) {
      System.out.println("Error writing to pipe: " + t);
      t.printStackTrace(System.out);
    }
  }

  public void progress(OperationStatusEvent e) {
    try {
      sender.writeObject( e );
      sender.flush();
    } catch (Throwable t) {
      System.out.println("Error writing to pipe: " + t);
      t.printStackTrace(System.out);
    }	
  }

  /**
   * Maps the transaction id to a final status event at 100 percent: 1 becomes All Done, -2 Failed
   * and -1 Canceled, while any other id writes nothing but still flushes.
   */
  public void junk(TransactionEvent t) {
    try {
      // Map the transaction result to a final status event
      switch (t.getID()) {
      case 1:
        sender.writeObject( new OperationStatusEvent("Server", 0, 100, "All Done.") );
        break;
      case -2:
        sender.writeObject( new OperationStatusEvent("Server", 2, 100, "Failed.") );
        break;
      case -1:
        sender.writeObject( new OperationStatusEvent("Server", 1, 100, "Canceled.") );
        break;
      default:
        break;
      }
      sender.flush();
    } catch (Throwable tt) {
      debugOut("transactionPerformed Error", tt.toString());
    }
  }


}
