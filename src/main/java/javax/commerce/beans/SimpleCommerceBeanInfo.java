/*
 * Supplies default commerce bean metadata on top of the standard SimpleBeanInfo: a short bean
 * name, the kind-based icon for any bean, a fixed description, no help URL, and a compatibility
 * check that always throws.
 */
package javax.commerce.beans;

import java.awt.Image;
import java.beans.SimpleBeanInfo;
import java.net.URL;

public class SimpleCommerceBeanInfo extends SimpleBeanInfo implements CommerceBeanInfo {

	public static final String DEFAULT_DESCRIPTION = "No Description";

	public SimpleCommerceBeanInfo() {
		super();
	}

        public String getBeanName() {
            // This needs a subclass whose getBeanDescriptor returns a non-null descriptor, since
            // SimpleBeanInfo returns null by default.
            String name = getBeanDescriptor().getBeanClass().getName();
            int dotIndex = name.lastIndexOf( '.' );
            // The package prefix is stripped, so a.b.Wallet becomes Wallet; a name with no dot is
            // kept whole.
            if (dotIndex > 0) {
                name = name.substring( dotIndex + 1 );
            }
            return name;
        }
        
	/**
	 * The bean argument is ignored, so every bean gets the same icon for a given kind.
	 */
	public Image getIcon(CommerceBean bean, int iconKind) {
            return getIcon(iconKind);
	}

	public boolean isCompatibleWith(Class beanClass) throws InvalidCommerceBeanException {
		throw new InvalidCommerceBeanException();
	}

	public String getDescription() {
	    return DEFAULT_DESCRIPTION;
	}

	public java.net.URL getHelpURL() {
	    return null;
	}

}
