/*
 * Reads the whole document behind a URL into a string and hands that string to the wallet on its
 * own thread. getContent builds the string and calls invokeWallet, which stores it in the jcm
 * field and starts a thread running this object. run creates a JCM from the stored string and
 * starts a JECF operation, with this object as the TransactionListener.
 */
package javax.commerce.browser.content.application;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

import javax.commerce.base.JCM;
import javax.commerce.base.JECF;
import javax.commerce.base.TransactionEvent;
import javax.commerce.base.TransactionListener;

/**
 * The JECF x-java-commerce ContentHandler
 */
public class x_java_commerce extends ContentHandler
	                         implements Runnable, TransactionListener
{
    String jcm;
    
	public Object getContent(URLConnection uc)
	{
		StringBuffer result=new StringBuffer();
		try {
			InputStream instr = uc.getInputStream();
			int i;
			// The string given to the wallet begins with this header line and a blank line,
			// followed by the document text.
			result.append("[Content of ").append(uc.getURL()).append("]\n\n");
			while ((i = instr.read()) >= 0) {
				// Each byte becomes one char with no charset decoding, so byte 0xE9 becomes char
				// U+00E9.
				result.append((char)i);
			}
			instr.close();
			// Runs before the return, so the caller waits through the five-second pause in
			// invokeWallet.
			invokeWallet(result.toString());
			return result.toString();
		} catch (IOException e) {
			// On a read error the wallet is not invoked and a message naming the URL is returned.
			return (new StringBuffer("Problem reading document: ")
			        .append(uc.getURL())).toString();
		}
	}
	
	void invokeWallet(String jcm)
	{
        System.out.println("Passing the payment information to the Java Wallet");
        
		// save the instruction
		this.jcm = jcm;
		
		// create a thread to execute the wallet
		Thread t = new Thread(this);
		t.start();
				
		// give the wallet thread time to start
		try {
		   Thread.currentThread().sleep(5000);	
		} catch (Exception e) {
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	// The Transaction Listener Interface
	/////////////////////////////////////////////////////////////////////////
	public void transactionPerformed(TransactionEvent e) 
	{
	   // An ID of 1 is printed as success, and any other ID as canceled.
	   if (e.getID() == 1)
           System.out.println("SUCCESS!!!");
       else
           System.out.println("Transaction was canceled");
    }
	
	
	/////////////////////////////////////////////////////////////////////////
	// The runnable interface
	/////////////////////////////////////////////////////////////////////////
	public void run() 
	{
	    try 
	    {
		    System.err.println( jcm );
		    System.out.println( jcm );
	        JCM j = new JCM(jcm);
            JECF.startOperation(j, null, this);
	    } 
	    catch (Exception e) 
	    {
	       System.out.println(e.toString());
	    }
    }	
}
