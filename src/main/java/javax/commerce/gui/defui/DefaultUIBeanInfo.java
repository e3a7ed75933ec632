/*
 * Describes the default wallet UI to the bean introspection layer. It reports a fixed display name
 * and supplies no icon. It accepts as compatible only classes assignable to
 * javax.commerce.beans.Operation, a type it looks up by name on first use and caches in a static
 * field.
 */
package javax.commerce.gui.defui;

import java.awt.Image;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * The BeanInfo For the DefaultUI.
 */
public class DefaultUIBeanInfo extends SimpleCommerceBeanInfo 
  implements CommerceBeanInfo
{
  public final static String TYPE_NAME = "Default UI";
  public final static String WALLETUI_DESCRIPT = "Default Wallet User Interface";

  static Class operationClass;

  public String getBeanName() {
    return TYPE_NAME;
  }

  public Image getIcon(CommerceBean bean, int kind) {
    return null;
  }

  /**
   * Never returns false: a class that does not pass the check raises InvalidCommerceBeanException,
   * so callers must catch that exception rather than test the result.
   */
  public boolean isCompatibleWith(Class ui) throws InvalidCommerceBeanException {
    if ((operationClass!=null?operationClass:(operationClass=loadClass("javax.commerce.beans.Operation"))).isAssignableFrom(ui)) {
      return true;
    }
    throw new InvalidCommerceBeanException();
  }

  static Class loadClass(String cname) {
    try {
      return(Class.forName(cname));
    } catch(ClassNotFoundException nc) {
      throw new NoClassDefFoundError(nc.getMessage());
    }
  }
}
