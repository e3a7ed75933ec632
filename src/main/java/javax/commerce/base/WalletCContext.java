package javax.commerce.base;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.commerce.beans.BaseContext;
import javax.commerce.beans.Gate;
import javax.commerce.beans.GateNotAvailableException;
import javax.commerce.util.Debug;

/**
 * The CommerceContext that the Wallet will pass to beans loaded with it.
 *
 * When asked for a gate class that the Wallet implements, this Context
 * returns the Wallet itself; other gates are looked up as in the BaseContext.
 *
 * Image loading is handled like the BaseContext, except for String
 * contexts: "jecf" loads from the classpath, "url" treats the name as a
 * URL, and any other String is rejected.
 *
 **/

public class WalletCContext extends BaseContext {

    private Wallet wallet;

    public WalletCContext(Wallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Every failure, including an unknown String context or a malformed URL, is logged and
     * rethrown as FileNotFoundException, so callers only ever see that type.
     */
    public Image getImage(Object context, String name) throws IOException {
	try {
	    if (context==null)
		return super.getImage(null,name);
	    if (context instanceof String) {
		if (Debug.resources)
		    Debug.res("<= "+toString()+" fetching image "+name+" from "+
			      context+" =>");
		String cont = ((String)context);
		// "jecf" is treated like a null context, so the image is loaded from the classpath through
		// BaseContext.
		if (cont.equalsIgnoreCase("jecf") )
		    return super.getImage(null,name);
		if (cont.equalsIgnoreCase("url")) {
		    URL url = new URL(name);
		    return Toolkit.getDefaultToolkit().getImage(url);
		}
		// Any String other than "jecf" or "url" is rejected here instead of reaching BaseContext;
		// the catch below turns this into FileNotFoundException.
		throw new IOException("Unhandled context: "+context);
	    }
	    return super.getImage(context,name);
	} catch (Exception e) {
	    dbg(e);
	    throw new FileNotFoundException
		("Cannot locate image "+name+" from context "+context);
	}
    }


    /**
     * Any gate type that Wallet implements is answered with this context's wallet, even if a
     * different gate was registered for it; all other types fall through to the registry in
     * BaseContext.
     */
    public Gate getGate(Class gateClass) throws GateNotAvailableException {

	// The Gate class is looked up once and cached in a static field; a class outside the Gate
	// hierarchy is refused before any lookup.
	if (!(WalletCContext.gateClass != null ? WalletCContext.gateClass :
	      (WalletCContext.gateClass = classForName("javax.commerce.beans.Gate")))
            .isAssignableFrom(gateClass) )
            throw new GateNotAvailableException
                ("Class "+gateClass+" does not "+
		 "implement the Gate interface");

	if (gateClass.isAssignableFrom(walletClass != null ? walletClass :
		       (walletClass =
			classForName("javax.commerce.base.Wallet")))) {
	    // Permit default implementation
	    return(wallet);
	}
	return super.getGate(gateClass);
    }

    /**
     * A missing class at this point means the runtime is broken, so it is reported as an Error
     * instead of a checked exception.
     */
    static
    Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

    static Class walletClass, gateClass;

}
