package javax.commerce.gui;

import java.awt.AWTError;
import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * The CWScrollPanel is a container that automatically provides scroll bars
 * for the component that it holds. The scroll bar display policy, which
 * determines when the scroll bars appear, is set in the constructor.
 * A component is added to a CWScrollPanel by calling the method <i>addComponent</i>.
 * The scroll panel always lays out the component is contains in such a way that
 * excess space is not present on the right or the bottom of the scroll panel - or
 * that the component it contains is so much wider or higher than the scroll panel
 * that space should be present.
 * <br>
 * Each <i>CWScrollPanel</i> also has a horizontal and vertical adjustable, which
 * scroll the contained component around. These adjustables can be obtained with
 * the <i>getHAdjustable</i> and <i>getVAdjustable</i> methods. the two values
 * corresponding to these adjustables can be set with the <i>setScrollPosition</i>
 * and <i>getScrollPosition</i> methods.
 *
 * @see CWPanel
 * @see CWScrollBar
 */
public class CWScrollPanel extends CWPanel implements AdjustmentListener {
    
    /**
     * Constant which indicates that scrollbars should be placed as needed.
     */
    public static final int SCROLLBARS_AS_NEEDED = 0;
    /**
     * Constant which indicates that scrollbars should always be placed in the
     * scroll panel, even if no scrolling is possible.
     */
    public static final int SCROLLBARS_ALWAYS = 1;
    /**
     * Constant which indicates that scrollpanes should never be placed in the
     * scroll panel, even if scrolling is possible.
     */
    public static final int SCROLLBARS_NEVER = 2;
    
    private int scrollbarDisplayPolicy;
    private CWScrollBar vAdjustable;
    private CWScrollBar hAdjustable;
    private boolean smoothScroll;
    private boolean hBarNeeded;
    private boolean vBarNeeded;
    private int scrollStyle;
    private int ncomponents;
    private Component comp;
    private int oldValue;
    private int HSCROLL_SPEED = 10;
    private int VSCROLL_SPEED = 10;
    
    /**
     * Passed to the vertical and horizontal scroll bars in the default constructor,
     * and used as the width of the vertical and height of the horizontal scroll bar.
     */
    private static final int SCROLL_WIDTH = 20;

    private Rectangle area;
    
    /**
     * A new scroll panel displays scrollbars as needed.
     */
    public CWScrollPanel() {
        this(SCROLLBARS_AS_NEEDED, SCROLL_WIDTH, false);
    }
    
    /**
     * Creates a scrollpanel with the specified display policy for scrollbars.
     * <br>
     * This scroll panel has zero width gaps in the horizontal and vertical directions
     * between it and the highlight and shadow represented by the panel.
     * <br>
     * An <i>IllegalArgumentException</i> is thrown if the <i>scrollbarDisplayPolicy</i>
     * is not one of the three constants alloted by the scroll panel.
     * @param scrollbarDisplayPolicy the policy for scollbar display
     */
    public CWScrollPanel(int scrollbarDisplayPolicy, int scrollStyle, boolean smoothScroll) {
        this(scrollbarDisplayPolicy, scrollStyle, smoothScroll, 0, 0);
    }
    
    /**
     * Creates a scrollpanel with the specified display policy for scrollbars and
     * specified width for the gap between it and the highlight/shadow that the panel
     * casts.
     * <br>
     * An <i>IllegalArugmentException</i> is thrown if the <i>scrollbarDisplayPolicy</i>
     * is not one of the three constants alloted by the scroll panel.
     * @param scrollbarDisplayPolicy the policy for scrollbar display
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
     */
    public CWScrollPanel(int scrollbarDisplayPolicy, int scrollStyle, boolean smoothScroll, int hgap, int vgap) {
        super(hgap, vgap);
        switch (scrollbarDisplayPolicy) {
            case SCROLLBARS_AS_NEEDED :
            case SCROLLBARS_ALWAYS    :
            case SCROLLBARS_NEVER     :
                this.scrollbarDisplayPolicy = scrollbarDisplayPolicy; 
                this.smoothScroll = smoothScroll;
                this.scrollStyle = scrollStyle;
                vAdjustable = new CWScrollBar(CWScrollBar.VERTICAL, scrollStyle, false, this);
                hAdjustable = new CWScrollBar(CWScrollBar.HORIZONTAL, scrollStyle, false, this);
                comp = null; 
                ncomponents = 0;
                // Each scroll speed is capped at its bar's line increment, so a smooth step is
                // never larger than one line.
                if (VSCROLL_SPEED > vAdjustable.getLineIncrement()) VSCROLL_SPEED = vAdjustable.getLineIncrement();
                if (HSCROLL_SPEED > hAdjustable.getLineIncrement()) HSCROLL_SPEED = hAdjustable.getLineIncrement();
                view = context.getUIFactory().makeScrollPanelView();
                return;
            default:
                throw new IllegalArgumentException("illegal scrollbar display policy");
        }
    }

    /**
     * context is changing
     */
     
    public void contextShift() {
    	super.contextShift();
    	view = context.getUIFactory().makeScrollPanelView();
    }
       
    /**
     * Adds a component to the scroll panel. Only one component is held by a
     * scroll panel at a time; adding a component replaces the existing one.
     * <br>
     * A <i>NullPointerException</i> is thrown if the <i>comp</i> argument is null.
     * @param comp the component to add to the scroll panel
     */
    public void addComponent(Component comp) {
        // The previous child is removed first, so at most one child is ever held. Passing null
        // fails in add after the old child is already gone.
        if (this.comp != null)
            remove(this.comp);
        ncomponents = 1;    
	    this.comp = comp;
	    add(comp);
	    layout();
	    validateAll();            
    }
    
    /**
     * Gets the display policy for scrollbars in this scroll panel.
     * @return the scrollbar display policy
     */
    public int getScrollbarDisplayPolicy() {
        return scrollbarDisplayPolicy;
    }
    
    /**
     * Gets the viewport in which the scroll panel displays its components.
     * The viewport size is the size of the scroll panel minus its insets.
     * @return the viewport bounds
     */
    public Rectangle getViewport() {
        // The bounds are moved to the panel's own coordinate space, since x and y become the
        // insets rather than the panel's position.
        Insets insets = getInsets();
        Rectangle r = getBounds();
        r.x = insets.left;
        r.y = insets.top;
        r.width = r.width - insets.right - insets.left;
        r.height = r.height - insets.top - insets.bottom;
        return r;
    }
    
    /**
     * Gets the height of the horizontal scrollbar (the one in the bottom 
     * margin of the scroll panel).
     * @return the horizontal scrollbar height
     */
    public int getHScrollbarHeight() {
        if (scrollbarDisplayPolicy != SCROLLBARS_NEVER)
            return CWScrollPanel.SCROLL_WIDTH;
        return 0;
    }

    /**
     * Gets the width of the vertical scrollbar (the one in the right 
     * margin of the scroll panel).
     * @return the vertical scrollbar width
     */
    public int getVScrollbarWidth() {
        if (scrollbarDisplayPolicy != SCROLLBARS_NEVER)
            return CWScrollPanel.SCROLL_WIDTH;
        return 0;
    }

    /**
     * Returns the <i>Adjustable</i> that handles vertical scrolling.
     * @return The vertical Adjustable that used to handle scrolling
     */
    public Adjustable getVAdjustable() {
        return vAdjustable;
    }

    /**
     * Returns the <i>Adjustable</i> that handles horizontal scrolling.
     * @return The horizontal Adjustable that used to handle scrolling
     */
    public Adjustable getHAdjustable() {
        return hAdjustable;
    }
    
    /**
     * This method sets the current scroll position by setting the values of the
     * horizontal and vertical adjustables.
     * <br>
     * A <i>NullPointerException</i> is thrown if no component has been added.
     * @param x the horizontal scroll position
     * @param y the vertical scroll position
     */
    public synchronized void setScrollPosition(int x, int y) {
        // The check relies on ncomponents, which only addComponent sets, so both scroll position
        // methods throw until a child has been added.
        if (ncomponents <= 0) {
            throw new NullPointerException("child is null");
        }
        hAdjustable.setValue(x);
        vAdjustable.setValue(y);
    }

    /**
     * This method sets the current scroll position by setting the values of the
     * horizontal and vertical adjustables.
     * @param point the scroll position
     */
     public void setScrollPosition(Point point) {
        setScrollPosition(point.x, point.y);
    }

    /**
     * This method gets the current scroll position.
     * @return the position
     * @see #setScrollPosition(int, int)
     * @see #setScrollPosition(Point)
     */
     public Point getScrollPosition() {
        if (ncomponents <= 0) {
            throw new NullPointerException("child is null");
        }
        return new Point(hAdjustable.getValue(), vAdjustable.getValue());
    }
    
    /**
     * We don't want the user to set the layout since this will interfere with the scrollbars
     * @param mgr the layout manager
     */
    public final void setLayout(LayoutManager mgr) {
        // Throws an error rather than an exception for any manager, including null.
        throw new java.awt.AWTError("CWScrollPanel controls layout");
    }
    
    /**
     * When a scrollbar moves this is the callback method that is invoked.
     * @param e the event passed from the scrollbar
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Only the one adjustable that fired moves the child; the other axis keeps its current
        // coordinate. The child is placed at the negated value, so a value of 30 puts its top or
        // left edge 30 pixels above or left of the viewport origin.
        Adjustable adj = (Adjustable)e.getAdjustable();
        int val = e.getValue();
        switch (adj.getOrientation()) {
        case Adjustable.VERTICAL:
            // Only vertical scrolling can be smooth; horizontal changes always jump straight to
            // the new value.
            if (smoothScroll) {
                smoothSetVLocation(comp, comp.getLocation().x, oldValue, val);            
            } else {
                setCanInvalidate(false);
                comp.setLocation(comp.getLocation().x, -val);
                comp.validate();
            }
            break;
        case Adjustable.HORIZONTAL:
            setCanInvalidate(false);
            comp.setLocation(-val, comp.getLocation().y);
            comp.validate();
            break;
        default:
            break;
        }
        // oldValue is shared by both orientations, so a horizontal change also becomes the start
        // point of the next smooth vertical scroll.
        oldValue = val;
        justNotify = true;
        repaint();    
    }   
    
    void smoothSetVLocation(Component comp, int x, int oldPos, int newPos) {
        int speed;
        int diff;
        int pos = oldPos;
        // The sign of the step follows the scroll direction, so each step moves pos toward newPos.
        speed = oldPos < newPos ? VSCROLL_SPEED : -VSCROLL_SPEED;
        // Number of whole steps between the two positions, for example 0 to 45 at speed 10 gives 4
        // steps at 0, 10, 20 and 30. The final placement below then lands exactly on 45, whatever
        // the remainder. Speed is never zero unless a bar's line increment is zero or less.
        diff = Math.abs(oldPos - newPos)/VSCROLL_SPEED;
        for (int i = 0; i < diff; i++) {
            setCanInvalidate(false);
            comp.setLocation(x, -pos);
            comp.validate();
            repaint();
            pos += speed;
        }
        setCanInvalidate(false);
        comp.setLocation(x, -newPos);
        comp.validate();
        repaint();
    }
    
    
    /**
     * Lays out the contained component and the scroll bars.
     * @see #layout
     */
    public void doLayout() {
    	layout();
    }  
     
        
    Dimension sz;
    
    
	/**
	 * Calculate the size and validity information, including whether it needs
	 * scroll bars and setting the state variables of the scroll bars, and return it.
	 * 
	 * @return the current size
	 */
    Dimension calcChildSetBars() {
		Dimension sz = comp.getPreferredSize();
		Dimension me = getSize();
		// Extra padding below the child
		sz.height += 10;

		int sWidth = getVScrollbarWidth();
		int sHeight = getHScrollbarHeight();
		Insets in = getInsets();
		boolean vBarFits;
		boolean hBarFits;
		int hViewWidth;
		int vViewHeight;

		// The bar only counts as fitting when the insets on that axis add up to at least the bar's
		// thickness; otherwise its thickness comes out of the view size below.
		if (in.left + in.right < sWidth) {
			vBarFits = false;
		} else {
			vBarFits = true;
		}
		if (in.top + in.bottom < sHeight) {
			hBarFits = false;
		} else {
			hBarFits = true;
		}		
		hViewWidth = me.width - (in.left + in.right) - (vBarFits ? 0 : sWidth);
		vViewHeight = me.height - (in.top + in.bottom) - (hBarFits ? 0 : sHeight);
		// A bar is needed only when the child, padded by 10 pixels in height, is strictly larger
		// than the view on that axis.
		hBarNeeded = sz.width > hViewWidth;
		vBarNeeded = sz.height > vViewHeight;
		// A child smaller than the view is stretched to fill it, plus the bar thickness when the
		// other bar is not needed. For example, a view width of 300 with no vertical bar and bar
		// width 20 gives 320.
		if (sz.width < hViewWidth) {
			sz.width = hViewWidth + (vBarNeeded ? 0 : sWidth);
		}
		if (sz.height < vViewHeight) {
			sz.height = vViewHeight + (hBarNeeded ? 0 : sHeight);
		}
		
		//	add/remove bars
		if (barShown(hBarNeeded)) {
		    add(hAdjustable);
		} else {
			remove(hAdjustable);
	    }
	    if (barShown(vBarNeeded)) {
			add(vAdjustable);
	    } else {
			remove(vAdjustable);
		}	
		return sz;
    }

    /**
     * A bar shows when the policy is always, or when it is as needed and the bar is needed.
     */
    private boolean barShown(boolean needed) {
		return (needed && scrollbarDisplayPolicy == SCROLLBARS_AS_NEEDED) || scrollbarDisplayPolicy == SCROLLBARS_ALWAYS;
    }

	public void layout() {
    	if (ncomponents > 0) {

			Point p = comp.getLocation();
			Rectangle me;
			int sWidth = getVScrollbarWidth();
			int x, y;
			Dimension cs = calcChildSetBars();
			if (cs.width > (me = getViewport()).width) {
				// The scroll offset is clamped so the child's far edge never leaves a gap. For
				// example, a 500 wide child in a 300 wide view with an offset of 250 is pulled
				// back to 200.
				x = Math.min(-p.x, cs.width - me.width);
			} else {
				x = -p.x;
			}
			if (cs.height > me.height) {
				y = Math.min(-p.y, cs.height - me.height);
			} else {
				y = -p.y;
			}
			setCanInvalidate(false);
			// The vertical bar width is taken off the child's width, so the width stored in cs is
			// larger than what the child actually gets.
			comp.reshape(-x, -y, cs.width - sWidth, cs.height);
			comp.validate();

			me = getViewport();
			// The adjustables span the full child size, with the viewport size as the visible
			// amount.
			hAdjustable.setSpan(0, cs.width, me.width);
	        vAdjustable.setSpan(0, cs.height, me.height);
		    // The vertical bar sits against the viewport's right edge and the horizontal bar
		    // against its bottom edge.
		    boolean vShown = barShown(vBarNeeded);
		    if (barShown(hBarNeeded)) {
		        int hy = me.y + me.height - getHScrollbarHeight();
		        setCanInvalidate(false);
		        hAdjustable.reshape(me.x, hy, me.width - (vShown ? getVScrollbarWidth() : 0), getHScrollbarHeight());
		        hAdjustable.validate();
		    }
		    if (vShown) {
		        int vx = me.x + me.width - getVScrollbarWidth();
                setCanInvalidate(false);
				vAdjustable.reshape(vx , me.y, getVScrollbarWidth(), me.height);
				vAdjustable.validate();
			}                
	    }
    }

    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        // The panel's own minimum and preferred sizes then become whatever bounds it was last
        // given.
        sz = new Dimension(width, height);
        layout();
    }

    public Dimension minimumSize() {
        // Before the first reshape, both sizes report -1 by -1.
        if (sz != null) return sz;
        else return new Dimension(-1, -1);
    }

    public Dimension preferredSize() {
        if (sz != null) return sz;
        else return new Dimension(-1, -1);
    }   
    
    CWScrollPanelView view;
    boolean justNotify = false;
    
}
