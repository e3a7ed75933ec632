/*
 * Supplies the default look for the wallet's widgets: each make method builds a new default view
 * object, and the two lookup methods turn numeric style ids into fixed fonts and colors. Most
 * views are handed the commerce context held in mmFactory when they are made, and that field is
 * null until setCommerceContext is called. The border decorator is built on first request and
 * reused after that.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Font;

import javax.commerce.base.FontStyle;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.UIFactory;
import javax.commerce.gui.CWBasePanelView;
import javax.commerce.gui.CWBorderButtonView;
import javax.commerce.gui.CWBorderDecorator;
import javax.commerce.gui.CWButtonView;
import javax.commerce.gui.CWChoiceView;
import javax.commerce.gui.CWLabelView;
import javax.commerce.gui.CWPanelView;
import javax.commerce.gui.CWScrollBarView;
import javax.commerce.gui.CWScrollPanelView;
import javax.commerce.gui.CWSelectorView;
import javax.commerce.gui.CWTextFieldView;

/**
 * The default UIFactory
 */
public class DefaultUIFactory 
  implements UIFactory
{
  /**
   * This is read only when a view is made, so calling setCommerceContext later does not reach
   * views that already exist.
   */
  CommerceContext mmFactory;
  CWBorderDecorator borderDecorator;

  public void setCommerceContext(CommerceContext mmFactory) {
    this.mmFactory = mmFactory;
  }

  /**
   * The label and scroll panel views are built without the context, unlike the other views here.
   */
  public CWLabelView makeLabelView() {
    return new DefaultLabelView();
  }

  public CWPanelView makePanelView() {
    return new DefaultPanelView(mmFactory);
  }

  public CWSelectorView makeSelectorView() {
    return new DefaultSelectorView(mmFactory);
  }

  public CWButtonView makeButtonView() {
    return new DefaultButtonView(mmFactory);
  }

  public CWTextFieldView makeTextFieldView() {
    return new DefaultTextFieldView(mmFactory);
  }

  public CWChoiceView makeChoiceView() {
    return new DefaultChoiceView(mmFactory);
  }

  public CWBasePanelView makeBasePanelView() {
    return new DefaultBasePanelView(mmFactory);
  }

  public CWBorderButtonView makeBorderButtonView() {
    return new DefaultBorderButtonView(mmFactory);
  }

  public CWScrollBarView makeScrollBarView() {
    return new DefaultScrollBarView(mmFactory);
  }

  public CWScrollPanelView makeScrollPanelView() {
    return new DefaultScrollPanelView();
  }

  /**
   * Lazily created, so the first caller and every later caller share one decorator instance.
   */
  public CWBorderDecorator getBorderDecorator() {
    if (borderDecorator == null) {
      borderDecorator = new DefaultBorderDecorator();
    }
    return borderDecorator;
  }

  /**
   * getFontStyle returns these stored instances directly, so two lookups with the same id return
   * the same object.
   */
  FontStyle defPlain    = new FontStyle(new Font("Dialog",    Font.PLAIN, 12),   Color.black  );
  FontStyle medPlain    = new FontStyle(new Font("Dialog",    Font.PLAIN, 11),   Color.black  );
  FontStyle smallPlain  = new FontStyle(new Font("Dialog",    Font.PLAIN, 10),   Color.black  );
  FontStyle largePlain  = new FontStyle(new Font("Dialog",    Font.PLAIN, 14),   Color.black  );
  FontStyle defHead     = new FontStyle(new Font("Dialog",    Font.BOLD,  12),   Color.black  );
  FontStyle smallHead   = new FontStyle(new Font("Dialog",    Font.BOLD,  10),   Color.black  );
  FontStyle largeHead   = new FontStyle(new Font("Dialog",    Font.BOLD,  14),   Color.black  );
  FontStyle defFixed    = new FontStyle(new Font("Courier",   Font.PLAIN, 12),   Color.black  );
  FontStyle smallFixed  = new FontStyle(new Font("Courier",   Font.PLAIN, 10),   Color.black  );
  FontStyle largeFixed  = new FontStyle(new Font("Courier",   Font.PLAIN, 14),   Color.black  );
  FontStyle verySmall   = new FontStyle(new Font("GilSans",   Font.PLAIN, 9 ),   Color.black  );
    
  /**
   * A grey ramp from lightest to darkest (220, 185, 160, 90 per channel), reached through color
   * ids 31 to 34.
   */
  Color light   = new Color(220, 220, 220);
  Color dark    = new Color(185, 185, 185);
  Color darker  = new Color(160, 160, 160);
  Color darkest = new Color(90,  90,  90 );
  Color clean   = new Color(255, 255, 255);
  Color banner1 = new Color(41,  66,  190);
  Color clean2  = new Color(255, 230, 216);
  Color select  = new Color(210, 210, 210);

  Color bannerCol1 = new Color(148, 165, 231);
  Color bannerCol2 = new Color(88, 140, 112);

  Color compSelected   = new Color(255, 189, 66);
  Color compDeselected = new Color(255, 229, 183);


  // Maps a font style id to its font style.
  public FontStyle getFontStyle(int fontId) {
    // Accepted ids are 10 through 20 and 22; 21 and every other value throw
    // IllegalArgumentException. Id 22 shares its style with 14, so getFontStyle(22) and
    // getFontStyle(14) both return the 12-point plain Dialog style defPlain.
    switch(fontId) {
    case 10:
      return largeHead;
    case 11:
      return defHead;
    case 12:
      return smallHead;
    case 13:
      return largePlain;
    case 14:
      return defPlain;
    case 15:
      return smallPlain;
    case 16:
      return largeFixed;
    case 17:
      return defFixed;
    case 18:
      return smallFixed;
    case 19:
      return medPlain;
    case 20:
      return verySmall;
    case 22:
      return defPlain;
    default:
      throw new IllegalArgumentException("illegal font style");
    }
  }


  // Maps a color style id to its color.
  public Color getColorStyle(int colorId) {
    // Accepted ids are 24 to 28, 30 to 34, 36, 37, 40 to 42, 50 and 51; gaps such as 29, 35 or 38
    // throw IllegalArgumentException. Several ids share a color: 24 and 25 both return clean, 26
    // and 27 both return clean2, and 30 and 40 both return Color.white.
    switch(colorId) {
    case 24:
      return clean;
    case 25:
      return clean;
    case 26:
      return clean2;
    case 27:
      return clean2;
    case 28:
      return select;
    case 30:
      return Color.white;
    case 31:
      return light;
    case 32:
      return dark;
    case 33:
      return darker;
    case 34:
      return darkest;

    case 36:
      return Color.blue;

    case 37:
      return Color.cyan;

    case 40:
      return Color.white;

    case 41:
      return compSelected;

    case 42:
      return compDeselected;

    case 50:
      return bannerCol1;

    case 51:
      return bannerCol2;

    default:
      throw new IllegalArgumentException("illegal color style");
    }
  }
}
