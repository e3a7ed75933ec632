/*
 * BaseContext subclass for the JECF whose constructor only logs a line when resource debugging is
 * enabled.
 */
package javax.commerce.base;

import javax.commerce.beans.BaseContext;
import javax.commerce.beans.UIFactory;
import javax.commerce.util.Debug;

/**
 * A CommerceContext for the JECF.
 */
public class JECFCContext
    extends BaseContext
{

    UIFactory widgets;

    public JECFCContext()
    {
	if (Debug.resources) {
	    Debug.res("Creating new JECF CommerceContext");
	}
    }
}
