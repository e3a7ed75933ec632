package javax.commerce.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Lets a contained component call more efficient repaint methods
 * on its container.
 */
public interface CWFriendlyContainer {
  
  /**
   * Sets coordinates for a repaint request.  Note that this is
   * an optional optimization; you can call the AWT Component.repaint()
   * method without using this.
   */
  void repaintComponent(Component component, Point where, Rectangle bounds);
}
