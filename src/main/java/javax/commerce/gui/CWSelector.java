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
import java.awt.image.ImageObserver;

/**
 * A button which, when pressed, fires an ActionEvent whose command
 * is a predefined string. A callback method <code>actionPerformed()</code>
 * is called when it is pressed. The button also can have different image
 * objects rendered when it is unselected and when it is selected.
 *
 * @see		Button
 */
public class CWSelector extends CWidget implements MouseListener, ImageObserver {
	
	/**
	 * true if the button is selected; false
	 * otherwise.
	 *
	 * @seealso #isSelected
	 */
	boolean selected;
	
	/**
	 * true if the button is pending; false
	 * otherwise.
	 *
	 * @seealso #isPending
	 */
	boolean pending;
	
	/**
	 * true if the button is current; false
	 * otherwise.
	 *
	 * @seealso #isCurrent
	 */
	boolean current;
	
	/**
	 * The <i>x</i> coordinate where the image begins.
	 */
	int xp;
	
	
	/**
	 * The <i>y</i> coordinate where the image begins.
	 */
	int yp;
	
	/**
	 * The button's label.  This shows up as the text of
	 * the button.
	 *
	 * @see #setLabel
	 * @see #getLabel
	 */
	String label;
	
	/**
	 * The action listener, <code>actionListener</code> gets action
	 * events when the user clicks the button.
	 *
	 * @see #addActionListener
	 * @see #removeActionListener
	 */
	transient ActionListener actionListener;
   
    private CWSelectorView view;
			
	/**
	 * The image to be rendered if selected.
	 *
	 * @serial
	 * @see getSelectedImage
	 */
	Image img_sel;

	/**
	 * The image to be rendered if unselected.
	 *
	 * @serial
	 * @see getUnselectedImage
	 */
	Image img_unsel;			 
	
	/**
	 * Construct a selector with the specified label and specified
	 * unselected and selected images.
	 *
	 * @param label the button's label
	 * @param img_unsel the unselected image
	 * @param img_sel the selected image
	 * @see getLabel
	 */
    public CWSelector(String label, Image img_unsel, Image img_sel) {
    	this.img_unsel = img_unsel;
    	this.img_sel = img_sel;
    	// The view comes from the factory of the current context; contextShift replaces it when
    	// the context changes.
    	view = context.getUIFactory().makeSelectorView();
    	selected = false;
		this.label = label;
		addMouseListener(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }                
    
	/**
	 * context is changing
	 */
	 
	public void contextShift() {
		view = context.getUIFactory().makeSelectorView();
	}
    
	/**
	 * Get whether or not the image is selected.
	 * <b>Note</b>: we set the state so that it is set
	 * to <code>true</code> if we're pressed or selected.
	 * In this way we can't be both selected and unselected
	 * at once.
	 *
	 * @return is the button selected?
	 */    
    public boolean isSelected() {
    	return selected;
    }
    
	/**
	 * Get whether or not the image is current. A button
	 * is current depending on whether the line associated with
	 * it is the current line.
	 *
	 * @return is the selector current?
	 */
    public boolean isCurrent() {
    	return current;
    }
    
	/**
	 * Get whether or not the image is pending.  A button
	 * is pending depending on whether the data associated with
	 * it is processing.
	 *
	 * @return is the selector pending?
	 */
    public boolean isPending() {
    	return pending;
    }
    
	/**
	 * Make the image current
	 *
	 * @param current do we make it current, or un-currentize it?
	 * @see isCurrent
	 */
    public void setCurrent(boolean current) {
    	// Repaints only on an actual change of state.
    	if (current == this.current) return;
    	this.current = current;
    	repaint();
    }
    
   	/**
	 * Make the image pending
	 *
	 * @param pending do we make it pending, or no-pending it?
	 * @see isPending
	 */   
    public void setPending(boolean pending) {
    	if (pending == this.pending) return;
    	this.pending = pending;
    	repaint();
    }
   
	/**
	 * This method is called when information about an image which was
	 * previously requested using an asynchronous interface becomes
	 * available. This works in conjunction with the <code>getImage</code>
	 * method of the Toolkit class, however, it would also be needed
	 * if the mediatracker interface were used via a component like this
	 * one. <code>ImageObserver</code> defines this routine, <code>Component</code>
	 * implements it.<p>
	 * 
	 * @see Toolkit#getImage 
	 * @param img the image to be updated
	 * @param info the status in its loading process
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param w the width at this point in th eloading process
	 * @param h the height at this point
	 * @see ImageObserver
	 * @see Toolkit
	 */	        
    public boolean imageUpdate(Image img, int info, int x, int y, int w, int h) {
		// On a new frame, an image belonging to the state not being shown returns false, which
		// asks the image producer for no further updates for that image.
		if ((info & FRAMEBITS) > 0) {
		    if (img == img_sel && !selected) return false;
		    else if (img == img_unsel && selected) return false;
		    // The view can also veto updates for an image it does not display.
		    if (!view.isImageShown(img, this)) {
		        return false;
		    }
		}
    	return super.imageUpdate(img, info, x, y, w, h);
    }
    
	/**
	 * Get the selector's label.
	 *
	 * @return the button's label
	 * @see setLabel
	 */       
	public String getLabel() {
	    return label;
	}

	/**
	 * Set the seletor's label to the specified string.
     * <br>
     * This will repaint the Selector.
	 *
	 * @param label the button's label
	 * @see getLabel
	 */       
	public synchronized void setLabel(String label) {
		this.label = label;
		repaint();
	}

	/** 
	 * Get the image that is rendered when it is unselected.
	 *
	 * @return the image
	 * @see getSelectedImage
	 * @see getUnselectedImage
	 */
	public Image getUnselectedImage() {
		return img_unsel;
	}
	
	/** 
	 * Get the image that is rendered when it is selected.
	 *
	 * @return the image
	 * @see getUnselectedImage
	 */
	public Image getSelectedImage() {
		return img_sel;
	}

     /**
      * This is used by the embedded MouseListener interface 
      * to notify us that a mouse button was 'clicked', that is,
      * it was pressed and released over the same pixel.
      *
	  * @param evt the mouse event
	  * @see MouseEvent
	  * @see MouseListener
      * @see ActionEvent
	  * @see addMouseListener
	  */   
   
    public void mouseClicked(MouseEvent evt) {
	}
	
   	/**
     * This is used by the MouseListener interface 
     * to notify us that the mouse is now depressed.
	 *
	 * @param evt the mouse event
	 * @see MouseEvent
	 * @see MouseListener
	 * @see addMouseListener
	 */         	
    public void mousePressed(MouseEvent evt) {
	 	// A press inside the bounds selects the selector; a press while already selected changes
	 	// nothing.
	 	if (selected) return;
    	if (contains(evt.getPoint())) {
			selected = true;
			repaint();
		}
    }
	
	/**
	 * This is used by the MouseListener interface 
	 * to notify us that the mouse button is now released.  This
	 * isn't a 'click', since we get notiied about releases no matter
	 * where we pressed.  We send an ActionEvent when the button is
	 * released inside the selector while it is selected.
	 *
	 * @param evt the mouse event
	 * @see MouseEvent
	 * @see MouseListener
	 * @see ActionEvent
	 * @see addMouseListener
	 */ 
    public void mouseReleased(MouseEvent evt) {
		if (!selected) return;
		// The action only fires when the release happens inside the bounds while selected. The
		// command is the label, so selectors sharing a label cannot be told apart by listeners.
		if (contains(evt.getPoint())) {
   			// Selection is cleared before listeners run, so a listener sees the selector
   			// unselected.
   			selected = false;
            processActionEvent(new ActionEvent(this, 0, label));
            repaint();
    	}
   }
    
	/**
	 * This is used by the MouseListener interface
	 * to notify us that the mouse has entered.
	 * This method is currently unused.
	 *
	 * @param evt the mouse event
	 * @see MouseEvent
	 * @see MouseListener
	 * @see mouseExited
	 * @see addMouseListener
	 * @see mouseReleased
	 */ 
    public void mouseEntered(MouseEvent evt) {
    }

	/**
	 * This is used by the MouseListener interface
	 * to notify us that the mouse has exited.
	 *
	 * @param evt the mouse event
	 * @see MouseEvent
	 * @see MouseListener
	 * @see addMouseListener
	 * @see mouseEntered
	 */ 
    public void mouseExited(MouseEvent evt) {
		// Leaving the component cancels a press, so a later release fires no action.
		if (!selected) return;
		selected = false;
		repaint();
    }
    	
	/**
	 * Add an ActionListener to us.  If a button is pressed
	 * all action listeners are notified on its callback method
	 * <code>actionPerformed()</code>.
	 *
	 * @param al the action listener
	 * @see addActionListener
	 * @see removeActionListener
	 */ 
	public void addActionListener(ActionListener al) {
		// AWTEventMulticaster chains listeners, and each one added is notified once per add.
		actionListener = AWTEventMulticaster.add(actionListener, al);
	}
    
	/**
	 * Remove an action listener from us.  Attempts to
	 * remove listeners which are not already listeners
	 * has no effect.
	 *
	 * @param al the action listener
	 * @see addActionListener
	 * @see removeActionListener
	 */     
	public void removeActionListener(ActionListener al) {
		actionListener = AWTEventMulticaster.remove(actionListener, al);
	}
 
 	/**
	 * An internal method to process an ActionEvent fired from us.  We 
     * pass the event to all our ActionListeners in the case where the
     * when the selector is pressed.
	 *
	 * @param evt the action event
	 * @see ActionEvent
	 * @see addActionListener
	 * @see removeActionListener 
	 */ 
	protected void processActionEvent(ActionEvent evt) {
		// No action is sent when no listener is registered.
		if (actionListener != null) {
		    	actionListener.actionPerformed(evt);
		}
	}
		
	/**
     * An internal method to return the parameter string
     * of the superclass followed by the label of the 
     * button.
	 *
	 * @see getLabel
	 * @see setLabel
     */
	protected String paramString() {
		return (super.paramString() + ",label=" + label);
	}   
	
	/**
	 * get the button's minimum size.
	 *
	 * @return the button's minimum size.
	 */   
	public Dimension getMinimumSize() {
		return view.getMinimumSize(this);
	}   
    
	/**
	 * get the button's preferred size.
	 *
	 * @return the button's preferred size.
	 */    
	public Dimension getPreferredSize() {
		return view.getPreferredSize(this);
	}

	/**
	 * Paint the button.  The image rendered depends on its
	 * current state.  If we are 'clicked' then the selected
	 * images are used.  The button has both selected and 
	 * unselected images.
	 *
	 * @seealso getSelectedImage
	 * @see getUnselectedImage
	 */
	public void paint(Graphics gin) {
		view.paint(gin, this);
	}	
	    
}
