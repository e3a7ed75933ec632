/*
 * Paints a selector as a gray 3D box, raised when unselected and sunken when selected, then its
 * selected or unselected image at (0,1) and its label. The label is drawn twice, a black copy and
 * then a white or pale yellow copy one pixel right and down, giving it a shadow. Every selector
 * reports the same fixed 90x24 minimum and preferred size.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWSelector;
import javax.commerce.gui.CWSelectorView;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

public class DefaultSelectorView implements CWSelectorView {
  CommerceContext media;
  /**
   * This one object is returned from both size methods to every caller, and the label position is
   * computed from its height rather than the widget's.
   */
  static Dimension imgsize=new Dimension(90,24);

  final static Font buttonFont = new Font("GilSans", Font.BOLD, 11);

  public DefaultSelectorView(CommerceContext media){}

  /**
   * Shows the image only while the selector is selected; the image argument is not read.
   */
  public boolean isImageShown(Image i, CWSelector s){
    if(s.isSelected())return true;
    return false;
  }

  public void paint(Graphics g,CWidget s){
    boolean isSelected=((CWSelector) s).isSelected();
    if(isSelected){
      g.setColor(Color.gray);
      g.fill3DRect(0,0,s.getSize().width,s.getSize().height,false);
    } else{
      g.setColor(Color.gray);
      g.fill3DRect(0,0,s.getSize().width,s.getSize().height,true);
    }

    Image im = (isSelected ? ((CWSelector)s).getSelectedImage() : ((CWSelector)s).getUnselectedImage());
    if (im != null)
    g.drawImage(im,0,1,s);

    // Any exception while setting the font, measuring or drawing the label is printed to
    // System.out, leaving the background and image already drawn.
    try{
      g.setFont(buttonFont);
      g.setColor(Color.black);
      String text = ((CWSelector)s).getLabel();
      Dimension textSize = TextDrawMetrics.measureString(g.getFontMetrics(), text);
      // Places the black copy with its bottom 5 pixels above the fixed 24-pixel height: a text
      // height of 13 gives y 6 at x 1, and the coloured copy below lands at y 7, x 2.
      TextDrawMetrics.drawSingleLine( g,
                                      g.getFontMetrics(),
                                      text,
                                      new Rectangle(1, imgsize.height - 5 - textSize.height, imgsize.width, textSize.height),
                                      0,0,0);
                                      if(!isSelected)
      g.setColor(Color.white);
      else
      g.setColor(new Color(252, 240, 129));
      TextDrawMetrics.drawSingleLine( g,
                                      g.getFontMetrics(),
                                      text,
                                      new Rectangle(2, imgsize.height - 4 - textSize.height, imgsize.width, textSize.height),
                                      0,0,0);
    } catch(Exception ex){
       System.out.println("Cannot draw text : " + ex);
       ex.printStackTrace(System.out);
    }
  }


  public Dimension getMinimumSize(CWidget w){
    return imgsize;
  }

  public Dimension getPreferredSize(CWidget w){
    return imgsize;
  }

  public Insets getInsets(CWidget w){
    return  new Insets(0,0,0,0);
  }
}
