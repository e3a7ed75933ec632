package javax.commerce.connection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import javax.commerce.base.JECF;

/**
 * Runs a JCM through either an in-VM connection or a socket connection. It can fall back to
 * launching a wallet server in this VM when the socket connect fails.
 */
public class OperationConnection
    implements Runnable
{
    private String jcm;
    protected OperationStatusListener statusListener;
    private OperationConnection connection;
    private static boolean sameVM = false;
    private static boolean shouldAutolaunch = false;


    protected OperationStatusListener getStatusListener() {
        return(statusListener);
    }

    public String getJCM()
    {
        return jcm;
    }

    public void setJCM(String jcm)
    {
        this.jcm = jcm;
    }


    /**
     * Holds a single listener, so a later add replaces the earlier one.
     */
    public void addResultListener(OperationStatusListener l)
    {
        statusListener = l;
    }

    public void removeResultListener(OperationStatusListener l)
    {
        statusListener = null;
    }

    // this is set true once a wallet server is running in
    // our VM
    static synchronized void setSameVM(boolean v)
    {
        sameVM = v;
    }

    // client code can tell whether its messages will be dispatched
    // within the same VM or if it will have to cross the wire
    public synchronized static boolean getSameVM()
    {
        return(sameVM);
    }

    private static boolean checkProperties = true;

    // this is set true to launch a wallet server within this VM
    // when no socket connection can be made
    static synchronized void setAutolaunch(boolean v)
    {
        shouldAutolaunch = v;
    }

    // client code can ask whether when a socket cannot be opened
    // should we launch a wallet server within this VM
    public synchronized static boolean getAutolaunch()
    {
        // The jecf.autolaunch property is read only on the first call. It can turn autolaunch on
        // but never off.
        if (checkProperties) {
            checkProperties = false;
            shouldAutolaunch |= Boolean.getBoolean("jecf.autolaunch");
        }
        return(shouldAutolaunch);
    }

    public void run()
    {
	// The delegate is chosen afresh on each run from the current sameVM flag.
	if (getSameVM()) {
	    connection = new SameVmOperationConnection();
	} else {
	    connection = new SocketOperationConnection();
	}
	connection.setJCM(jcm);
	if (statusListener != null) {
	    connection.addResultListener(statusListener);
	}
	try {
	    connection.run();
	} catch (WalletConnectionException wce) {
	    if (getAutolaunch()) {
		// sameVM is set and JECF initialised before the acceptor thread starts, so later runs take
		// the in-VM path.
		setSameVM(true);
                JECF.synchronousInit();
		System.out.println("*** Launching Wallet Server ***");
		(new Thread(new WalletSocketAcceptor())).start();
		connection = new SameVmOperationConnection();
		connection.setJCM(jcm);
		if (statusListener != null) {
		    connection.addResultListener(statusListener);
		}
		connection.run();
	    } else {
		System.out.println("*** All is lost! ***");
		wce.printStackTrace();
		// Rethrown so the caller still sees the connect failure.
		throw wce;
	    }
	}
    }

    static String slurp(Reader in) throws IOException {
        String line;
        BufferedReader rin = new BufferedReader(in);
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);
        while( ( line = rin.readLine() ) != null ) {
            bw.write(line);
            bw.newLine();
        }
        bw.flush();
        String s = sw.toString();
        rin.close();
        bw.close();
        return s;
    }

    /**
     * Never returns normally, because it exits the VM with the given code.
     */
    static void fatal(String s,int exit) {
	System.err.println("### Fatal Error:");
	System.err.println("    "+s);
        Runtime.getRuntime().exit(exit);
    }

    public static void main(String args[]) {
        OperationConnection oc = new OperationConnection();

        String jcm = null;

        // With no argument, home.jcm is read from the install.root directory. An unreadable file
        // exits with code 3.
        if (args.length < 1) {
            String install = System.getProperty("install.root");
            try {
                File inst = new File(install);
                File home = new File(inst,"home.jcm");
                jcm = slurp(new FileReader(home));
            } catch ( Throwable t ) {
                fatal("Error loading home.jcm: "+t,3);
            }
        } else {
            // was passed a JCM file
            try {
                jcm = slurp(new FileReader(args[0]));
            } catch ( Throwable t ) {
                fatal("Error loading jcm: "+t,3);
            }
        }
        oc.setJCM(jcm);
        oc.run();
    }
}
