package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.Graphics;

//---------------------------------------------------------------------------
/**
 * A CWLabel acts like a Label that draws a piece of text.<p>
 */
public class CWLabel extends CWidget {
  
	/* Constants */
	/** Constant specifying that the text is left-aligned */
	public static final int LEFT		= 0;
	/** Constant specifying that the text is centered */
	public static final int CENTER		= 1;
	/** Constant specifying that the text is right-aligned */
	public static final int RIGHT		= 2;
  
	/* Fields */
	/** The text drawn by the label, current visible version */
	protected String text;

	/** Indicates if the text draw should be attempt a single line draw (false) or multi-line draw (true) */
	private boolean	multiline = false;

	/** The alignment of the text for drawing */
	protected int alignment = LEFT;
	
	/**
	 * Drawing and sizing are handed to this view, which comes from the context's UI factory and is
	 * replaced by contextShift.
	 */
	private CWLabelView view;
	
	/** This member caches the information that is used to perform text drawing. It is created 
	    on first request and kept in sync with the text and alignment */
	private TextDrawMetrics	metrics;
	
	//-------------------------------------------------------------------------
	/** Constructs an empty label. */
	public CWLabel() {
		this("",LEFT);
	}

	//-------------------------------------------------------------------------
	/**
	 * Constructs a label initialized with a piece of text, that is left-justified.
	 *
	 * @param text The text drawn by the label
	 */
	public CWLabel(String text) {
		this(text,LEFT);
	}

	//-------------------------------------------------------------------------
	/**
	 * Constructs a label initialized with a piece of text and the given alignment.
	 *
	 * @param text The text drawn by the label
	 * @param align The alignment of the text (LEFT, RIGHT, or CENTER)
	 */
	public CWLabel(String text, int align) {
		this.text = text;
		// Any value other than LEFT, CENTER or RIGHT throws IllegalArgumentException here, so a
		// label is never built with an unknown alignment.
		setAlignment(align);
		view = context.getUIFactory().makeLabelView();
	}
	
	
	//-------------------------------------------------------------------------
	public void contextShift() {
		// Rebuilds the view from the current context's factory so painting and sizing follow the
		// new context; the cached metrics are kept.
		view = context.getUIFactory().makeLabelView();	
	}


	//-------------------------------------------------------------------------
	/**
	 * Returns the <code>TextDrawMetrics</code> object associated the <code>CWLabel</code>.
	 *
	 * @return the <code>TextDrawMetrics</code> object associated the <code>CWLabel</code>.
	 */
	public TextDrawMetrics getTextDrawMetrics() 
	{
		// Built lazily from the current text and alignment; after that, setText and setAlignment
		// update this object in place rather than discarding it.
		if ( metrics == null )
			metrics = new TextDrawMetrics(text, -1, 2, 0, alignment);
		return metrics;
	}
  
	//-------------------------------------------------------------------------
	/**
	 * Returns the alignment of this label.
	 *
	 * @return The alignment of this label.
	 */
	public int getAlignment() {
		return alignment;
	}

	//-------------------------------------------------------------------------
	/**
	 * Sets the alignment.
	 *
	 * @param align The alignment of the text (LEFT, RIGHT, or CENTER).
	 */
	public synchronized void setAlignment(int align) {
		switch (align) {
			case LEFT:
			case CENTER:
			case RIGHT:
				alignment = align;
				// If no metrics exist yet there is nothing to update; getTextDrawMetrics will read
				// the new alignment when it builds them.
				if ( metrics != null )
					metrics.setAlignment(align);
			break;
			default:
				throw new IllegalArgumentException("improper alignment: "+align);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * Gets the text of this label.
	 *
	 * @return The text associated with this label, or null if the label has
	 *         no text.
	 */
	public String getText() {
		return text;
	}

	//-------------------------------------------------------------------------
	/**
	 * Sets the parameters of the label
	 *
	 * @param text The text of the label
	 * @param align The alignment of the text (LEFT, RIGHT, or CENTER)
	 */
	public void setParms(String text, int align) {
		// Text is set before alignment, so an invalid align throws after the text has already
		// changed.
		setText(text);
		setAlignment(align);
		
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Sets the text for this label to the specified text.
	 *
	 * @param text The text that this label displays.
	 */
	public synchronized void setText(String text) {
		// Does nothing when the new text is the same reference or equal by value; a null current
		// text counts as different from any non-null new text.
		if (text != this.text && (this.text == null || !this.text.equals(text))) {
			this.text = text;
			if ( metrics != null )
				metrics.setText(text); // reset because text changed
		}
	}

	//-------------------------------------------------------------------------
	protected String paramString() {

		String param = ",align=";

		// setAlignment admits only the three constants; any other value stored directly adds
		// nothing after "align=".
		switch (alignment) {
			case LEFT: 
				 param += "left"; 
				 break;
			case CENTER: 
				 param += "center"; 
				 break;
			case RIGHT: 
				 param += "right"; 
				 break;
		}
		return super.paramString() + param + ",text=" + text;
	}
  
	//-------------------------------------------------------------------------
	public Dimension getMinimumSize() {	return view.getMinimumSize(this); }
	public Dimension getPreferredSize() { return view.getPreferredSize(this); }  


	//-------------------------------------------------------------------------
	public void paint(Graphics g) {
		view.paint(g, this);
	}


	//-------------------------------------------------------------------------
	public void setMultiline(boolean b)
	{
		// Only stored here; nothing in this class passes it to the metrics.
		multiline = b;
	}


	//-------------------------------------------------------------------------
	public boolean getMultiline()
	{
		return multiline;
	}



}
