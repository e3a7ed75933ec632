package javax.commerce.base;

import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * A beaninfo class giving the smart card driver bean its name.
 */

public class CommerceIFDManagerBeanBeanInfo extends SimpleCommerceBeanInfo{
    public String getBeanName() {
        // Fixed display name, independent of the context.
        return "SmartCard Drivers";
    }
}
