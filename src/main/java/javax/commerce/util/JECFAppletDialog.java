package javax.commerce.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.commerce.base.JCM;
import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.TrustedDialog;

/**
 *  This utility class is used to contain a JECF-compliant applet
 *  in a TrustedDialog, acting as its stub and context.
 */
public class JECFAppletDialog extends TrustedDialog implements AppletStub, AppletContext {
    /**
     * This dialog acts as both stub and context for the applet it contains. isActive reports this
     * flag.
     */
    boolean active=false;
    Properties  parameters;
    CommerceContext media;
    Applet applet;
   
	/** Create an applet Dialog, using a JCM to specify the parameters of the applet
	 */	
    public JECFAppletDialog(String formtitle,CommerceContext ms , Applet applet, JCM Parameters){
    	super(null,formtitle,ms);
    	this.applet=applet;
    	media=ms;
    	parameters=new Properties();
    	// Each JCM element must be a String array holding the name at index 0 and the value at
    	// index 1. Null elements are skipped.
    	for(Enumeration e = Parameters.elements();e.hasMoreElements() ;) {
    		String[] nextParam=(String[])e.nextElement();
    		if (nextParam!=null)
    			parameters.put(nextParam[0],nextParam[1]);
    	}	
    }
	
	public void addParameter(String p1,String p2){
		parameters.put(p1,p2);
	}
    /**
     * Show the dialog, and run the applet.
     */
    public void show(){ 
      	applet=applet;
	     add(applet);	
		// The stub is set before init so getParameter works during init. start runs only after the
		// dialog is shown.
		applet.setStub(this);
        active=true;
        applet.init();
        super.show();
        applet.start();
    }   
    
    /**
     * Stop and destroy the applet, and finish this dialog with the given value
     */ 
    public void killApplet(Object o){
        // Active is cleared before stop and destroy, so isActive is false while the applet shuts
        // down. finished then closes the dialog with the given value.
        active=false;
        applet.stop();
        applet.destroy();
        finished(o);
    } 
   
  public void async_actionPerformed(ActionEvent e){
  }   
    
    
    ////////////////////////////////////////////////////////////////////////
    // This section implements the AppletStub and AppletContext interfaces
    ////////////////////////////////////////////////////////////////////////
    
    
    public boolean 	isActive(){ return active;}
    /**
     * There is no document or code base, so relative URLs cannot be resolved through this stub.
     */
    public URL getDocumentBase(){return null;}
	public URL getCodeBase(){return null;}
	public String getParameter(String name){return (String)parameters.get(name);}
	public AppletContext getAppletContext(){return this;}
	public void appletResize(int p1, int p2){setSize(p1,p2);}
	public AudioClip getAudioClip(URL p1){return null;}
	public Image getImage(URL p1){return Toolkit.getDefaultToolkit().getImage(p1);}
	/**
	 * Applet lookup is not supported: getApplet and getApplets both return null rather than an
	 * empty result.
	 */
	public Applet getApplet(String p1){return null;}
	public Enumeration getApplets() {return null;}

	public void showDocument(URL p1){media.showDocument(p1);}
	public void showDocument(URL p1, String p2){media.showDocument(p1,p2);}

	Hashtable streams = new Hashtable();
	/**
	 * A null stream removes the key instead of storing null, which Hashtable would reject.
	 */
	public void setStream(String key, InputStream stream) throws IOException {if (stream == null) streams.remove(key); else streams.put(key, stream);}
	public InputStream getStream(String key){return (InputStream)streams.get(key);}
	public Iterator getStreamKeys(){return streams.keySet().iterator();}
    
}
