/*
 * Content handler that turns a SET wakeup message read from a URL into a JCM properties string and
 * hands it to the wallet. getContent parses the stream with SETWakeupMsg, writes the resulting
 * Properties out as text and calls invokeWallet. invokeWallet stores that text in the jcm field
 * and starts a thread on this same object. run then builds a JCM from the field and starts a JECF
 * operation, passing this object as its TransactionListener. The jcm field is the only state
 * shared between the caller's thread and the wallet thread.
 */
package javax.commerce.browser.content.application;

import com.sun.commerce.example.set09.SETWakeupMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Properties;

import javax.commerce.base.JCM;
import javax.commerce.base.JECF;
import javax.commerce.base.TransactionEvent;
import javax.commerce.base.TransactionListener;

public class set_payment_initialization extends ContentHandler
	                        implements Runnable, TransactionListener
{
    String jcm;
    
	public Object getContent(URLConnection uc)
	{
		try {
			
			// get the input stream from the URL connection
			InputStream  instr = uc.getInputStream();
			SETWakeupMsg wake  = new SETWakeupMsg(instr);
			Properties   props = wake.toJCM();
			
			// save the properties to a ByteArrayOutputStream
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			props.save(bytes,"Created by the SETWakeupMsg to JCM Bridge");
                
			// output as a string 
			System.out.println("Passing the payment information to the JavaWallet");
			// Decodes the bytes with the platform default charset; this text is what run later
			// gives to the JCM constructor.
			jcm = new String(bytes.toByteArray());
			
			// invoke the wallet
			invokeWallet(jcm);

			
			// cleanup
			instr.close();
			bytes.close();
			
			// The caller gets the JCM text back only after invokeWallet's five-second pause.
			return jcm;
		} catch (IOException e) {
			return (new StringBuffer("Problem reading document: ")
			        .append(uc.getURL())).toString();
		} catch (Exception e) {
			return "Problem converting set wakup msg to JCM";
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
		   // Blocks the thread that called getContent for five seconds.
		   Thread.currentThread().sleep(5000);	
		} catch (Exception e) {
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	// The Transaction Listener Interface
	/////////////////////////////////////////////////////////////////////////
	public void transactionPerformed(TransactionEvent e) 
	{
	   // An event ID of 1 is reported as success; every other ID is reported as canceled.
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
	       // run cannot throw checked exceptions, so a failure in building the JCM or starting the
	       // operation is printed and ends the thread.
	       System.out.println(e.toString());
	    }
    }	
}
