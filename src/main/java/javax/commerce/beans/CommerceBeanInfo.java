package javax.commerce.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.net.URL;

/**
 * This is the interface for a CommerceBeanInfo which is
 * a BeanInfo with some additional descriptive methods.
 * <p>
 * Typically you will obtain one like this:
 * <pre>
 *	Class c = Class.forName(beanClassName);
 *	CommerceBeanInfo cbi = CommerceBeanIntrospector.getCommerceBeanInfo(c);
 * </pre>
 * @see BeanInfo
 */

public interface CommerceBeanInfo extends BeanInfo {

    /**
     * Icon types accepted by getIcon.
     * @see #getIcon
     */
    public static final int ICON_COLOR_160x100 = 256;
    /**
     * 256 and 257 lie outside BeanInfo's own ICON_ constants (1 to 4), so getIcon can tell the two
     * sets apart. Implementations receive the bean instance as well as the icon type.
     */
    public static final int ICON_MONO_160x100 = 257;

    /**
     * Return the human-friendly name of whatever bean this represents
     */
    public String getBeanName();

    /**
     * Get the URL for the help file
     */
    public URL getHelpURL();

    /**
     * Return the human friendly description of whatever
     * bean this represents
     */
    public String getDescription();

    /**
     * Return the images of this bean for various image formats.
     * @see #ICON_COLOR_160x100
     * @see #ICON_MONO_160x100
     */
    public Image getIcon(CommerceBean b, int iconType);

    /**
     * If this returns false then the class passed in cannot be
     * used with the bean this represents.
     */
    public boolean isCompatibleWith(Class beanClass) throws InvalidCommerceBeanException;

}
