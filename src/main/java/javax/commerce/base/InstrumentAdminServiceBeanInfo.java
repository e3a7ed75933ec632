package javax.commerce.base;

import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.SimpleCommerceBeanInfo;

public class InstrumentAdminServiceBeanInfo
    extends SimpleCommerceBeanInfo
    implements CommerceBeanInfo
{
    public static final String TYPE_NAME = "Cards";

    /**
     * Returns the name of this bean.
     */
    public String getBeanName()
    {
	return TYPE_NAME;
    }

    /**
     * Cached after the first successful load; a failed load leaves it null, so the next call tries
     * again.
     */
    private java.awt.Image icon;
	
    /**
     * Returns an icon image representing this bean.
     */
    public java.awt.Image getIcon(
	/** the kind of icon to be returned. */
	int iconKind)
    {
	// iconKind is ignored, so every kind gets the same image.
	if (icon != null) {
	    return icon;
	}
	try {
	    icon = CommerceBeans.getDefaultContext()
		.getImage(null, "graphics/iconcards.gif");
	    return icon;
	}
	catch (java.io.IOException e) {
	    return null;
	}
	catch (Exception ex) {	
	    System.out.println(ex);
	    ex.printStackTrace(System.out);
	    return null;
	}
    }
}
