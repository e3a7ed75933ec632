/*
 * Adapts IFDManagerBean to the CommerceBean interface by keeping the context it is given and
 * returning it unchanged; dispose releases nothing.
 */
package javax.commerce.base;

import com.sun.ifdmgr.IFDManagerBean;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceContext;

public class CommerceIFDManagerBean extends IFDManagerBean implements CommerceBean {

    CommerceContext c;

    // Implements CommerceBean

    public void setContext(CommerceContext c) {
	this.c = c;
    }

    public CommerceContext getContext() {
	return c;
    }
    
    public void dispose() {	
    }
}
