/*
 * Geometry and drawing contract for CWScrollBar. It has setters for style, border, arrow length
 * and shades; hit tests for the arrows, bubble and page areas; and the frame size that drag
 * movement is scaled by.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;

public interface CWScrollBarView extends CWView {

	void setSliderStyle();
	void setBarStyle();

	void setBorderWidth(int borderW);
	void setArrowAreaLength(int length);
	void setSliderThickness(int thickness);
	void setSmoothScrolling(boolean smooth);
	void setShades(Color border, Color bubble, Color arrow, Color inLight, Color inDark);
		
	boolean upArrowAreaContains(int x, int y);
	boolean downArrowAreaContains(int x, int y);
	boolean bubbleAreaContains(int x, int y);
		
	/**
	 * These take a single coordinate along the bar's axis, not an x,y pair.
	 */
	boolean isPageUp(int y);
	boolean isPageDown(int y);
	Dimension getBarFrameSize(CWScrollBar  scrollBar);

}
