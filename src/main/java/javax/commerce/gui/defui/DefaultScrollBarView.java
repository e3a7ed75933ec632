/*
 * Draws a vertical scroll bar in AWT and maps clicks onto its parts. paint computes a layout from
 * the bar's bounds and its minimum, maximum, visibleAmount and value, then draws the track, the
 * two arrow images and the bubble. The arrow rectangles, bubble rectangle and bubble position are
 * stored in fields that the hit-test methods (upArrowAreaContains, isPageUp and the rest) read, so
 * hit tests reflect the last paint. The arrow images and posFromEdge are built only on the first
 * vertical paint, so later style, border or arrow-length changes do not reach them. paint lays out
 * and draws only when orientation is 1.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWScrollBar;
import javax.commerce.gui.CWScrollBarView;
import javax.commerce.gui.CWidget;

public class DefaultScrollBarView implements CWScrollBarView {
  /**
   * Length in pixels of each arrow area along the bar; read when the arrow images are first built.
   */
  int arrowHeight = 13;
  /**
   * With this default of 4, the constructor makes sliderWidth 9 and drawBorder draws 3 nested
   * rectangles.
   */
  int borderWidth = 0+4;
  int sliderWidth = 8;
  Image upArrow, downArrow;
  /**
   * Stays 0 until the first vertical paint, so getBarFrameSize and getBubblePos called before then
   * use the whole length.
   */
  int posFromEdge; //where bubble starts

  Color dark, light, veryLight, veryDark;
  /**
   * smoothOld and smoothNew are the scroll values between which paint animates the bubble when
   * enableSmooth is set.
   */
  int oldDraggedPos, smoothOld, smoothNew;
  boolean smooth, enableSmooth, barStyle, transparent;
  /**
   * area is the bar's bounds moved to origin 0,0 and refreshed on each paint; the other three are
   * kept objects updated in place.
   */
  Rectangle area, upArrowRect, downArrowRect, bubbleArea;
  /**
   * Pixel offset from the bar's top edge and length of the bubble from the last paint, read by
   * isPageUp and isPageDown.
   */
  int bubblePos, bubbleWidth;
  CommerceContext cc;

  public DefaultScrollBarView(CommerceContext cc) {
    this.cc = cc;
    upArrowRect = new Rectangle();
    downArrowRect = new Rectangle();
    bubbleArea = new Rectangle();
    light = Color.white;
    dark = Color.lightGray;
    veryLight = Color.white;
    veryDark = Color.darkGray;
    smooth = false;
    enableSmooth = false;
    transparent = false;
    barStyle = true;
    // Replaces the initial 8: borderWidth 4 gives 4 * 2 + 1 = 9; a later setBorderWidth call does
    // not recompute it.
    sliderWidth = borderWidth * 2 + 1;
  }
  public void setSliderStyle() { barStyle = false; }
  public void setBarStyle() { barStyle = true; }
  public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
  public void setArrowAreaLength(int arrowHeight) { this.arrowHeight = arrowHeight; }
  public void setSliderThickness(int sliderWidth) { this.sliderWidth = sliderWidth; }
  public void setSmoothScrolling(boolean smooth) { this.smooth = smooth; }
  public void setShades(Color veryLight, Color light, Color dark, Color veryDark, Color line) {
    this.veryLight = veryLight;
    this.veryDark = veryDark;
    this.light = light;
    this.dark = dark;
  }

  public boolean upArrowAreaContains(int x, int y) { return upArrowRect.contains(x,y); }
  public boolean bubbleAreaContains(int x, int y) { return bubbleArea.contains(x,y); }
  public boolean downArrowAreaContains(int x, int y) { return downArrowRect.contains(x,y); }
  /**
   * True when pos lies above the bubble, measured in the same top-relative pixels as bubblePos.
   */
  public boolean isPageUp(int pos) {
    if(pos >= bubblePos)
        return false;
    return true;
  }
  /**
   * True only past the bubble's far end, bubblePos + bubbleWidth; a pos on the bubble gives false
   * here and in isPageUp.
   */
  public boolean isPageDown(int pos) {
    if(pos <= bubblePos + bubbleWidth)
        return false;
    return true;
  }

  // orientation 1 is vertical
  public Dimension getBarFrameSize(CWScrollBar b) {
    Dimension d = b.getSize();
    if (b.orientation == 1) {
      d.width -= 2 * borderWidth;
      d.height -= 2 * posFromEdge;
    }
    else {
      d.width -= 2 * posFromEdge;
      d.height -= 2 * borderWidth;
    }
    return d;
  }

  public void paint(Graphics g, CWidget w) {
    CWScrollBar b = (CWScrollBar)w;

    area = b.getBounds();
    area.x = area.y = 0;
    // The image widths come from the bar width at this first paint, so a later resize keeps the
    // old image size.
    if (upArrow == null && b.orientation == 1) {
      // In bar style the bubble range starts past the border, the arrow and a 2-pixel gap: 13 + 4
      // + 2 = 19 with the defaults.
      posFromEdge = barStyle ? (arrowHeight + borderWidth + 2) : (arrowHeight + 2);
      upArrowRect.width = area.width - 2 * borderWidth;
      upArrowRect.height = arrowHeight;
      downArrowRect.width = area.width - 2 * borderWidth;
      downArrowRect.height = arrowHeight;
      upArrow = b.createImage(upArrowRect.width, arrowHeight);
      downArrow = b.createImage(downArrowRect.width, arrowHeight);
      drawVerticalArrowArea();
    }
    if (b.orientation == 1) {
      bubbleWidth = getBubbleWidth(b);
      upArrowRect.x = area.x + borderWidth;
      upArrowRect.y = barStyle ? (area.y + borderWidth) : area.y;
      downArrowRect.x = area.x + borderWidth;
      downArrowRect.y = barStyle ? (area.y + area.height - arrowHeight - borderWidth) : (area.y + area.height - arrowHeight);

      // Track and arrows are drawn before the bubble, so the bubble is painted over them.
      drawVerticalBarArea(b, area,g);
      bubblePos = getBubblePos(b, b.value);
      bubbleArea.y = area.y + bubblePos;
      bubbleArea.height = bubbleWidth;
      // Bubble heights below 5 become 4, keeping a hit area when visibleAmount is tiny;
      // bubbleWidth, used by isPageDown, keeps its value.
      if(bubbleArea.height <5) bubbleArea.height = 4;
      if (barStyle) {
        bubbleArea.width = area.width - 2 * borderWidth;
        bubbleArea.x = area.x + borderWidth;
      }
      else {
        bubbleArea.width = sliderWidth;
        bubbleArea.x = (area.width - sliderWidth)/2;
      }
      // Animates only for a jump of at least one lineIncrement: the bubble moves one pixel per
      // step, repainting the previous spot dark and the new spot light, then waiting 5 ms, so a
      // 60-pixel move holds the calling thread about 300 ms.
      if(enableSmooth && Math.abs(smoothOld - smoothNew) >= b.lineIncrement) {
        int s = getBubblePos(b, smoothOld);
        int e = getBubblePos(b, smoothNew);
        int i = s < e ? 1 : -1;

        bubblePos = s;
        while(bubblePos != e) {
          drawVerticalBubbleArea(g, dark, area.x + borderWidth, area.y + bubblePos + -i, bubbleArea.width, bubbleArea.height);
          drawVerticalBubbleArea(g, light, area.x + borderWidth, area.y + bubblePos, bubbleArea.width, bubbleArea.height);
          slow(5);
          bubblePos += i;
        }
      }else
         drawVerticalBubbleArea(g, light, bubbleArea.x, bubbleArea.y, bubbleArea.width, bubbleArea.height);
      // Clearing the flag makes the next paint draw the bubble directly unless smoothing is
      // requested again.
      enableSmooth = false;
    }
  }
  /**
   * Maps a value linearly onto the track between the arrow areas: height 200, posFromEdge 19,
   * minimum 0, maximum 100 and value 50 give len 162 and a result of 81 + 19 = 100. Reads area, so
   * needs a prior paint.
   */
  int getBubblePos(CWScrollBar b, int value) {
    int len;

    if(b.orientation == 1)
      len = area.height - 2 * posFromEdge;
    else
      len = area.width - 2 * posFromEdge;

    float fba = (float)(value - b.minimum)/ (b.maximum - b.minimum) * len;
    return (int)(fba) + posFromEdge;
  }
  /**
   * Scales visibleAmount by the same track length: 10 of a 0 to 100 range on a 162-pixel track
   * gives 16.
   */
  int getBubbleWidth(CWScrollBar b) {
    if(b.orientation == 1)
      return (int)((float)b.visibleAmount/(b.maximum-b.minimum) * (area.height - 2 * posFromEdge));
    return (int)((float)b.visibleAmount/(b.maximum-b.minimum) * (area.width - 2 * posFromEdge));
  }

  void drawVerticalBubbleArea(Graphics g,  Color c, int x, int y, int width, int height) {
    g.setColor(c);
    g.fillRect(x, y, width, height);
  }
  /**
   * Bar style fills the whole bar dark inside a light border; slider style draws a dark groove
   * borderWidth wide near the centre with a dark and a light line in it, so width 20 and border 4
   * give a groove at x 7 to 10 and lines at x 9 and 10.
   */
  void drawVerticalBarArea( CWScrollBar b, Rectangle area, Graphics g) {
    if (this.barStyle) {
      g.setColor(dark);
      g.fillRect(area.x, area.y, area.width, area.height);
      drawBorder(g, area, borderWidth);

      g.setColor(dark);
      g.fillRect(area.x, area.y, area.width, area.height);

      drawBorder(g, area, borderWidth);
    }
    else {
      int  x = area.x + area.width/2 - borderWidth + 1, x1;

      g.setColor(dark);
      g.fillRect(x, area.y, borderWidth, area.height);
      x1 = x + borderWidth / 2;
      g.setColor(veryDark);
      g.drawLine(x1, area.y, x1, area.y + area.height - 1);
      g.setColor(veryLight);
      g.drawLine(x1 + 1, area.y, x1 + 1, area.y + area.height - 1);
    }

    g.drawImage(upArrow, upArrowRect.x, upArrowRect.y, b);
    g.drawImage(downArrow, downArrowRect.x, downArrowRect.y, b);
  }
  /**
   * Draws borderWidth - 1 nested rectangles, each one pixel further in; a borderWidth of 1 or less
   * draws nothing.
   */
  void drawBorder(Graphics g, Rectangle area, int borderWidth) {
    g.setColor(light);
    for (int i=0; i< borderWidth - 1; i++)
      g.drawRect(area.x + i, area.y + i, area.width - 2 * i, area.height - 2 * i);
  }

  // busy-waits for the given number of milliseconds
  void slow(long delay) {
    long start = System.currentTimeMillis();
    while(System.currentTimeMillis() - start < delay);
  }

  /**
   * Needs upArrow, downArrow and the arrow rectangle widths set first, as paint does. In bar style
   * each image is a light triangle on dark, apex at top centre for up and bottom centre for down;
   * in slider style it is a plain light block.
   */
  void drawVerticalArrowArea() {
    Graphics gr = upArrow.getGraphics();
    if (barStyle) {
      Polygon p = new Polygon();
      p.addPoint(upArrowRect.width/2, 0);
      p.addPoint(upArrowRect.width - 1, arrowHeight -1);
      p.addPoint(0, arrowHeight -1);

      gr.setColor(dark);
      gr.fillRect(0, 0, upArrowRect.width, upArrowRect.height);

      gr.setColor(light);
      gr.fillPolygon(p);
    }
    else {
      gr.setColor(light);
      gr.fillRect(0, 0, upArrowRect.width, upArrowRect.height);
    }
    gr.dispose();

    gr = downArrow.getGraphics();
    if (barStyle) {
      Polygon p = new Polygon();
      p.addPoint(0, 0);
      p.addPoint(downArrowRect.width - 1, 0);
      p.addPoint(downArrowRect.width/2, arrowHeight -1);
      
      gr.setColor(dark);
      gr.fillRect(0, 0, downArrowRect.width, downArrowRect.height);

      gr.setColor(light);
      gr.fillPolygon(p);
    }
    else {
      gr.setColor(light);
      gr.fillRect(0, 0, downArrowRect.width, downArrowRect.height);
    }
    gr.dispose();
  }
  public Dimension getPreferredSize(CWidget w) {
    return getMinimumSize(w);
  }
  /**
   * Fixed sizes of 20x100 for a vertical bar and 100x20 otherwise; getPreferredSize returns the
   * same.
   */
  public Dimension getMinimumSize(CWidget w) {
    CWScrollBar b = (CWScrollBar)w;
    if (b.orientation == 1)
      return new Dimension(20, 100);
    else
      return new Dimension(100, 20);
  }
  public Insets getInsets(CWidget w) {
    return  new Insets(0, 0, 0, 0);
  }
}
