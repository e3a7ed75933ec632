/*
 * Builds the instrument bean and the protocol beans for one instrument on first request and caches
 * them in transient fields. Stored properties from the instrument and protocol JCM trees are
 * applied, looked up by bean name. The BeanID array and the selected index decide which protocol
 * is returned. dispose releases the cached beans and clears the caches, and finalize calls it. The
 * constructor does not set instBean, instClass, instrumentID or protBeans, so these must be
 * assigned before the getters that read them are used.
 */
package javax.commerce.base;

import java.awt.Image;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.Protocol;
import javax.commerce.cassette.BeanID;
import javax.commerce.database.RowID;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.IPRelations;
import javax.commerce.gates.WalletUserPermit;
import javax.commerce.util.Debug;

/*
 * Instead of creating a set of protocol objects, one for each allowed 
 * protocol for an instrument when the instrument is activated, a protocol object
 * is created as needed.
 */
final class InstrumentProtocols
    implements IPRelations, Cloneable
{

    // Two state variables
    protected BeanID instBean; 
    protected Class  instClass;

    // Uniquely and globally defines a specific instrument
    protected RowID instrumentID;

    /**
     * An array of beans based on the BeanID class, identifying each allowed protocol.
     */
    protected BeanID[] protBeans;

    /**
     * The index of the currently selected protocol.
     */
    protected int selectedProtocol;

    protected JCM protocolJCM;

    protected JCM instrumentJCM;

    private transient CommerceContext context;

    private transient WalletUserPermit wup;

    private transient CassetteUserPermit cup;

    private transient Instrument instrument;

    private transient Protocol[] protocols;

    InstrumentProtocols(CommerceContext context,
			WalletUserPermit wup,
			CassetteUserPermit cup,
			JCM instrumentJCM,
			JCM protocolJCM)
    {
	this.context = context;
	this.wup = wup;
	this.cup = cup;
	this.instrumentJCM = instrumentJCM;
	this.protocolJCM = protocolJCM;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the cached instrument and the
     * protocols array with the original; disposing either one disposes beans and clears array
     * slots the other still references. Returns null if cloning throws.
     */
    public synchronized InstrumentProtocols Clone()
    {
	try {
	    return (InstrumentProtocols) clone();
	}
	catch(Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    public synchronized Image getInstrumentIcon(int size) 
    {
	return null;
    }

    public synchronized Instrument getInstrument()
    {
	try {
	    if (instrument != null) {
		return instrument;
	    }
	    // The bean is cached as soon as wup returns it. A JCMException from the name lookup is
	    // ignored, so the bean keeps the properties it was created with; a failure in
	    // setBeanProperties is printed, and the bean is still returned.
	    instrument = wup.getInstrument(context,instrumentID);

	    if (instrumentJCM != null) {
		try {
		    JCM jcm = instrumentJCM.getJCM(instBean.beanName);
		    if (Debug.beans) {
			Debug.bns("Setting paramters for instrument " + instBean.beanName +
				  " to:\n" + jcm);
		    }
		    if (jcm != null) {
			try {
			    jcm.setBeanProperties(instrument);
			}
			catch(Exception e) {
			    e.printStackTrace();
			}
		    }
		}
		catch(JCMException j) {
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    return instrument;
	}
	catch(InvalidCommerceBeanException ie) {
	    ie.printStackTrace();
	    return null;
	}
    }
	
    public synchronized Class getInstrumentClass() 
    {
	return instClass;
    }

    public synchronized String getInstrumentName()
    {
	return instBean.beanName;
    }

    public synchronized Protocol getProtocolClass(int protocol) 
    {
	return null;
    }

    public synchronized Image getProtocolIcon(int protocol, int size) 
    {
	return null;
    }

    public synchronized Protocol getProtocol(int protocol) 
    {
	// Valid indexes run from 0 to protBeans.length-1; for example, with 3 beans, -1 or 3 returns
	// null. The protocols cache is created on first use with the same length as protBeans.
	if ((protocol < 0) || (protocol > protBeans.length-1)) {
	    return null;
	}
	if (protocols == null) {
	    protocols = new Protocol[protBeans.length];
	}
	if (protocols[protocol] != null) {
	    return protocols[protocol];
	}
	try {
	    // If loading or instantiating fails, null is returned and nothing is cached. Once the bean
	    // is stored in the cache it stays there, even if configuring it then fails.
	    Class p = cup.loadBeanClassByID(protBeans[protocol]);
	    protocols[protocol] = (Protocol)context.instantiateBean(p);
	    try {
		if (Debug.beans) {
		    Debug.bns("Looking for paramters for protocol " + 
			      protBeans[protocol].beanName);
		}
		JCM jcm = protocolJCM.getJCM(protBeans[protocol].beanName);
		if (Debug.beans) {
		    Debug.bns("Setting paramters for protocol " + protBeans[protocol].beanName +
			      " to:\n" + jcm);
		}
		try {
		    jcm.setBeanProperties(protocols[protocol]);
		}
		catch(Exception e) {
		    Debug.printStackTrace(e);
		}
	    }
	    catch(JCMException j) {
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
	    return null;
	}
	return protocols[protocol];
    }

    /**
     * Unlike getProtocol, there is no range check here, so an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized String getProtocolName(int protocol) 
    {
	return protBeans[protocol].beanName;
    }

    public synchronized int getProtocolCount() 
    {
	return protBeans.length;
    }

    public synchronized int getCurrentProtocolIndex() 
    {
	return selectedProtocol;
    }

    /**
     * Any value is stored unchecked; with an out-of-range index, getCurrentProtocol returns null
     * while getCurrentProtocolName throws.
     */
    public synchronized void setCurrentProtocolIndex(int v) 
    {
	selectedProtocol = v;
    }

    public synchronized Protocol getCurrentProtocol() 
    {
	return getProtocol(selectedProtocol);

    }

    public synchronized String getCurrentProtocolName() 
    {
	return protBeans[selectedProtocol].beanName;
    }

    /**
     * Nulling the fields after disposing means each cached bean is disposed once; a later getter
     * call builds fresh beans.
     */
    public synchronized void dispose()
    {
	if (instrument != null) {
	    instrument.dispose();
	    instrument = null;
	}
	if (protocols != null) {
	    for(int i = 0; i < protocols.length; i++) {
		if (protocols[i] != null) {
		    protocols[i].dispose();
		}
		protocols[i] = null;
	    }
	    protocols = null;
	}
    }

    protected void finalize()
    {
	dispose();
    }
}
