package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

//--------------------------------------------------------------------------
/**
 * A panel widget with a border and an indentation type, drawn by a
 * context-supplied view.
 */
public class CWPanel extends CWidget {

	/**
	 * FLAT and NONE share the value 0; negative means indented and positive means raised.
	 */
	public static final int INDENTED = -1;
	public static final int FLAT	= 0;
	public static final int NONE	= 0;
	public static final int RAISED	= 1;
  
	/** indicates whether indented (negative) or raised (positive) */
	public int indentation;
  
	/** top, left, bottom, right border */
	public Insets border; 
  
	/**
	 * Created in the field initializer, so the view exists before any constructor body runs;
	 * contextShift replaces it.
	 */
	private transient CWPanelView view = context.getUIFactory().makePanelView();


	public CWPanel() {
		this(0,0);
	}

	//----------------------------------------------------------------------
	public CWPanel(int borderWidth, int ind) {
		// One width is used on all four sides; setBorder allows a different value per side.
		border = new Insets(borderWidth, borderWidth, borderWidth, borderWidth);
		indentation = ind;
	}

	//----------------------------------------------------------------------
	public CWPanel(Dimension dim) {
		this(dim,0,0);
	}

	//----------------------------------------------------------------------
	public CWPanel(Dimension dim, int borderWidth, int ind) {
		border = new Insets(borderWidth, borderWidth, borderWidth, borderWidth);
		indentation = ind;
		setSize(dim);
	}

	//----------------------------------------------------------------------
	/** Recreates the view from the current context's UI factory */
	public void contextShift() {
		view = context.getUIFactory().makePanelView();
	}
	

	//----------------------------------------------------------------------
	/** sets the background color of this panel and of its view */
	public void setBackground(Color c) { 
		super.setBackground(c); 
		// The component's own background is set first, then the view is told, so both agree on the
		// color.
		view.setBackground(this, c);
	}


	//----------------------------------------------------------------------
	/** 
	 * Returns the border information 
	 * 
	 * @return Insets for this object
	 */
	public Insets getBorder() { return border; }
  
	//----------------------------------------------------------------------
	/** Sets the border insets in pixels */
	public void setBorder(int top, int left, int bottom, int right) {
		this.border = new Insets(top, left, bottom, right);
		// getInsets is answered by the view, not by this field directly; invalidate lets layout
		// pick up any change the view derives from it.
		invalidate();
		repaint();
	}
  
	//----------------------------------------------------------------------
	/** returns what type of indentation this panel has. */
	public int getIndentation() { return indentation; }
  
	//----------------------------------------------------------------------
	/** sets the indentation type for this panel. */
	public void setIndent(int ind) {
		// Unlike setBorder, this neither invalidates nor repaints; the new value shows on the next
		// paint.
		indentation = ind;
	}

	//--------------------------------------------------------------------------
	// Returns the insets supplied by the view.
    public Insets getInsets() {
		return view.getInsets(this);
    }


	//----------------------------------------------------------------------
	public void paint(Graphics g) {
		view.paint(g, this);
    	// The view draws the panel first, then super.paint draws on top of it.
    	super.paint(g);
	}


	//----------------------------------------------------------------------
	private Dimension forceSize;
	
	/**
	 * A forced size overrides both minimum and preferred size; passing null restores the computed
	 * sizes.
	 */
	public void setMinimumSize(Dimension size) { forceSize = size; }
	public Dimension getMinimumSize(){ return (forceSize != null) ? forceSize : super.getMinimumSize(); }
	public Dimension getPreferredSize() { return (forceSize != null) ? forceSize : super.getPreferredSize(); }

}
