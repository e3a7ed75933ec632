package javax.commerce.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *
 * This interface should be implemented by all classes which want to
 * draw the text field.
 *
 */

public interface CWTextFieldView extends CWView {
  /**
   * Passed as drawmode to drawText. Only their distinctness matters.
   */
  int DRAW_SELECTED   = 10;
  int DRAW_FOCUSED    = 20;
  int DRAW_NOFOCUS    = 30;


  /**
   * Colours are set per text field, so one view can serve several fields.
   */
  void setForeground(CWTextField tf, Color c);


  void setBackground(CWTextField tf, Color c);


  /**
   * Sets the color in which the textfield is drawn if it gets highlighted
   * e.g. if the mouse is over the textfield and if it has the focus.
   * @param c Color in which the textfield is drawn if it is highlighted.
   */
  void setHilight(CWTextField tf, Color c);


  /**
   * Returns the position of the textfields caret that corresponds to the specified
   * point.
   * @param p the point where the mouse has been clicked.
   * @return the index of the caret position.
   */
  int caretPositionFromPoint(CWTextField tf, Point p);


  /**
   * Sets the Foreground color in which the selected Text is drawn.
   * @param c Color in which the selected text is drawn.
   */
  void setSelectionForeground(CWTextField tf, Color c);



  /**
   * Sets the Background color in which the selected Text is drawn.
   * @param c Color in which the selected text is drawn.
   */
  void setSelectionBackground(CWTextField tf, Color c);


  /**
   * Sets the plainmode of the view.
   */
  void setPlainMode();


  /**
   * Initializes the view for the textfield
   * @param tf the owner
   */
  void init(CWTextField tf);


  /**
   * Draws text in a view.
   * @param g the graphics context to draw in.
   * @param tf the textfield to get the data from.
   * @param fieldArea the area in which the text can be drawn.
   * @param text the text that has to be drawn.
   * @param drawmode the mode in which to draw (e.g. DRAW_SELECTED)
   */
  void drawText(Graphics g, CWTextField tf, Rectangle fieldArea, String text, int drawmode);


  /**
   * Draws the caret in a view.
   * @param g the graphics context to draw in.
   * @param fieldArea the area in which the text can be drawn.
   * @param drawCaret if the caret should be drawn or just a cleared space.
   */
  void drawCaret(Graphics g, Rectangle fieldArea, boolean drawCaret);


  /**
   * Draws the background.
   * @param g the graphics context to draw in.
   * @param tf the textfield to get the data from.
   * @param fieldArea the area in which the text can be drawn.
   */
  void drawBackground(Graphics g, CWTextField tf, Rectangle fieldArea);

}
