/*
 * Context for a wallet UI bean. It builds the bean from the given class and installs a default
 * widget factory when no bean results. Status text goes to the trusted frame once one is set, and
 * to standard output before that.
 */
package javax.commerce.base;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.ReferContext;
import javax.commerce.beans.UIFactory;
import javax.commerce.beans.WalletUI;
import javax.commerce.gui.TrustedFrame;
import javax.commerce.gui.defui.DefaultUIFactory;
import javax.commerce.util.Debug;


public final class UICContext extends ReferContext {


  private TrustedFrame trustedFrame;

  private UIFactory			widgets;	// most of the time is needed, but it can be null...
  UICContext(CommerceContext cc, Class beanClass)  {
    super(cc);
    try {
      // Any failure is logged and leaves wui null, which the next check answers with the default
      // factory.
      wui = (WalletUI) instantiateBean(beanClass);
    } catch (Exception ex) {
      Debug.printStackTrace(ex);
    }
    if (wui == null) {
      setUIFactory(new DefaultUIFactory());
    }
  }

  private WalletUI wui = null;

  WalletUI getWalletUI() { return wui; }

  public UIFactory getUIFactory() { return widgets; }
  public void setUIFactory(UIFactory widgets) {
    this.widgets = widgets;
    // The factory is handed this context, so the argument must not be null.
    this.widgets.setCommerceContext(this);
  }

  void setTrustedFrame(TrustedFrame trustedFrame) {
    this.trustedFrame = trustedFrame;
  }

  public void showStatus(String s) {
    if (trustedFrame != null) trustedFrame.showStatus(s);
    else System.out.println(s);
  }

  public String toString() {
    return new StringBuffer("UICContext (").append(wui)
	    .append(",").append(widgets).append(")").toString();
  }

}
