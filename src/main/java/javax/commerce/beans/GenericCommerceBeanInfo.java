/*
 * Presents one CommerceBeanInfo built from two sources: the commerce-specific info answers for
 * name, description, help URL, icons and compatibility, and the standard BeanInfo answers for
 * property, event, method and bean descriptors. Additional bean info comes from the commerce info
 * when it has any and from the standard info otherwise. Both objects are held for the wrapper's
 * lifetime and nothing is copied.
 */
package javax.commerce.beans;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.net.URL;

class GenericCommerceBeanInfo implements CommerceBeanInfo {

    BeanInfo beanInfo;
    CommerceBeanInfo commerceBeanInfo;

    /**
     * Neither argument is checked; a null one only shows up as a NullPointerException when a
     * method that forwards to it is called.
     */
    public GenericCommerceBeanInfo(CommerceBeanInfo commerceBeanInfo,
        BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
        this.commerceBeanInfo = commerceBeanInfo;
    }

// methods forwarded to the CommerceBeanInfo instance

    public String getBeanName() {
        return commerceBeanInfo.getBeanName();
    }

    public String getDescription() {
        return commerceBeanInfo.getDescription();
    }

    public URL getHelpURL() {
       return commerceBeanInfo.getHelpURL();
    }

    public Image getIcon(CommerceBean cb, int iconType) {
        return commerceBeanInfo.getIcon(cb, iconType);
    }

    public boolean isCompatibleWith(Class overrideBeanClass)
        throws InvalidCommerceBeanException {
        return commerceBeanInfo.isCompatibleWith(overrideBeanClass);
    }

// methods mostly forwarded to the generic BeanInfo instance

    public BeanInfo[] getAdditionalBeanInfo() {
       // A null from the commerce info means it offers none of its own, so the introspected list
       // is used; an empty array from it is still returned as is.
       BeanInfo[] cbib = commerceBeanInfo.getAdditionalBeanInfo();
       if (cbib != null) {
            return cbib;
       }
       return beanInfo.getAdditionalBeanInfo();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return beanInfo.getPropertyDescriptors();
    }

    public int getDefaultPropertyIndex() {
        return beanInfo.getDefaultPropertyIndex(); 
    } 

    public EventSetDescriptor[] getEventSetDescriptors() {
        return beanInfo.getEventSetDescriptors();
    }

    public int getDefaultEventIndex() {
        return beanInfo.getDefaultEventIndex();
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return beanInfo.getMethodDescriptors();
    }

    public BeanDescriptor getBeanDescriptor() {
        return beanInfo.getBeanDescriptor();
    }

    /**
     * Though this method belongs to the standard BeanInfo contract, it is answered by the commerce
     * info, not by beanInfo.
     */
    public Image getIcon(int iconType) {
        return commerceBeanInfo.getIcon(iconType);
    }
}
