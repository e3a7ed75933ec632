/*
 * A button drawn either as text, measured through a TextDrawMetrics, or as a pair of up and down
 * images; sizing and painting go to a CWButtonView from the context's UI factory. A press inside
 * the bounds selects it, and a release inside fires an ActionEvent with the label to the chained
 * listeners. Leaving while pressed cancels the click. Disabling removes the mouse listener, so a
 * disabled button ignores clicks altogether.
 */
package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CWButton extends CWidget implements MouseListener {
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;

  boolean imagebutton = false;
  boolean selected;
  String label;
  int alignment = CENTER;
  transient ActionListener actionListener;


  public CWButton(String s)  {
    selected = false;
    label = s;
    addMouseListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.metrics = new TextDrawMetrics(label);
  }

  /**
   * Field initializers run before each constructor's own statements, so view is set whichever
   * constructor is used.
   */
  private CWButtonView view = context.getUIFactory().makeButtonView();

  Image up, down;
  TextDrawMetrics metrics;

  public CWButton(Image up_image, Image down_image, boolean wait) {
    this.selected = false;
    this.label = null;
    up = up_image;
    down = down_image;
    // Because of &&, the down image is prepared here only when the up image is already ready; with
    // wait set, the loader below handles both.
    boolean done = prepareImage(this.up, null);

    done = done && prepareImage(this.down, null);
    // if asked to, block until both image sizes are known
    if(wait && !done) {
      ImageLoader loader = new ImageLoader(this);
      loader.addImage(this.up);
      loader.addImage(this.down);
      try {
        loader.waitForAllSizes();
      } catch(InterruptedException ie) {
        // An interrupted wait is logged, and construction carries on even if the image sizes are
        // not yet known.
        dbg(ie);
      }
    }
      
    imagebutton = true;
    addMouseListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public CWButton(Image up_image, Image down_image) {
    this(up_image, down_image, false);
  }

  /**
   * An image button that also carries a label: imagebutton stays true, and the label gets its own
   * metrics.
   */
  public CWButton(Image up_image, Image down_image, String s) {
    this(up_image, down_image, false);
    label = s;
    metrics = new TextDrawMetrics(label);
  }

  public void contextShift() {
    this.view = context.getUIFactory().makeButtonView();
  }

  /**
   * Stored without a range check or a repaint; LEFT, CENTER and RIGHT are the named values.
   */
  public void setAlignment(int alignment)  {
    this.alignment = alignment;
  }

  public int getAlignment()  {
    return alignment;
  }

  /**
   * Returns false on an error or abort flag and true otherwise, first forcing a new layout when a
   * reported width or height exceeds the current size. Example: at 20 by 10, an update with the
   * WIDTH flag and w 32 triggers invalidate and validateAll, while one with only the HEIGHT flag
   * and h 8 does not.
   */
  public boolean customImageUpdate(Image img, int flags, int x, int y, int w, int h) {
    if((flags & (ERROR | ABORT)) > 0) {
      dbg("Problem updating image: " + flags);
      return false;
    } else {
      boolean invalidate = false;
      Dimension d = getSize();

      if ((flags & WIDTH) > 0 && d.width < w)
        invalidate = true;
      if ((flags & HEIGHT) > 0 && d.height < h)
        invalidate = true;
      if(invalidate) {
        invalidate();
        validateAll();
      }
      return true;
    }
  }

  public boolean isSelected()  {
    return selected;
  }

  public boolean isImageButton()  {
    return imagebutton;
  }

  public Image getDownImage()  {
    return down;
  }

  public synchronized void setDownImage(Image i)  {
    down = i;
    // Image mode starts only once both images are set, so a text button given only an up image
    // keeps its text form until a down image arrives.
    if(up != null) {
      imagebutton = true; // in case it was a text button
      repaint();
    }
  }

  public Image getUpImage()  {
    return up;
  }

  public synchronized void setUpImage(Image i)  {
    up = i;
    if(down != null) {
      imagebutton = true; // in case it was a text button
      repaint();
    }
  }

  public String getLabel()  {
    return label;

  }

  public TextDrawMetrics getTextDrawMetrics() {
    // Buttons built from images alone have no metrics until first asked; the lazily made one uses
    // the current label, which may be null.
    if(metrics == null) {
      metrics = new TextDrawMetrics(label);
    }
    return metrics;
  }

  public synchronized void setLabel(String s)  {
    label = s;
    // metrics is kept in step only if it already exists; otherwise getTextDrawMetrics builds it
    // from the new label later.
    if(metrics != null) {
      metrics.setText(label);
    }
    if(!imagebutton) repaint();
  }


  public void mouseClicked(MouseEvent e)  {
  }

  public void mousePressed(MouseEvent e)  {
    if(selected) return;
    if(contains(e.getPoint())) {
      selected = true;
      repaint();
    }
  }

  public void mouseReleased(MouseEvent e)  {
    if(!selected) return;
    if(contains(e.getPoint())) {
      selected = false;
      processActionEvent(new ActionEvent(this, 0, label));
      repaint();
    }
  }

  public void mouseEntered(MouseEvent e)  {
  }

  public void mouseExited(MouseEvent e)  {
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

  protected void processActionEvent(ActionEvent e)  {
    if(isEnabled() && actionListener != null) {
      actionListener.actionPerformed(e);
    }
  }

  protected String paramString()  {
    return super.paramString() + ",label=" + label;
  }

  public void setEnabled(boolean b) {
    // Returning when the state is unchanged keeps the mouse listener registered once, since the
    // constructors already add it for the enabled state.
    if (b==isEnabled()) return;
    if(b)
      addMouseListener(this);
    else
      removeMouseListener(this);
    super.setEnabled(b);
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
}
