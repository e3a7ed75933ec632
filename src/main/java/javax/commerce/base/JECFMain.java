/*
 * Starts the commerce framework from the command line: it reads a JCM from a file or from standard
 * input, optionally sends all console output to a log file, initializes the framework
 * synchronously, then runs the JCM on a new OperationThread.
 */
package javax.commerce.base;

import com.sun.commerce.win32.Progman;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

public class JECFMain {

  public static void main( String args[] ) {
    try {
      JCM jcm;

      if ( args.length < 1 ) {
        System.err.println("usage: JECFMain JCM [logfile]");
        System.exit(1);
      }
      String jcmFile = args[ 0 ];
      // A first argument of "-" reads the JCM from standard input instead of a file.
      InputStream jcmStream = 
        (jcmFile.equals("-")) ? System.in : new FileInputStream(jcmFile);
  
              
      // The optional second argument sends both System.out and System.err to one log file, set
      // before the JCM is parsed so that later failures are logged there too.
      if ( args.length > 1 ) {
        FileOutputStream logFile = new FileOutputStream( args[ 1 ] );
        PrintStream ps = new PrintStream( logFile );
        System.setOut( ps );
        System.setErr( ps );
      } 
      
      // The JCM is built before synchronousInit, so an unreadable JCM exits with code 2 before any
      // framework setup.
      jcm = new JCM(jcmStream);
      JECF.synchronousInit();
      new OperationThread(jcm).start();
      
    } catch(InterruptedException ie) {
      // Exit codes are 0 after an interrupt, 2 after any other exception, and 1 for a missing
      // argument.
      System.out.println("The JECF has exited");
      System.exit(0);
    } catch(Exception e) {
      System.out.println("The JECF exited with an error");
      e.printStackTrace(System.err);
      System.exit(2);
    }
  }

  /**
   * Adds the executable to the Startup group, and both the executable and home.jcm to a new group,
   * printing each result code and closing each Progman before opening the next.
   */
  void testProgman() {
    try {
      Progman.init("X:\\src\\win32\\Release");
      String wallet_dir = "d:\\tenp\\jcc10ea2";
      int code;

      System.out.println("Creating Shortcuts...");

      Progman progman = new Progman("Startup");
      code = progman.addGroupItem(wallet_dir + File.separator + "wallet.exe", "Java Wallet", "", "0", wallet_dir);
      System.out.println("Added Java Wallet(TM) to Startup =" + code);
      progman.close();

      progman = new Progman("Java Wallet");
      code = progman.addGroupItem(wallet_dir + File.separator + "wallet.exe", "Java Wallet", "", "0", wallet_dir);
      System.out.println("Added Java Wallet to New Group =" + code);
      code = progman.addGroupItem(wallet_dir + File.separator + "home.jcm", "Launch Wallet", "", "", wallet_dir);
      System.out.println("Added home.jcm to New Group =" + code);
      progman.close();

    } catch ( Throwable ex ) {
      ex.printStackTrace();
    }
  }
}
