/*
 * Forwards an informational message to NoticeDialog.display, always without a Cancel button, from
 * either the constructor or the static doDialog variants.
 */
package javax.commerce.gui;

import java.awt.Container;
import java.awt.Frame;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;

/**
	Shows a notice through NoticeDialog.
 */
public class InfoDialog {
  /**
   * Constructing the object already shows the notice.
   */
  public InfoDialog(CommerceContext context, Frame parent, String title, String text)
  {
 		NoticeDialog.display(context, parent, title, text);
 }

  public Object display()
  {
    // There is no result to return, since the notice was shown by the constructor.
    return null;
  }
  
  public static void doDialog(CommerceContext context, String title, String text)
  {
  	NoticeDialog.display(context, null, title, text);
  }

  public static void doDialog(String title, String text)
  {
  	// Falls back to the CommerceBeans default context and a null parent.
  	NoticeDialog.display(CommerceBeans.getDefaultContext(), null, title, text);
  }
  
  public static void doDialog(CommerceContext context, Container parent, String title, String text)
  {
  	NoticeDialog.display(context, parent, title, text);
  }

}
