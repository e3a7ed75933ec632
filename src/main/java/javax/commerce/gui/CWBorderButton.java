/*
 * A clickable button whose size and painting come from a CWBorderButtonView made by the context's
 * UI factory. A press inside the bounds marks it selected, and a release inside clears that and
 * sends an ActionEvent carrying the label to the chained listeners. Leaving while pressed cancels
 * the click. As an ActionListener itself, it can be driven by another component's action, which
 * replays a press and a release.
 */
package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CWBorderButton extends CWidget implements MouseListener, FocusListener, ActionListener {
  boolean selected;
  int xp, yp;
  String label;
  transient ActionListener actionListener;
  private CWBorderButtonView view;
  boolean hasFocus = false;

  public CWBorderButton(String s) {
    view = context.getUIFactory().makeBorderButtonView();
    selected = false;
    label = s;
    addMouseListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public void focusGained(FocusEvent fe) {

    System.out.println ( this + "Focus Gained");


    // The flag repaints only when it actually flips, so repeated focus events cost nothing.
    if(!hasFocus) {
      hasFocus = true;
      repaint();
    }
  }

  public void focusLost(FocusEvent fe) {
    if(hasFocus) {
      hasFocus = false;
      repaint();
    }
  }

  /**
   * Replaces the view with one from the context's current UI factory; call it when that factory
   * changes.
   */
  public void contextShift() {
    this.view = context.getUIFactory().makeBorderButtonView();
  }

  public boolean isSelected()  {
    return selected;
  }

  public String getLabel()  {
    return label;
  }

  public synchronized void setLabel(String s)  {
    label = s;
    repaint();
  }

  public void actionPerformed(ActionEvent e)  {
    // fake a click on the button
    MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false);
    mousePressed(me);
    try {
      Thread.currentThread().sleep(100); // wait one tenth of a second
    }
    catch(Exception exc) {
    }
    me = new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false);
    mouseReleased(me);
  }

  public void mouseClicked(MouseEvent e)  {
  }

  public void mousePressed(MouseEvent e)  {
    if(selected) return;
    // A press while already selected is ignored, so only one press is tracked at a time.
    if(contains(e.getPoint())) {
      selected = true;
      repaint();
    }
  }

  public void mouseReleased(MouseEvent e)  {
    if(!selected) return;
    if(contains(e.getPoint())) {
      selected = false;
      buttonClicked(new ActionEvent(this, 0, label));
      repaint();
    }
  }

  public void mouseEntered(MouseEvent e)  {
  }

  public void mouseExited(MouseEvent e)  {
    // Dropping the selection here means a later release inside the button fires nothing.
    if(!selected) return;
    selected = false;
    repaint();
  }

  public void addActionListener(ActionListener l)  {
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }

  public void removeActionListener(ActionListener l)  {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }

  protected void buttonClicked(ActionEvent e)  {
    // A disabled button still shows the press, but no event reaches the listeners.
    if(isEnabled() && actionListener != null) {
      actionListener.actionPerformed(e);
    }
  }

  protected String paramString()  {
    return super.paramString() + ",label=" + label;
  }

  public Dimension getMinimumSize() {
    return view.getMinimumSize(this);
  }

  public Dimension getPreferredSize() {
    return view.getPreferredSize(this);
  }

  public void paint(Graphics g) {
    view.paint(g, this);
  }

  public void setEnabled(boolean e) {
    // Repaints so that the view can draw the new enabled state.
    super.setEnabled(e);
    repaint();
  }
}
