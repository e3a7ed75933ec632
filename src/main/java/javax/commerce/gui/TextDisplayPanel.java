/*
 * Draws a message with an optional icon at its left and sizes itself from both. setText measures
 * the wrapped text through a TextDrawMetrics and fixes the preferred size that getPreferredSize
 * returns. customImageUpdate records the icon's size as it loads and repaints. paint draws the
 * text twice for a shadowed look.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

//
// This is the panel that we use to display a newsletter-like display of text.
//


public class TextDisplayPanel
  extends CWPanel
{
  String message;
  Image icon=null;
  /**
   * Icon size; zero when there is no icon.
   */
  int iw=0,ih=0;
  Font df = new Font("Helvitica",Font.BOLD,14);
  FontMetrics fm;
  int font_a,font_h;
  Dimension pref;
  TextDrawMetrics metrics;

  /**
   * Size limits from the constructor; an icon larger than either is dropped.
   */
  int askw,askh;
  
  public TextDisplayPanel(String initialText,
			  Image initialIcon,
			  int max_width,
			  int max_height)
  {
    super(4,1);
    askw = max_width;
    askh = max_height;
    setFont(df);
    fm = getFontMetrics(df);
    font_a = fm.getAscent();
    font_h = font_a+fm.getDescent();
    icon = initialIcon;
    setText(initialText);
  }

  public void setText(String txt) {
    message = txt;
    // Cleared so getTextDrawMetrics builds metrics for the new message.
    metrics = null;
    int txtw = fm.stringWidth(txt);
    if (icon!=null) {
      iw = icon.getWidth(null);
      ih = icon.getHeight(null);
      if ((iw>askw) || (ih>askh)) {
	icon = null;
	iw = 0;
	ih = 0;
      }
      else if ((iw<=0) || (ih<=0)) {
	iw = icon.getWidth(this);
	ih = icon.getHeight(this);
      }
    }

    // Text wraps to askw-iw-15, e.g. 285 for askw 400 and a 100-pixel icon.
    int w = askw-iw-15;
    int h=0;
    int pw;
    pw= iw+15+txtw+8;
    // A single line wider than the wrap width sets width 400: txtw 600, no icon gives 623 > 385.
    if (pw>w)
      pw = 400;
    try {
      getTextDrawMetrics();
      h = metrics.measureDraw(fm,w);
    } catch(Exception ex) {
      dbg(ex);
    }
    // if the images height is greater than that, then use it
    if (ih>h) h=ih+18;
   
    // Text taller than 400 caps the panel at 640x480.
    if (h>400) {
      pw = 640;
      h = 480;
    }

    pref = new Dimension(pw,h);
    setSize(pref);
  }

  public TextDrawMetrics getTextDrawMetrics() {
    if (metrics==null)
      metrics = new TextDrawMetrics(message);

    return metrics;
  }

  public boolean customImageUpdate(Image img,
				   int flag, int x, int y, int w, int h)
  {
    // Returning false stops further updates for a failed image.
    if ((flag&(ABORT|ERROR))>0) {
      System.out.println("Problem updating image: "+flag);
      return false;
    }
    
    boolean repaint = false;
    if ((flag&WIDTH)>0 && (iw!=w)) {
      repaint = true;
      iw = w;
    }
    if ((flag&HEIGHT)>0 && (ih!=h)) {
      repaint = true;
      ih = h;
    }
    if (repaint && iw>0 && ih>0) {
      repaint();
    }
    return true;
  }

  public void paint(Graphics g) {
    Dimension s = getSize();
    int w = s.width;
    int h = s.height;
    if (icon != null) {
      g.drawImage(icon, 5, (h-ih)/2, this);
    }
    int x = 10+iw;
    try {
      setFont(df);
      g.setColor(Color.black);
      metrics.drawCentered(g, new Rectangle(x,5+font_a,w-5-x,h-10));
      // a second, slightly shifted pass in white gives the text a shadowed look
      g.setColor(Color.white);
      metrics.drawCentered(g, new Rectangle(x-1,3+font_a,w-5-x,h-10));
    } catch (Exception ex) {
      dbg(ex);
    }
  }

  public Dimension getPreferredSize() {
    if (pref!=null) {
      return pref;
    }
    return super.getPreferredSize();
  }
}
