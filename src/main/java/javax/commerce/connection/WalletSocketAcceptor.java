/*
 * Runs a local socket server: it initializes JECF, then accepts eight connections one at a time
 * and runs each WalletSocketHandler on this thread, so a client waits until the previous one is
 * finished.
 */
package javax.commerce.connection;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.commerce.base.JECF;

public class WalletSocketAcceptor implements Runnable {
  int socketPort = 4004;
  
  public void run() {
    try {
      // Initialize the JECF environment.
      JECF.synchronousInit();
      
      System.out.println("Server Started ...");

      // getByName(null) gives the loopback address, so only local clients can connect, and a
      // backlog of 0 leaves the queue size to the implementation.
      ServerSocket ss = new ServerSocket(socketPort, 0, InetAddress.getByName(null));
      for (int i=1; i<9; i++) {
	  System.out.println("Server : waiting for message "+i);
	  Socket s = ss.accept();
	  WalletSocketHandler ch = new WalletSocketHandler(s);
	  ch.run();
      }
    } catch (Throwable t) {
      t.printStackTrace(System.out);
    }
  }

  public static void main(String[] args) {
    new WalletSocketAcceptor().run();
  }
}
