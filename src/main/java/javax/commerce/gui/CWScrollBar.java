/*
 * Scroll bar widget that implements Adjustable over an integer range and drives its own mouse
 * handling. Every value or range setter passes through setValues. That method clamps the numbers,
 * records old and new values and fires an AdjustmentEvent when the value differs from the last one
 * reported. Clicks on the arrows or page areas step by the line or page increment. Drags on the
 * bubble turn pixel movement into value changes scaled to the range. Hit tests, sizes and painting
 * go to a CWScrollBarView that the context's UI factory supplies; it is created again on
 * contextShift together with the shade colours.
 */
package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class CWScrollBar extends CWidget implements Adjustable, MouseListener, MouseMotionListener {

	/**
	 * Style selectors: DEFAULT_BAR gives the bar look in customizeByContext, and any other value
	 * gives the slider look.
	 */
	public static final int THIN_BAR	= 10;
	public static final int DEFAULT_BAR	= 20;
	
	/** value of scrollbar */
	public int value;
  
	/** maximum allowable value of scrollbar */
	public int maximum;
  
	/** minimum allowable value of scrollbar */
	public int minimum;
  
	/** size of visible part */
	public int visibleAmount;
  
	/** orientation of scrollbar (Adjustable.HORIZONTAL or Adjustable.VERTICAL) */
	public int orientation;
  
	/** block event: line up or down */
	public int lineIncrement = 20;
  
	/** block event: pg up or down */
	public int pageIncrement = 100;
  
	/**
	 * Passed to the view at construction; when true, each mouse click sets enableSmooth.
	 */
	boolean smooth;
	AdjustmentListener adjustmentListener;
  
	Color dark;
	Color light;
	Color veryLight;
	Color veryDark;
  
	/**
	 * oldDraggedPos keeps the target value of the last drag step; dragRemainder holds the
	 * fractional units that the int cast dropped, to add to the next drag event.
	 */
	int oldDraggedPos;
	double dragRemainder;
  
	Rectangle area;

	/**
	 * Value before and after the most recent setValues call.
	 */
	int smoothOld;
	int smoothNew;
	boolean enableSmooth;
  
	boolean dragged;
	boolean paintBubbleOnly;
  
	/**
	 * Last value for which an event was fired. It starts at 0, so a first clamped value of 0 fires
	 * no event.
	 */
	int oldValue;
	/**
	 * Last mouse position seen. mouseDragged measures each step from it, so press, click and drag
	 * handlers must all keep it current.
	 */
	Point eventPoint;
  
	CWScrollBarView view; 
  
  
	//---------------------------------------------------------------------------
	public CWScrollBar() {
		// Vertical, value 0, visible 20, range 0 to 100, DEFAULT_BAR style, not smooth, no
		// listener.
		this(VERTICAL, 0, 20, 0, 100, 20, false, null);
	}

	//---------------------------------------------------------------------------
	
	public CWScrollBar(int orientation, int value, int visibleAmmount, int minimum, int maximum) {
		// Uses the DEFAULT_BAR style with smooth scrolling turned on.
		this(orientation, value, visibleAmmount, minimum, maximum, 20, true, null);
	}
	
	//---------------------------------------------------------------------------
	public CWScrollBar(int orientation, int style, boolean smooth, AdjustmentListener l) {
		this(orientation, 0, 20, 0, 100, style, smooth, l);
	}
	/**
	 * Set by the full constructor before customizeByContext reads it. contextShift reuses it to
	 * pick the look again.
	 */
	private transient int style = 20;
	
	//---------------------------------------------------------------------------
	public CWScrollBar(int orientation, int value, int visibleAmmount, int minimum, int maximum, int style, boolean smooth, AdjustmentListener l) {
		
		this.orientation = orientation;
		
		// The range is clamped before the listener is registered, so l is not told about the
		// starting value.
		setValues(value, visibleAmmount, minimum, maximum);
		addMouseListener(this);
		addMouseMotionListener(this); 
		if ( l != null )
			addAdjustmentListener(l);
	
		this.smooth = smooth;
		this.enableSmooth = false;
		this.dragged = false;
		
		this.eventPoint = new Point();
		
		this.style = style;
		// Must come before setSmoothScrolling, because it is what creates the view.
		customizeByContext();
		view.setSmoothScrolling(smooth);
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void contextShift() {
		customizeByContext();
	}


	/**
	 * Gets a new view and four shade colours from the current UI factory, then sets the view's
	 * style, border width, arrow length and shades to match style.
	 */
	private void customizeByContext() {
		
		view = context.getUIFactory().makeScrollBarView();

		veryLight	= context.getUIFactory().getColorStyle(30);
		light		= context.getUIFactory().getColorStyle(31);
		dark		= context.getUIFactory().getColorStyle(32);
		veryDark	= context.getUIFactory().getColorStyle(33);
	
		if (this.style == DEFAULT_BAR) {
				
			view.setBarStyle();
			view.setBorderWidth(4);
			view.setArrowAreaLength(13);
			view.setShades(dark, veryLight,  dark, dark, dark);
		
		} 
		else { // THIN_BAR or any other style
			
			view.setSliderStyle();
			view.setBorderWidth(4);
			view.setArrowAreaLength(4);
			view.setShades(veryLight, dark,  dark, veryDark, Color.black);
		}
	}
	

	//---------------------------------------------------------------------------
	//	Interface Implementation
	//---------------------------------------------------------------------------
	public int getOrientation() {
		return orientation;
	}

	//---------------------------------------------------------------------------
	public synchronized void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	//---------------------------------------------------------------------------
	public int getValue() {
		return value;
	}

	//---------------------------------------------------------------------------
	public synchronized void setValue(int value) {
		
		// Setters go through setValues, so a new value, range or visible amount is always clamped
		// against the other three.
		setValues(value, visibleAmount, minimum, maximum);
	}
	
	//---------------------------------------------------------------------------
	public int getMinimum() {
	  return minimum;
	}

	//---------------------------------------------------------------------------
	public synchronized void setMinimum(int minimum) {
		setValues(value, visibleAmount, minimum, maximum);
	}
  
	//---------------------------------------------------------------------------
	public int getMaximum() {
		return maximum;
	}

	//---------------------------------------------------------------------------
	public synchronized void setMaximum(int maximum) {
		setValues(value, visibleAmount, minimum, maximum);
	}

	//---------------------------------------------------------------------------
	public int getVisibleAmount() {
		return visibleAmount;
	}
  
	//---------------------------------------------------------------------------
	public synchronized void setVisibleAmount(int visibleAmount) {
		setValues(value, visibleAmount, minimum, maximum);
	}

	//---------------------------------------------------------------------------
	public synchronized void setUnitIncrement(int l) {
		// Unit and block increments are other names for the line and page increments; any int is
		// accepted as is.
		setLineIncrement(l);
	}
  
	//---------------------------------------------------------------------------
	public void setLineIncrement(int l) {
		lineIncrement = l;
	}

	//---------------------------------------------------------------------------
	public int getUnitIncrement() {
		return getLineIncrement();
	}
  
	//---------------------------------------------------------------------------
	public int getLineIncrement() {
		return lineIncrement;
	}

	//---------------------------------------------------------------------------
	public synchronized void setBlockIncrement(int l) {
		setPageIncrement(l);
	}
	//---------------------------------------------------------------------------
	public void setPageIncrement(int l) {
		pageIncrement = l;
	}
  
	//---------------------------------------------------------------------------
	public int getBlockIncrement() {
		return getPageIncrement();
	}

	//---------------------------------------------------------------------------	
	public int getPageIncrement() {
		return pageIncrement;
	}
  
	//---------------------------------------------------------------------------
	public void setSpan(int mi,int ma,int visible) {  
		// The argument order differs from setValues: minimum, maximum, then visible amount.
		setValues(value, visible, mi, ma);    
	}
  
	//---------------------------------------------------------------------------
	synchronized void setValues(int value, int visibleAmount, int minimum, int maximum) {
	  	
	  	// save old value for smooth scroll
	  	smoothOld = this.value;
	  
		// Clamp order: range first, then visible amount into 1..range, then value into
		// minimum..maximum-visible. Example: (value 95, visible 20, 0, 100) gives value 80. With
		// minimum 0 and maximum 0, maximum becomes 1 and visible becomes 1.
		if (maximum <= minimum) {
			maximum = minimum + 1;
		}
		if (visibleAmount > (maximum - minimum)) {
			visibleAmount = maximum - minimum;
		}
		if (visibleAmount < 1) {
			visibleAmount = 1;
		}
    
		if (value < minimum) {
			value = minimum;
		}
		if( value > maximum-visibleAmount ) {
			value = maximum - visibleAmount;
		}
    
		this.visibleAmount = visibleAmount;
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = value;
    
		smoothNew = value;
		// Listeners hear only real changes; setting a value that clamps to the current one fires
		// nothing.
		if ( oldValue != value ) {
			oldValue = value;
			processAdjustmentEvent(new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, 605, this.value) );
		}

		// Repaints on every call, even when nothing changed.
		repaint();
	}

	//---------------------------------------------------------------------------	
	/////////////////////// Event Handlers //////////////////////////////////////
	//---------------------------------------------------------------------------	
	public void addAdjustmentListener(AdjustmentListener l) {

		// AWTEventMulticaster joins listeners and accepts a null current listener.
		adjustmentListener = AWTEventMulticaster.add(adjustmentListener, l);
	}
	//---------------------------------------------------------------------------
	public void removeAdjustmentListener(AdjustmentListener l) {

		adjustmentListener = AWTEventMulticaster.remove(adjustmentListener, l);
	}
	//---------------------------------------------------------------------------
	protected void processAdjustmentEvent(AdjustmentEvent e) {

		if (adjustmentListener != null) {
		  	adjustmentListener.adjustmentValueChanged(e);
		}
	}
   
	   
	//---------------------------------------------------------------------------
	public void mouseDragged(MouseEvent e)  {

		// Nothing moves unless mousePressed started a drag on the bubble.
		int chg=0;
		Point holdEventPoint = new Point(eventPoint);
		// The pixel extent of the bar frame that the view reports; it is the divisor for scaling
		// pixels to units.
		Dimension areaFrame = view.getBarFrameSize(this);
  		
		eventPoint.x = e.getX();
		eventPoint.y = e.getY();
    
		if (dragged) {
      
			if (orientation == VERTICAL) {
				
				// Pixel movement is scaled by range over bar height. Example: height 200, range
				// 0-100, a 10 px drag gives 5 units. The fraction the cast drops is carried to the
				// next drag event.
				double tmpDouble = (double)(eventPoint.y - holdEventPoint.y) * ((double)(maximum-minimum)/(double)areaFrame.height) + dragRemainder;
				chg = (int)tmpDouble;
				dragRemainder = tmpDouble - chg;
				// The delta becomes an absolute target, which setValue then clamps to the valid
				// range.
				chg = value + chg;
				setValue(chg);
			
			} else {
				
				// Horizontal scaling uses the range less the visible amount. Example: width 200,
				// range 0 to 100, visible 20, and a 10 px drag: 10*80/200 = 4 units.
				double tmpDouble = (double)(eventPoint.x - holdEventPoint.x) *(double)((double)(maximum-visibleAmount-minimum)/(double)areaFrame.width) + dragRemainder;
				chg = (int)tmpDouble;
				dragRemainder = tmpDouble - chg;
				chg = value + chg;
				setValue(chg);
			}
			repaint();
			oldDraggedPos = chg;
		}
	}

	//---------------------------------------------------------------------------
	public void mouseClicked(MouseEvent e) {

		int y;
    
		eventPoint.x = e.getX();
		eventPoint.y = e.getY();
    
		// Arrow areas are tested first. The page areas are tested only if neither arrow was hit.
		if(view.upArrowAreaContains(eventPoint.x, eventPoint.y)){
			setValue( value - lineIncrement );
			repaint();
		} else if( view.downArrowAreaContains(eventPoint.x, eventPoint.y) ) {
			setValue( value + lineIncrement );
			repaint();
		} else {
      
	  		// Page hit tests take the coordinate along the bar's axis: y when vertical, x when
	  		// horizontal.
	  		if (orientation == VERTICAL) {
				y = eventPoint.y;
			} else {
				y = eventPoint.x;
			}
      
      		if(view.isPageUp(y)) {
				setValue(value - pageIncrement);
				repaint();
			  	
			} else if( view.isPageDown(y) ) {
				setValue(value + pageIncrement);
				repaint();
			}
		}
    
		// Set after any click while smooth is on, even one that hit no area.
		if (smooth) {
			enableSmooth = true;
		}
	}
	
	public void mouseEntered(MouseEvent e) {}
	//----------------------------------------------------------------------------------------
	public void mouseMoved(MouseEvent e){}
	//----------------------------------------------------------------------------------------
	
	public void mousePressed(MouseEvent e) {
		eventPoint.x = e.getX();
		eventPoint.y = e.getY();
		// Only a press inside the bubble starts a drag. The remainder is reset so that fractions
		// left from an earlier drag do not carry over. The first drag step is measured from this
		// press point.
		if( view.bubbleAreaContains(eventPoint.x, eventPoint.y) ) {
			dragged = true;
			dragRemainder = 0;
		}
	}
	//----------------------------------------------------------------------------------------
	public void mouseReleased(MouseEvent e) { dragged = false; }
	
	//----------------------------------------------------------------------------------------
	public void mouseExited(MouseEvent e) {}
	//----------------------------------------------------------------------------------------
	public void paint(Graphics g) {
		// All drawing is done by the view, which reads this bar's public fields.
		view.paint(g, this);
	}
	//----------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------
	public Dimension getPreferredSize() { return view.getPreferredSize(this); }
	//----------------------------------------------------------------------------------------  
	public Dimension getMinimumSize() {	return view.getMinimumSize(this); }

	//----------------------------------------------------------------------------------------
	// Returns the insets supplied by the view.
    public Insets getInsets() { return view.getInsets(this); }
}
