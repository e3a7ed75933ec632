/*
 * Extends a cassette descriptor with ordered lists of required and optional cassette descriptors.
 * parse fills them from a jar manifest: the entry whose Cassette-Identifier matches this target
 * supplies description, help URL and both lists. Cassette-Locator entries map identifiers to
 * Location strings, which are resolved against this target's first locator only after all entries
 * are read. clone puts a clone of each listed descriptor into new vectors.
 */
package javax.commerce.cassette;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.gates.CassetteUserPermit;

import sun.net.www.MessageHeader;
import sun.tools.jar.Manifest;

/**
	InstallTarget, private API. 
*/

public
class InstallTarget extends CassetteDescriptor  implements Cloneable {
    /**
     * Fixed so serialized targets, such as those stored by the cache cursor, keep deserializing
     * after the class changes.
     */
    static final long serialVersionUID=-7667747883419954880L;
    private Vector required=new Vector();
    private Vector optional=new Vector();

    public boolean existInCache(CassetteUserPermit p) {
		return CasInstImpl.isInstalledCache(this,p);
    }

    public CassetteDescriptor getOptional(int index) {
		return (CassetteDescriptor)optional.elementAt(index);
    }
    public void setOptional(int index, CassetteDescriptor value) {
		// Growing with setSize fills gaps with null: setOptional(3,d) on an empty list gives size
		// 4 with slots 0 to 2 null.
		if(index>=optional.size())
			optional.setSize(index+1);
		optional.setElementAt(value,index);
    }
    public CassetteDescriptor[] getOptionals() {
		// A new array each call, but its elements are the same descriptor objects as in the list.
		CassetteDescriptor[] array=new CassetteDescriptor[optional.size()];
		optional.copyInto(array);
		return array;
    }
    public void setOptionals(CassetteDescriptor[] value) {
		// Clears first, so a null argument leaves the list empty.
		optional.removeAllElements();
		if(value==null)
			return;
		for(int i=0;i<value.length;i++)
			optional.addElement(value[i]);
    }
    public void setOptionals(Vector value) {
		optional.removeAllElements();
		if(value==null)
			return;
		for(int i=0;i<value.size();i++)
			optional.addElement(value.elementAt(i));
    }
    public int getOptionalCount() {
		return optional.size();
    }
	
    public CassetteDescriptor getRequired(int index) {
		return (CassetteDescriptor)required.elementAt(index);
    }
    public void setRequired(int index, CassetteDescriptor value) {
		if(index>=required.size())
			required.setSize(index+1);
		required.setElementAt(value,index);
    }
    public CassetteDescriptor[] getRequireds() {
		CassetteDescriptor[] array=new CassetteDescriptor[required.size()];
		required.copyInto(array);
		return array;
    }
    public void setRequireds(CassetteDescriptor[] value) {
		required.removeAllElements();
		if(value==null)
			return;
		for(int i=0;i<value.length;i++)
			required.addElement(value[i]);
    }
    public void setRequireds(Vector value) {
		required.removeAllElements();
		if(value==null)
			return;
		for(int i=0;i<value.size();i++)
			required.addElement(value.elementAt(i));
    }
    public int getRequiredCount() {
		return required.size();
    }
	
    public void parse(Manifest man) throws Exception {
		Hashtable locators=new Hashtable();
		URL locator=getLocator(0);
		// Locators are gathered across every entry before being applied, so a Cassette-Locator
		// entry may come before or after the identifier entry.
		for(Enumeration e=man.entries();e.hasMoreElements();) {
	    MessageHeader entry=(MessageHeader)e.nextElement();
	    String id;
	    if((id=entry.findValue("Cassette-Identifier"))!=null) {
				// This is what we've been looking for.
				if(!id.equals(getIdentifier()))
					throw new Exception("Identifier conflict: wanted "+getIdentifier()+", got "+id);
				String s;
				if((s=entry.findValue("Description"))!=null)
					setDescription(s);
				if((s=entry.findValue("HelpURL"))!=null)
					setHelpURL(new URL(locator,s));
				if((s=entry.findValue("Required"))!=null)
					setRequireds(parseDescriptors(s));
				if((s=entry.findValue("Optional"))!=null)
					setOptionals(parseDescriptors(s));
	    } else if((id=entry.findValue("Cassette-Locator"))!=null) {
				// locator for cassette is in this target.
				System.out.println("Found locator for "+id);
				String l=entry.findValue("Location");
				if(l==null) {
					System.out.println("Problem in manifest file for "+getIdentifier()+
							   " The manifest lists "+
							   "\"Cassette-Locator: "+id+'"'+
							   " but no corresponding \"Location:\" entry.");
					// An entry without Location is reported and skipped; its cassette keeps its
					// existing locators.
					continue;
				}
				locators.put(id,l);
	    }
		}
		// getOptionals returns the listed objects themselves, so setLocators here changes the
		// descriptors held in the list.
		CassetteDescriptor[] opt=getOptionals();
		for(int i=0;i<opt.length;i++) {
	    String l=(String)locators.get(opt[i].getIdentifier());
	    if(l!=null)
			opt[i].setLocators(parseURLs(locator,l));
		}
		CassetteDescriptor[] req=getRequireds();
		for(int i=0;i<req.length;i++) {
	    String l=(String)locators.get(req[i].getIdentifier());
	    if(l!=null)
			req[i].setLocators(parseURLs(locator,l));
		}
		System.out.println("NEWLY PARSED TARGET:\n\n"+toString("")+"\n\n");
    }
	
    /**
     * Splits on single spaces after trimming: "a b" gives "a" from cpos 1, then "b" as the tail,
     * where pos becomes length+1 and ends the loop; an empty string gives an empty array.
     */
    CassetteDescriptor[] parseDescriptors(String s) throws Exception {
		Vector v=new Vector();
		s=s.trim();
		int pos=0,cpos;
		while(pos<s.length()) {
	    String descr;
	    if((cpos=s.indexOf(' ',pos))>0) {
				descr=s.substring(pos,cpos);
				pos=cpos+1;
	    } else {
				descr=s.substring(pos);
				pos=s.length()+1;
	    }
		CassetteIdentifier desc=new CassetteDescriptor();
		desc.setIdentifier(descr);
		v.addElement(desc);
		}
		CassetteDescriptor[] a=new CassetteDescriptor[v.size()];
		v.copyInto(a);
		return a;
    }
	
    /**
     * Same splitting as parseDescriptors, but each token is resolved against base, so relative
     * names become URLs under the target's locator, and a malformed one throws.
     */
    URL[] parseURLs(URL base,String s) throws Exception {
		Vector v=new Vector();
		s=s.trim();
		int pos=0,cpos;
		while(pos<s.length()) {
	    String descr;
	    if((cpos=s.indexOf(' ',pos))>0) {
				descr=s.substring(pos,cpos);
				pos=cpos+1;
	    } else {
				descr=s.substring(pos);
				pos=s.length()+1;
	    }
	    v.addElement(new URL(base,descr));
		}
		URL[] a=new URL[v.size()];
		v.copyInto(a);
		return a;
    }
	
    /**
     * Numbering is 1-based, as in the required.N keys makeInstallJCM writes.
     */
    public String toString(String prefix) {
		String s=super.toString(prefix);
		for(int i=0;i<required.size();i++) {
	    CassetteDescriptor r=(CassetteDescriptor)required.elementAt(i);
	    s+=r.toString(prefix+"required."+(i+1)+".");
		}
		for(int i=0;i<optional.size();i++) {
	    CassetteDescriptor r=(CassetteDescriptor)optional.elementAt(i);
	    s+=r.toString(prefix+"optional."+(i+1)+".");
		}
		return s;
    }

	
    public synchronized Object clone() throws CloneNotSupportedException {
		InstallTarget c=(InstallTarget)super.clone();

		c.required=new Vector();
		for(int i=0;i<required.size();i++)
			c.required.addElement(((CassetteDescriptor)required.elementAt(i)).clone());
		c.optional=new Vector();
		for(int i=0;i<optional.size();i++)
			c.optional.addElement(((CassetteDescriptor)optional.elementAt(i)).clone());
		return c;
    }
}
