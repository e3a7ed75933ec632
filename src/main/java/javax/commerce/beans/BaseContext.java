package javax.commerce.beans;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.commerce.base.JECFThread;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.WalletGate;
import javax.commerce.gates.WalletPeerGate;
import javax.commerce.gates.WalletPeerPermit;
import javax.commerce.gui.CWImage;
import javax.commerce.gui.CWView;
import javax.commerce.gui.defui.DefaultUIFactory;
import javax.commerce.util.Debug;
import javax.commerce.util.StreamUtil;

import sun.audio.AudioStream;

/**
 * The base CommerceContext. Contexts wanting a default implementation
 * can subclass this.
 * <P>
 * Gates can be registered with the context, which lets CommerceContexts
 * extend what services they can offer to beans.
 * <P>
 * Content loading (Sounds, Images, streams) is resolved from a resource key.
 * Here is the resolution the BaseContext offers:
 * <p><table border="2" cellpadding="3" cellspacing="0" bordercolor=maroon>
 *<tr><td><center><em>Resource Key</em></center></td><td><center><em>Data Source</em></center></td></tr>
 *<tr><td><center>null or "jecf"</center></td><td>The resource name is
 * translated into a "path", which means a "/" will be used
 * instead of File.separator, and if the path doesn't start with a
 * separator a "/" will be prepended. The resource is then loaded
 * through the BaseContext class.</td></tr>
 *<tr><td><center>"url"</center></td><td>The resource name is treated
 * as a URL.</td></tr>
 *<tr><td><center>Any other String</center></td><td>Rejected with an
 * IOException.</td></tr>
 *<tr><td><center>Any other Object</center></td><td>The resource is loaded
 * through the ClassLoader of the object's class.</td></tr>
 *</table></p>
 *
 **/

public class BaseContext implements CommerceContext {

    protected UIFactory widgets;
    protected Hashtable gates;
    protected WalletPeerPermit walletPeerPermit;

    public BaseContext() {
        // The UI factory is set first so that it is already linked back to this context.
        setUIFactory( new DefaultUIFactory() );
        this.gates = new Hashtable();
    }

    /**
     * Load a binary image from a "context_key". If the context is the
     * String "url", the resource name is a URL; otherwise the image is
     * read from the stream returned by getInputStream.
     */

    public Image getImage(Object context, String resource)
	throws IOException
    {
        // A "url" context is loaded by the Toolkit directly from the URL, which does not read the
        // image immediately, so a bad address may not fail here.
        if ((context instanceof String) &&
	    ((String)context).equalsIgnoreCase("url")) {
	    URL u = new URL(resource);
	    return Toolkit.getDefaultToolkit().getImage(u);
	} else {
	    InputStream picStream = getInputStream(context,resource);

	    if (picStream != null) {
		byte buf[] = StreamUtil.loadStream(picStream);
		picStream.close();
		return(Toolkit.getDefaultToolkit().createImage(buf));
	    } else
		throw(new IOException("Cannot find image: "+resource));
	}
    }

    public Component getVisualMedia(Object context, String resource)
	throws IOException {

	if (context==null) {
	    return null;
	}

	Image img;
	if (context instanceof String) {

	    // The String context here is "image", not "jecf"; any other String is refused, and a null
	    // context returns null instead of throwing.
	    if (!context.equals("image"))
		throw(new FileNotFoundException
		      ("CContext cannot handle a context of "+context));

	    img = getImage(null,resource);

	    if (img==null)
		throw(new FileNotFoundException
		      ("CContext cannot find the image "+
		       resource));

	}
	else {
	    img = getImage(context,resource);

	    if (img==null)
		throw(new FileNotFoundException
		      ("CContext cannot find the image "+
		       resource));
	}
	return new CWImage(img,true);
    }

    /**
     * Load a sound from a "resource_key". The sound is read from the
     * stream returned by getInputStream; any failure is reported as a
     * FileNotFoundException.
     */
    public AudioStream getAudio(Object context, String resource)
	throws IOException
    {
	try {
            InputStream soundStream = getInputStream(context,resource);

	    if (soundStream == null)
                throw new FileNotFoundException
		    ("Can't find audio: "+resource+" in context "+context);

	    // The whole sound is read into memory so the source stream can be closed before the
	    // AudioStream is returned.
	    byte buf[] = StreamUtil.loadStream(soundStream);
	    soundStream.close();
	    return new AudioStream(new ByteArrayInputStream(buf));
	} catch (Exception e) {
	    // Any failure, including a missing resource or a bad URL, is logged and then reported as
	    // FileNotFoundException.
	    dbg(e);
	    throw(new FileNotFoundException
		  ("Cannot locate audio "+resource+" for context: "+context));
	}
    }

    protected
    void dbg(Exception e) {
	System.out.println(e);
	e.printStackTrace(System.out);
    }

    /**
     * Load a resource from a "resource_key", resolved as described in
     * the class documentation.
     */
    public InputStream getInputStream(Object context, String resource)
       throws IOException
    {
	// null or "jecf": load from the classpath
	if (context==null || (context instanceof String &&
			      ((String)context).equalsIgnoreCase("jecf") ) ) {
	    if (Debug.resources)
		Debug.res("<= "+toString()+" fetching resource "+
			  resource+" from classpath =>");
	    // Slashes are normalized and a leading "/" is added, so the path resolves from the
	    // classpath root; an empty name makes charAt throw.
	    resource = resource.replace(File.separatorChar,'/');
	    if (resource.charAt(0)!='/')
		resource = "/"+resource;
	    return ((baseContextClass != null ? baseContextClass :
		     (baseContextClass =
		      classForName("javax.commerce.beans.BaseContext")))).
		getResourceAsStream(resource);
	}

	if (context instanceof String) {

	    if (Debug.resources)
		Debug.res("<= "+toString()+" fetching resource "+
			  resource+" from "+context+" =>");

	    if (((String)context).equalsIgnoreCase("url")) {
		URL u = new URL(resource);
		return(u.openStream());
	    }

	    throw new IOException("Unhandled context "+context);
	}

	// Unlike AsyncStreamOpener, this lookup uses the ClassLoader, so the name is used as given,
	// without slash normalization or a leading "/" being added.
	ClassLoader loader = context.getClass().getClassLoader();
	// classes from the bootstrap loader have no ClassLoader
	if (loader == null) return null;

	InputStream promo =loader.getResourceAsStream(resource);

	if (promo != null)
	    return promo;

	return null;
    }

    public CWView getWidgetView(Class CWClass)
	throws CWViewNotAvailableException
    {
	return null;
    }

    public UIFactory getUIFactory() {
	return widgets;
    }

    public void setUIFactory(UIFactory ui) {
	this.widgets = ui;
	this.widgets.setCommerceContext(this);
    }

    public void showDocument(URL inURL) {
	showDocument(inURL, null);
    }

    public void showDocument(URL inURL, String target) {
	try {
	    // The permit is cached in the field after the first success, so later calls skip the gate
	    // lookups. Any failure is only printed, and the document is not shown.
	    walletPeerPermit = getWalletPeerPermit();
	    walletPeerPermit.showDocument(inURL.toExternalForm(), target);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private
    WalletPeerPermit getWalletPeerPermit() throws Exception {
	if (walletPeerPermit != null)
	    return(walletPeerPermit);

	RoleTicket t = new RoleTicket("W_OWNER");
	WalletGate g = (WalletGate)getGate(
				    (walletGateClass != null ? walletGateClass :
				     (walletGateClass =
				      classForName("javax.commerce.gates.WalletGate"))));
	// The result is discarded; the call only requires that an admin permit can be obtained before
	// the peer permit is requested.
	g.getWalletAdminPermit(t);

	WalletPeerGate p = (WalletPeerGate)
	    getGate((walletPeerGateClass != null ? walletPeerGateClass :
		     (walletPeerGateClass =
		      classForName("javax.commerce.gates.WalletPeerGate"))));
	return(p.getWalletPeerPermit(new RoleTicket("W_OWNER")));
    }

    public void showStatus(String mes) {
	System.out.println("STATUS: "+mes);
    }

    /**
     * Returns the gate registered for the given Gate class.
     * Gates are added with registerGate and removed with unregisterGate,
     * using the token returned at registration.
     */
    public Gate getGate(Class gateClass) throws GateNotAvailableException
    {
	if (!(BaseContext.gateClass != null ? BaseContext.gateClass :
	      (BaseContext.gateClass = classForName("javax.commerce.beans.Gate")))
            .isAssignableFrom(gateClass))
            throw new GateNotAvailableException
                ("Class "+gateClass+" does not "+
		 "implement the Gate interface");

	// Lookup is by exact class key; a gate registered under a superinterface is not found through
	// a subclass.
	GateToken gateToken = (GateToken)gates.get(gateClass);
	if (gateToken == null) {
	    throw new GateNotAvailableException
		("Cannot find gate matching " + gateClass);
	}
	else
	    return(gateToken.gate);
    }

    /**
     * @see getGate
     */
    public Object registerGate(Class gateClass, Gate gate)
	throws GateExistsException, CommerceBeanException {
	// Only one gate may be registered per class; the returned token is the only way to unregister
	// it.
	if (gates.get(gateClass) != null)
	    throw new GateExistsException();
	if ((BaseContext.gateClass != null ? BaseContext.gateClass :
	     (BaseContext.gateClass = classForName("javax.commerce.beans.Gate"))).isAssignableFrom(gateClass) &&
	    gateClass.isAssignableFrom(gate.getClass())) {
	    GateToken gateToken = new GateToken(gate);
	    gates.put(gateClass,gateToken);
	    return(gateToken);
	}
	else {
	    throw new CommerceBeanException
		("Invalid Gate/Gate Class combination");
	}

    }

    /**
     * @see getGate
     */
    public void unregisterGate(Class gateClass, Object gateToken)
	throws GateNotAvailableException, IllegalAccessException {
	if (gates.get(gateClass)==null)
	    throw new GateNotAvailableException();
	if (!(gateToken instanceof GateToken))
	    throw new IllegalAccessException();
	GateToken gToken = (GateToken)gateToken;
	// Checked by identity, so only the token returned by registerGate can remove the entry.
	if ((GateToken)gates.get(gateClass) != gToken)
	    throw new IllegalAccessException();
	gates.remove(gateClass);
    }


    /**
     * This is a primitive. Normally it is invoked when e Bean wants
     * to activate a new Bean.
     */
    public CommerceBean instantiateBean(Class beanClass)
	throws InvalidCommerceBeanException
    {
	if (Debug.resources)
	    Debug.res("<= "+toString()+" Instantiating Bean "+
		      beanClass.getName()+"  =>");
	return(CommerceBeans.instantiate(this, beanClass));
    }

    /**
     * This is a primitive. Normally it is invoked when e Bean wants
     * to activate a new Bean.
     */
    public CommerceBean instantiateBean(ClassLoader loader, String beanClass)
	throws InvalidCommerceBeanException,ClassNotFoundException {
	if (Debug.resources)
	    Debug.res("<= "+toString()+" Instantiating Bean "+
		      beanClass+"  =>");
	return(CommerceBeans.instantiate(this, loader, beanClass));
    }

    /**
     * Returns null if the thread cannot be created; callers must check for that.
     */
    public Thread makeThread(Runnable target) {
	try {
	    return new JECFThread(target);
        } catch(Exception e) {
	    Debug.printStackTrace(e);
	}
	return null;
    }

    public String toString() {
	String tag = this.getClass().getName();
	int index = tag.lastIndexOf('.');
	// For example, "javax.commerce.beans.BaseContext" becomes "BaseContext"; a name with no
	// package is returned unchanged.
	if (index > 0)
	    return(tag.substring(index+1));
	return(tag);
    }

    /**
     * Compare the current CContext with another CContext.
     * The other CContext must be a BaseContext in order
     * to be specifically equivalent.
     */
    public boolean isSpecificInstanceOf(CommerceContext CContext) {
	// True for any BaseContext, including subclasses such as WalletCContext, not only for this
	// instance.
	if (CContext instanceof BaseContext)
	    return true;
	return false;

    }

    private class GateToken {
	private Gate gate;
	private GateToken(Gate gate) {
	    this.gate = gate;
	}
    }


    static
    Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

    static Class baseContextClass, walletGateClass;
    static Class walletPeerGateClass, gateClass;

}
