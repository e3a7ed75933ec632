package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 *
 * This class is the controller class for all classes which you
 * want to use to edit a single line of text.
 * The visual representation is obtained from the UI factory of the
 * current context.
 * <P>
 * It has a collection of methods which you can use to configure it's
 * behaviour for example to make it behave as a password field or to
 * preenter a line of text etc.
 * Pressing the enter key fires an ActionEvent carrying the current text.
 * It also allows to register your own listeners for the ActionListener
 * and TextListener in the way they are implemented in the awt.TextField.
 *
 *
 * @see java.awt.event.ActionListener
 * @see java.awt.event.TextListener
 *
 *
 */
public class CWTextField extends CWidget implements MouseListener, MouseMotionListener, FocusListener, KeyListener {

  /**
   * Obtained from the current context's UI factory. contextShift replaces it, so do not hold on to
   * it.
   */
  CWTextFieldView view;

  /**
   * Besides this flag, setEditable adds or removes this object's focus, key and mouse listeners. A
   * non-editable field therefore ignores typing, clicks and focus changes, though drags still
   * reach mouseDragged.
   */
  boolean editable = true;     // Always comment, when you mean:
  // false is NOT EDITABLE!!

  transient ActionListener actionListener;

  transient TextListener textListener;

  String text = "";

  /**
   * '\0' means no masking. getEchoCharText and echoCharIsSet both test for that value.
   */
  char echochar;

  boolean hasfocus = false;

  int caretPosition;

  boolean insertMode;

  /**
   * The selection covers [startSelection, startSelection+selectionLength). selectionAnchor is the
   * end that stays fixed while Shift+arrows or a drag move the caret.
   */
  int startSelection, selectionLength, selectionAnchor;

  /**
   * Kept so that contextShift can reapply plain mode to the new view.
   */
  boolean plainMode=false;



  /**
   * Fields are reset by init() before the view exists. The view must be assigned before
   * setForeground, because setForeground forwards the colour to the view.
   */
  public CWTextField() {
    init();
    view= context.getUIFactory().makeTextFieldView();
    setCursor(new Cursor(Cursor.TEXT_CURSOR));
    addFocusListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    setForeground(Color.black);
  }


  public void setPlainMode() {
    view.setPlainMode();
    plainMode=true;
  }


  /**
   * A new view does not know the old one's plain mode, so plain mode is reapplied after view.init.
   * Caret and selection are reset to zero here.
   */
  public void contextShift() {
   view=context.getUIFactory().makeTextFieldView();
   init();
   view.init(this);
    if(plainMode) {
      view.setPlainMode();
    }
  }


  /**
   * Returns the position of the caret
   * @return the index of the caret
   */

  public int getCaretPosition() {
    return caretPosition;
  }


  /**
   * Sets the position of the caret to a specified index
   * if the specified index is less than 0 the caret goes to the beginning
   * of the text,
   * if the index is greater than the length  of the text the
   * caret goes to the end of te text.
   * @param index where the caret goes.
   */

  public void setCaretPosition(int index) {
    // The index is clamped to [0, text.length()]. With text "abc", 7 becomes 3 and -2 becomes 0.
    caretPosition=index;
    if(caretPosition>text.length()) {
      caretPosition=text.length();
    }else if(caretPosition<0) {
      caretPosition=0;
    }
    repaint();
  }


  /**
   * Selects the text after a certain position if the specified
   * length is greater than the text after that position the rest
   * of the text is marked. If the position is greater then the length of
   * the text no selection is made.
   * @param index of the first selected character
   * @param length of the selected text
   */
  public void selectText(int index, int length) {

    int textLength = text.length();
    // Any previous selection is dropped first, so an index at or past the end leaves nothing
    // selected. startSelection then keeps its old value.
    selectionLength = 0;
    if(index < textLength) {
      setAnchor(index);
      startSelection = index;
      // The length is cut to what remains. With text length 5, index 3 and length 10, two
      // characters are selected.
      if(index + length > textLength) {
	selectionLength = textLength-index;
      }else {
	selectionLength = length;
      }
      repaint();
    }
  }

  /**
   * Returns the selected Text.
   * @return the selected text.
   */
  public String getSelectedText() {
    String selectedText = "";
    if(selectionLength != 0) {
      // Relies on startSelection+selectionLength staying within the text, which the selecting
      // methods keep by clamping.
      selectedText = text.substring(startSelection,startSelection+selectionLength);
    }
    return selectedText;
  }


  /**
   * Returns the index of the first selected character.
   * @return the index of the first selected character
   */
  public int getSelectedTextIndex() {
    return startSelection;
  }


  /**
   * Returns the length of the selected text.
   * @return the length of the selected text.
   */
  public int getSelectedTextLength() {
    return selectionLength;
  }


  /**
   * Returns the insert Mode.
   * @return <code>true</code> if you are in insert mode,<BR>
   *         <code>false</code> otherwise
   */
  public boolean getInsertMode() {
    return insertMode;
  }


  /**
   * Sets the insert Mode.
   * @param insert true if you want to run in insert mode.<BR>
   *               false if you want to run in overwrite mode.
   */

  public void setInsertMode(boolean insert) {
    insertMode = insert;
  }

  /**
   * Sets the editable status of the Text field.
   * @param edit true if the text field can be edited by the user.<BR>
   *             false if the text field cannot be edited by the user.
   */

  public void setEditable(boolean edit) {
    if(editable==edit)
      return;
    editable=edit;
    if(editable) {
      addFocusListener(this);
      addKeyListener(this);
      addMouseListener(this);
    } else {
      removeFocusListener(this);
      removeKeyListener(this);
      removeMouseListener(this);
    }

  }

  /**
   * Set the character used for masking the entered text.
   * @param ch the character used for masking the text.
   */
  public void setEchoChar(char ch) {
    echochar = ch;
  }


  /**
   * Returns the character used for masking.
   * @return the character used for masking.
   */
  public char getEchoChar() {
    return echochar;
  }


  /**
   * Returns true if an echochar is set.
   * @return true if an echochar is set.
   *         false if the textfield shows
   *         the text as it is entered.
   */
  public boolean echoCharIsSet() {
    if(echochar=='\0') {
      return false;
    }
    return true;
  }


  /**
   * The masked string has the same length as the text. "abc" with '*' gives "***", and empty text
   * stays empty.
   */
  public String getEchoCharText() {
    if(echochar=='\0') {
      return text;
    }
    int l=text.length();
    if(l==0) {
      return text;
    }
    char ech[]=new char[l];
    for(int i=0;i<l;i++) {
      ech[i]=echochar;
    }
    return new String(ech);
  }


  /**
   * Returns true if the text field has the focus
   * @return <code>true</code> if the textfield has the focus<BR>
   *         <code>false</code> if the textfield has NOT the focus
   *
   */

  public boolean isFocused() {
    return hasfocus;
  }



  /**
   * Called if the user types a character.
   * @param e a KeyEvent which gives access to the typed Key.
   */

  public void keyTyped(KeyEvent e) {
    char ch = e.getKeyChar();
    int index = caretPosition;

    // Control characters are skipped here. Backspace, Delete and Enter are handled in keyPressed
    // by key code, and tab, NUL and CR insert nothing.
    if(ch != '\t' && ch != '\b' && ch != '\n' && ch != '\r' && ch != 0x7F && ch != 0) {
      // A typed character replaces the selection. The caret goes to the selection start, or to 0
      // if the text became empty.
      if(selectionLength > 0) {
	text = deleteSelected(text);
	if(text.length() == 0) {
	  index = 0;
	  caretPosition = 0;
	} else {
	  index = startSelection;
	}
	selectionLength=0;
      }

      // Insert or overwrite depending on insertMode. The caret ends up just after the new
      // character.
      text = insertChar(text, index, ch, insertMode);
      setCaretPosition(index+1);
      setAnchor(getCaretPosition());
      // Listeners are notified only after text and caret are both updated, so getText and
      // getCaretPosition are consistent inside the callback.
      processTextEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
    }
  }



  /**
   * Called when the user presses a key but didn't release it yet.
   * It is used to catch actions like the delete action and the
   * cursor movements.
   * @param e a KeyEvent which gives access to the pressed Key.
   */

  public void keyPressed(KeyEvent e) {
    int index = caretPosition;
    int key = e.getKeyCode();
    // Only acts on non-empty text. With no selection and the caret at 0 nothing is removed, but a
    // text event is still fired.
    if(key == KeyEvent.VK_BACK_SPACE && text.length() > 0) {
      if(selectionLength > 0) {
	text = deleteSelected(text);
	setCaretPosition(startSelection);
	selectionLength=0;
      } else if(index>0) {
	text = deleteChar(text, index-1);
	setCaretPosition(index-1);
      }
      processTextEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
    } else if(key == KeyEvent.VK_DELETE) {
      if(selectionLength > 0) {
	text = deleteSelected(text);
	selectionLength=0;
	setCaretPosition(startSelection);
      } else if(index < text.length()) {
	text = deleteChar(text, index);
	setCaretPosition(index);
      }
      processTextEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
    } else if(key == KeyEvent.VK_LEFT) {
      // Shift extends the selection from the anchor. Without Shift the caret moves and the anchor
      // is reset, which clears the selection. At 0, index-1 is clamped back to 0.
      if(e.isShiftDown()) {
	setShadedFromCaretToPos(index-1);
      } else {
	setCaretPosition(index-1);
	setAnchor(getCaretPosition());
      }
    } else if(key == KeyEvent.VK_RIGHT) {
      if(e.isShiftDown()) {
	setShadedFromCaretToPos(index+1);
      } else {
	setCaretPosition(index+1);
	setAnchor(getCaretPosition());
      }
    } else if(key == KeyEvent.VK_END) {
      if(e.isShiftDown()) {
	setShadedFromCaretToPos(text.length());
      } else {
	setCaretPosition(text.length());
	setAnchor(getCaretPosition());
      }
    } else if(key == KeyEvent.VK_HOME) {
      if(e.isShiftDown()) {
	setShadedFromCaretToPos(0);
      } else {
	setCaretPosition(0);
	setAnchor(getCaretPosition());
      }
    } else if(key == KeyEvent.VK_INSERT) {
      // Toggles between insert and overwrite. The repaint lets the view show the current mode.
      setInsertMode(!insertMode);
      repaint();
    } else if(key == KeyEvent.VK_ENTER) {
      // The action command is the current unmasked text, even when an echo char is set.
      processActionEvent(new ActionEvent(this, 0, text));
    }
  }



  /**
   * Called if the user released a Key.
   * @param e a KeyEvent which gives access to the released key.
   *
   */

  public void keyReleased(KeyEvent e) {
  }



  /**
   * Indicates whether this Component can recieve the focus
   * @return true
   */
  public boolean isFocusTraversable() {
    return true;
  }


  /**
   * Dragging past the left or right edge steps the caret one character at a time in that
   * direction. The selection is then extended to the character under the pointer.
   */
  public void mouseDragged(MouseEvent e) {
    if(e.getX() < 0) {
      setCaretPosition(caretPosition-1);
    } else
      if(e.getX() > getSize().width) {
	setCaretPosition(caretPosition+1);
      }
    setShadedFromCaretToPos(view.caretPositionFromPoint(this, e.getPoint()));
  }


  public void mousePressed(MouseEvent e) {
    // The pressed position becomes both the anchor and the caret, so a following drag selects from
    // here.
    startSelection = view.caretPositionFromPoint(this, e.getPoint());
    setAnchor(startSelection);
    setCaretPosition(startSelection);
    requestFocus();
  }


  public void mouseMoved(MouseEvent e) {
  }


  public void mouseClicked(MouseEvent e) {
    // A double (or more) click selects the whole text.
    if(e.getClickCount() > 1) {
      selectText(0,text.length());
    }
  }


  public void mouseReleased(MouseEvent e) {
  }


  public void mouseEntered(MouseEvent e) {
  }


  public void mouseExited(MouseEvent e) {
  }



  public void focusGained(FocusEvent e) {
    // Repeated focus events are ignored, so repaint happens only on a real change.
    if(hasfocus) return;
    hasfocus = true;
    repaint();
  }

  public void focusLost(FocusEvent e) {
    if(!hasfocus) return;
    hasfocus = false;
    repaint();
  }

  /**
   * Set the content of the text field.
   * @param contents the String which should be inserted in the text
   *                 field.
   */

  public void setText(String contents){
    // Caret, selection and insert mode are reset, and the view re-initialised, before the new text
    // is stored. The caret therefore starts at 0.
    init();
    view.init(this);
    text = contents;
    if(isVisible()) {
      repaint();
    }
  }



  /**
   * Returns the complete content of the text field
   * @return the String which is actually in the text field.
   */

  public String getText(){
    return text;
  }




  /**
   * Called when we need to paint this widget.
   * @param g the graphics context where the textfield has to be
   *          considered to be visualized
   */
  public void paint(Graphics g) {
    view.paint(g, this);
  }



  /**
   * Calculates the minimum Size of this Widget.
   * @return the minimumsize as a Dimension object.
   */
  public Dimension getMinimumSize() {
    return view.getMinimumSize(this);
  }


  /**
   * Calculates the preferred Size of this Widget.
   * @return the preferred size as a Dimension object.
   */
  public Dimension getPreferredSize() {
    return view.getPreferredSize(this);
  }


  /**
   * Register a new ActionListener.
   * @param listener the ActionListener which should be added.
   */

  public void addActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  public void removeActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

  /**
   * Listeners run synchronously on the calling thread. The multicaster is null while none are
   * registered.
   */
  protected void processActionEvent(ActionEvent e) {
    if(actionListener != null)
      actionListener.actionPerformed(e);
  }

  public void addTextListener(TextListener l) {
    textListener = AWTEventMulticaster.add(textListener, l);
  }

  public void removeTextListener(TextListener l) {
    textListener = AWTEventMulticaster.remove(textListener, l);
  }

  protected void processTextEvent(TextEvent e) {
    if(textListener != null)
      textListener.textValueChanged(e);
  }

  /**
   * Also called from the constructor, so view must already be set by then.
   */
  public void setForeground(Color c) {
    super.setForeground(c);
    view.setForeground(this,c);
  }


  public void setBackground(Color c) {
    super.setBackground(c);
    view.setBackground(this,c);
  }


  /**
   * Sets the color in which the textfield is drawn if it gets highlighted
   * e.g. if the mouse is over the textfield and if it has the focus.
   * @param c Color in which the textfield is drawn if it is highlighted.
   */
  public void setHilight(Color c) {
    view.setHilight(this,c);
  }


  /**
   * Sets the foreground color in which the selected Text is drawn.
   * @param c Foreground Color in which the selected text is drawn.
   */
  public void setSelectionForeground(Color c) {
    view.setSelectionForeground(this,c);
  }

  /**
   * Sets the background color in which the selected Text is drawn.
   * @param c Background Color in which the selected text is drawn.
   */
  public void setSelectionBackground(Color c) {
    view.setSelectionBackground(this,c);
  }



  /**
   * Defaults: caret at 0, insert mode on, nothing selected.
   */
  private void init() {
    caretPosition = 0;
    insertMode = true;
    startSelection = 0;
    selectionLength = 0;
    selectionAnchor = 0;
  }


  /**
   * steps is 0 to insert and 1 to overwrite the character at pos. With "abc", pos 1 and 'x',
   * insert gives "axbc" and overwrite gives "axc". At or past the end, the character is always
   * appended.
   */
  private String insertChar(String s, int pos, char ch, boolean insertMode) {
    int s_length = s.length();
    int steps = (insertMode ? 0 : 1);
    if(pos >= s_length) {
      return s + ch;
    } else {
      return s.substring(0, pos)+ch+s.substring(pos+steps);
    }
  }


  private String deleteSelected(String s) {
    // The removed length is limited to s.length(). Removing "bc" from "abcd" (start 1, length 2)
    // gives "ad".
    s = s.substring(0, startSelection) +
	s.substring(startSelection+Math.min(selectionLength,s.length()));
    return s;
  }


  private String deleteChar(String s, int pos) {
    String t;
    int s_length = s.length();
    // A position at or past the end removes the last character instead.
    if(pos >= s_length) {
      t = s.substring(0, s_length-1);
    } else {
      t = s.substring(0, pos)+s.substring(pos+1);
    }
    return t;
  }


  /**
   * Setting the anchor always collapses the selection to empty.
   */
  private void setAnchor(int anchor) {
    selectionLength = 0;
    selectionAnchor = anchor;
  }


  /**
   * Selects between the anchor and newPos, with the far end clamped to the text length. With
   * anchor 2, newPos 5 and text length 4: start 2, length 2. With anchor 3 and newPos 1: start 1,
   * length 2. No change when newPos equals the caret.
   */
  private void setShadedFromCaretToPos(int newPos) {
    if(newPos < 0) newPos = 0;
    if(newPos == caretPosition) return;
    if(newPos > selectionAnchor) { // selection grows to the right of the anchor
      startSelection = selectionAnchor;
      selectionLength = Math.min(newPos,text.length()) - startSelection;
    } else { // selection grows to the left of the anchor
      startSelection = newPos;
      selectionLength = Math.min(selectionAnchor, text.length()) - newPos;
    }
    setCaretPosition(newPos);
  }


}
