/*
 * Provides a scroll panel view that draws nothing, returns null for both preferred and minimum
 * size, and gives zero insets on every side.
 */
package javax.commerce.gui.defui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.commerce.gui.CWScrollPanelView;
import javax.commerce.gui.CWidget;

public class DefaultScrollPanelView  implements CWScrollPanelView{
  public DefaultScrollPanelView(){}
  public void paint(Graphics g, CWidget w){ }
  public Dimension getPreferredSize(CWidget w) { return null; }
  public Dimension getMinimumSize(CWidget w) { return null;  }
  public Insets getInsets(CWidget w){ return new Insets(0,0,0,0); }
}
