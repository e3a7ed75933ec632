/*
 * Draws bevelled separators, sections, blocks and frames from a five-colour list. Indices 0 and 1
 * colour the outer and inner top or left edges, 2 fills the interior, and 3 and 4 colour the inner
 * and outer bottom or right edges. A null list falls back to the shared
 * CWBorderDecorator.STANDARDCOLORS, which is only read. The frame methods build a border from four
 * separators or sections placed along the rectangle's edges.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Graphics;

import javax.commerce.gui.CWBorderDecorator;

public class DefaultBorderDecorator implements CWBorderDecorator {

    /**
     * Draws a vertical bar two lines thick on each side. With bo true the left edge runs the full
     * height and the right edge is shortened; with bo false the reverse.
     */
    public void drawVSeperator (Graphics g,
			     int x,
			     int y,
			     int w,
			     int h,
			     boolean bo,
			     Color cList[]) {
	// Below 4 pixels there is no room for two edge lines on each side, so nothing is drawn.
	if ((w < 4) || (h < 4)) {
	    return;
	}

	// Decrement to get a "final" width/height
	h--;
	// After decrementing, x + w and y + h name the last pixel column and row. Example: w = 10
	// becomes 9, so the right edge sits at x + 9.
	w--;
		    
	
	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}
	
	
	
	// draw the left edge of the seperator
	if (bo) {
	    g.setColor (cList[0]);
	    g.drawLine(x, y, x, y + h);
	    g.setColor (cList[1]);
	    g.drawLine (x+1, y+1, x+1, y + h - 1);

	} else {
	    // bo == the inverse
	    g.setColor (cList[0]);
	    // The edge is trimmed by the bar width at each end. This makes the angled corner where it
	    // meets a horizontal separator. Example: w = 4 becomes 3 and h = 20 becomes 19, so the
	    // line runs from y + 3 to y + 16.
	    g.drawLine(x, y+w, x, y + h - w);
	    g.setColor (cList[1]);
	    g.drawLine (x+1, y+w-1, x+1, y + h-w + 1);
	    
	}
	//fill the interior of the seperator
	if (w > 3) {
	    // Example: an original width of 6 gives w = 5. The fill covers columns x + 2 and x + 3,
	    // leaving x + 4 and x + 5 for the right edges. A width of 4 leaves no fill column.
	    g.setColor(cList[2]);
	    g.fillRect(x + 2, y + 2, (w - 3), h - 1);
	}



	if (bo) {
	    g.setColor (cList[4]);
	    // Uses the same trimming as the bo false left edge, so with bo true it is the right edge
	    // that meets the corners at an angle.
	    g.drawLine(x + w, y+w, x + w, y + h-w);
	    g.setColor (cList[3]);
	    g.drawLine(x + w - 1, y + w - 1, x + w - 1, y + h - w + 1);
	} else {

	    g.setColor (cList[4]);
	    g.drawLine(x + w, y, x + w, y + h);
	    g.setColor (cList[3]);
	    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
	}

    }

    /**
     * Horizontal counterpart of drawVSeperator. With bo true the top edge is full length and the
     * bottom edge is trimmed by the bar height; with bo false the top is trimmed.
     */
    public void drawHSeperator(Graphics g,
			       int x,
			       int y,
			       int w,
			       int h,
			       boolean bo,
			       Color cList[]) {
	if ((w < 4) || (h < 4)) {
	    return;
	}

	h--;
	w--;

	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}
 
	if (bo) {
	    g.setColor(cList[0]);
	    g.drawLine(x, y, x + w, y);
	    g.setColor(cList[1]);
	    g.drawLine(x + 1, y + 1, x + w - 1, y + 1);

	} else {
	    //the inverse
	    g.setColor(cList[0]);
	    g.drawLine(x + h, y, x + w - h, y);
	    g.setColor(cList[1]);
	    g.drawLine(x + h - 1, y + 1, x + w - h + 1, y + 1);
	}

	if (h > 3) {	
	    g.setColor(cList[2]);
	    // Example: an original height of 6 gives h = 5, so the fill covers rows y + 2 and y + 3
	    // above the two bottom edge rows.
	    g.fillRect(x + 2, y + 2 , w - 1, h - 3);
	}

	if (bo) {
	    g.setColor(cList[4]);
	    g.drawLine(x + h, y + h, x + w - h, y + h);
	    g.setColor(cList[3]);
	    g.drawLine(x + h - 1, y + h - 1 , x + w - h + 1, y + h - 1);
	} else {
	    g.setColor(cList[4]);
	    g.drawLine(x, y + h, x + w, y + h);
	    g.setColor(cList[3]);
	    g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
	}
    }

    /**
     * Unlike the separators, this has no minimum-size check. With bo true it draws only the top
     * edge pair plus fill; with bo false only the bottom pair plus fill.
     */
    public void drawHSection(Graphics g,
			     int x,
			     int y,
			     int w,
			     int h,
			     boolean bo,
			     Color cList[])
    {
	
	// Decrement to get a "final" width/height
	h--;
	w--;

	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}
 
	if (bo) {
	    g.setColor(cList[0]);
	    g.drawLine(x, y, x + w, y);
	    g.setColor(cList[1]);
	    g.drawLine(x + 1, y + 1, x + w - 1, y + 1);


	    g.setColor(cList[2]);
	    g.fillRect(x + 2, y + 2, (w - 3), h - 1);

	} else {
	    g.setColor(cList[4]);
	    g.drawLine(x, y+h, x + w, y + h);
	    g.setColor(cList[3]);
	    g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);

	    g.setColor(cList[2]);
	    // With no top edges drawn, the fill starts at y instead of y + 2.
	    g.fillRect(x + 2, y, (w - 3), h - 1);

	}



    }
    

    /**
     * Vertical counterpart of drawHSection. With bo true it draws only the left edge pair plus
     * fill; with bo false only the right pair, with the fill starting at x.
     */
    public void drawVSection(Graphics g,
			     int x,
			     int y,
			     int w,
			     int h,
			     boolean bo,
			     Color cList[])
    {
	// Decrement to get a "final" width/height
	h--;
	w--;

	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}
 
	if (bo) {
	    g.setColor (cList[0]);
	    g.drawLine(x, y, x, y + h);
	    g.setColor (cList[1]);
	    g.drawLine (x+1, y+1, x+1, y + h - 1);

	    g.setColor(cList[2]);
	    g.fillRect(x + 2, y + 2, (w - 1), h - 1);

	} else {
	    g.setColor (cList[4]);
	    g.drawLine(x + w, y, x + w, y + h);
	    g.setColor (cList[3]);
	    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);

	    g.setColor(cList[2]);
	    g.fillRect(x , y + 2, (w - 1), h - 1);

	}
    }

    /**
     * Draws a bevelled box: colours 0 and 1 on the top and left, 3 and 4 on the bottom and right,
     * and 2 inside.
     */
    public void drawBlock(Graphics g,
			  int x,
			  int y,
			  int w,
			  int h,
			  Color cList[])
    {
	if ((w < 4) || (h < 4)) {
	    return;
	}

	// Decrement to get a "final" width/height
	h--;
	w--;

	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}

	g.setColor(cList[0]);
	g.drawLine (x,y, x, y + h);
	g.drawLine (x, y, x + w, y);
	
	g.setColor(cList[1]);
	g.drawLine (x+1, y+1, x+1, y + h - 1);
	g.drawLine (x+1, y+1, x + w - 1, y + 1);

	
	g.setColor(cList[4]);
	g.drawLine (x + w, y, x + w, y + h);
	g.drawLine (x, y + h, x + w, y + h);

	g.setColor(cList[3]);
	g.drawLine (x + w - 1, y + 1, x + w - 1, y + h - 1);
	g.drawLine (x + 1, y + h - 1, x + w - 1, y + h - 1);
	
	if ((h > 3) && (w > 3)) {
	    g.setColor(cList[2]);
	    // Example: 10 by 8 becomes w = 9 and h = 7, giving a fill 6 wide and 4 high starting at x
	    // + 2, y + 2.
	    g.fillRect(x + 2, y + 2, w - 3, h - 3);
	}
    }

    public void drawBlock(Graphics g,
			  int x,
			  int y,
			  int w,
			  int h,
			  boolean bo,
			  Color cList[])
    {
	if ((w < 4) || (h < 4)) {
	    return;
	}

	// Decrement to get a "final" width/height
	h--;
	w--;

	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}

	int outerTL = 0;
	int innerTL = 1;
	int outerBR = 4;
	int innerBR = 3;

	// When bo is false the edge colour indices swap (top-left takes 3 and 4, bottom-right takes 1
	// and 0), inverting the bevel while the fill keeps index 2.
	if (!bo) {
	    outerTL = 3;
	    innerTL = 4;
	    
	    outerBR = 1;
	    innerBR = 0;
	}

	g.setColor(cList[outerTL]);
	g.drawLine (x,y, x, y + h);
	g.drawLine (x, y, x + w, y);
	
	g.setColor(cList[innerTL]);
	g.drawLine (x+1, y+1, x+1, y + h - 1);
	g.drawLine (x+1, y+1, x + w - 1, y + 1);

	
	g.setColor(cList[outerBR]);
	g.drawLine (x + w, y, x + w, y + h);
	g.drawLine (x, y + h, x + w, y + h);

	g.setColor(cList[innerBR]);
	g.drawLine (x + w - 1, y + 1, x + w - 1, y + h - 1);
	g.drawLine (x + 1, y + h - 1, x + w - 1, y + h - 1);
   	
	if ((h > 3) && (w > 3)) {
	    g.setColor(cList[2]);
	    g.fillRect(x + 2, y + 2, w - 3, h - 3);
	}

    }

    /**
     * Builds a frame of thickness l from four separators: top and left with bo true, right and
     * bottom with bo false, so the trimmed inner edges meet at the corners. Each separator checks
     * its own size, so if l is below 4 nothing is drawn.
     */
    public void drawFrame(Graphics g,
			  int x,
			  int y,
			  int w,
			  int h,
			  int l,
			  Color cList[])
    {
	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}
 
	// top seperator
	drawHSeperator(g, x, y, w, l, true, cList);
	// left seperator
	drawVSeperator(g, x, y, l, h, true, cList);
	// right seperator
	drawVSeperator(g, x + w - l, y, l, h, false, cList);
	// bottom seperator
	drawHSeperator(g, x, y + h - l, w, l, false, cList);
    }

    /**
     * Frames the rectangle with four sections, each with its edges on one side only. With bo false
     * the same sections are drawn from a reversed colour list.
     */
    public void drawFrame(Graphics g,
			  int x,
			  int y,
			  int w,
			  int h,
			  int l,
			  boolean bo,
			  Color cList[])
    {
	if (cList == null) {
	    cList = CWBorderDecorator.STANDARDCOLORS;
	}

	
	if (bo) {
	    // top
	    drawHSection(g, x, y, w, l,
			 true, cList);
	    // left
	    drawVSection(g, x, y, l, h,
			 true, cList);
	    // right
	    drawVSection(g, x + w - l, y, l, h,
			 false, cList);
	    // bottom
	    drawHSection(g, x, y + h - l, w, l,
			 false, cList);
	} else {
	    // the reverse of the above
	    Color cNew[] = new Color[5];
	    // Copies into a new array with indices 0 and 4, and 1 and 3, swapped and 2 unchanged,
	    // leaving the caller's list untouched. The list needs at least five entries.
	    for (int i = 0; i < 5; i++) {
		cNew[4 - i] = cList[i];
	    }
	    
	    //top
	    drawHSection(g, x, y, w, l,
			 true, cNew);
	    // left
	    drawVSection(g, x, y, l, h,
			 true, cNew);
	    // right
	    drawVSection(g, x + w - l, y, l, h,
			 false, cNew);
	    // bottom
	    drawHSection(g, x, y + h - l, w, l,
			 false, cNew);	    
	}
			  
    }

}
