package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.PrintWriter;

/**
 * The ProgressiveDisclosureWidget is made up of two panels -- one is the "short" panel,
 * the other is the "long" panel -- and a labeled titlebar which toggles between them.  In
 * other words, it is the panel portion of a progressive disclosure system, with
 * programmatic control of whether the "short" or "long" panel is being viewed.
 * 
 */
public class ProgressiveDisclosureWidget
  extends CWPanel
  implements ProgressiveDisclosure, MouseListener, MouseMotionListener
{
  private static void println(String s) {
    PrintWriter pw = new PrintWriter(System.out);
    pw.println(s);
    pw.flush();
  }

  /**
   * Indexes into imagenames and images; the IMG_ constants must stay 0..3 and match the slots
   * filled in the static block.
   */
  private static final String[] imagenames;
  private static final int IMG_TILETTLBAR = 0;
  private static final int IMG_TITLEEND = 1;
  private static final int IMG_RIGHTARROW = 2;
  private static final int IMG_DOWNARROW = 3;

  private static final int x_padding = 2;

  static {
    imagenames = new String[4];
    imagenames[IMG_TILETTLBAR] = "graphics/tilettlbar.gif";
    imagenames[IMG_TITLEEND] = "graphics/titleend.gif";
    imagenames[IMG_RIGHTARROW] = "graphics/rightarrow.gif";
    imagenames[IMG_DOWNARROW] = "graphics/downarrow.gif";
  }

  static final public String DISCLOSED = "Panel_Disclosed";
  static final public String ENCLOSED = "Panel_Enclosed";

  /** the titlebar images, shared by all instances and loaded once **/
  private static Image[] images;

  /**
   * Fallback sizes used until imageSized reports real ones; titleEndSz starts as the same object
   * as tileSz, but imageSized assigns new Dimensions, so the two diverge once sizes arrive.
   */
  private static Dimension tileSz = new Dimension(19,19);
  private static Dimension titleEndSz = tileSz;
  private static Dimension btSz = new Dimension(11,11);

  private boolean disclosed = false;
  private String title;
  private CWPanel shortPanel;
  private CWPanel longPanel;

  /** the bounds of the titleBar area we'll paint **/
  private Rectangle titlebarBounds;
  private int titleWidth;

  /** default width offeset **/
  private int woffset = 5;

  private ActionListener actionListener;

  private Font defaultFont = new Font("GilSans",Font.BOLD,10);
  private Font labelFont = new Font("GilSans",Font.BOLD,12);
  private Font buttonFont = new Font("GilSans",Font.BOLD,14);
  private Color color3 = new Color(222,151,106);
  private Color color1 = Color.darkGray;
  private Color color2 = new Color(255,231,167);


  public ProgressiveDisclosureWidget() {
    this(null,null,null);
  }

  public ProgressiveDisclosureWidget(String title,
				     CWPanel shortPanel,
				     CWPanel longPanel) {
    this.title = title;
    this.shortPanel = shortPanel;
    this.longPanel = longPanel;
    setLayout(null);
    initialize();
  }

  // not caring about the loading of the images of this class
  public void imageLoadError(ImageLoaderEvent _ile) { }
  public void imageSizeLoaded(ImageLoaderEvent _ile) { }
  public void imageLoaded(ImageLoaderEvent _ile) { }
  public void allImageSizesLoaded(ImageLoaderEvent _ile) { }

  public void allImagesLoaded(ImageLoaderEvent ile) { }

      /** These reset the class variables which hold certain information
       * about this panel or window.
       **/
  protected void imageSized(Image img, int w, int h) {
    // These sizes are static, so one report changes the geometry of every instance; only the down
    // arrow's size is kept, and the right arrow is drawn at the same offsets.
    Dimension size = new Dimension(w,h);
    if (img==images[IMG_TILETTLBAR]) {
      // then this is the tileable titlebar
      tileSz = size;
    } else if (img==images[IMG_TITLEEND]) {
      // this is the titlebar 'end', which comes after the tileable part
      titleEndSz = size;
    } else if (img==images[IMG_DOWNARROW]) {
      // this is the 'arrow' button that goes on the titlebar
      btSz = size;
    }
  }

  public void initialize() {
    // Images load once per class, on the first instance, and later instances share the array.
    if (images==null) {
      try {
	images = new Image[imagenames.length];
	for(int i=0; i<imagenames.length; i++) {
	  images[i] = context.getImage(null,imagenames[i]);
	  // so as to start loading the images independant of any updates
	  prepareImage(images[i],this);
	}
      } catch (Exception ex) {
	dbg(ex);
      }
    }
    // Replaces the null layout set in the constructor; the short panel goes in first because
    // disclosed starts false.
    setLayout(new BorderLayout());
    // default...
    if (shortPanel!=null)
      add(shortPanel, BorderLayout.CENTER);
    addMouseListener(this);
    addMouseMotionListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public String getTitle() { return title; }
  public void setTitle(String title) {
    this.title = title;
    titleWidth = 0;
  }
    
  public boolean getDisclosed() { return disclosed; }
  public void setDisclosed(boolean disclosed) {
    // Returns when nothing changes, so no panel is re-added and no event is fired.
    if (disclosed==this.disclosed)
      return;
    this.disclosed = disclosed;
    // Only one of the two panels is ever a child at a time; the outgoing one is hidden and removed
    // before the other is added and shown.
    if (disclosed) {
      shortPanel.setVisible(false);
      remove(shortPanel);
      add(longPanel);
      longPanel.setVisible(true);
    } else {
      longPanel.setVisible(false);
      remove(longPanel);
      add(shortPanel);
      shortPanel.setVisible(true);
      // automatically tell the owner to refresh themselves as we become minimized
      if (actionListener!=null)
	actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,DISCLOSED));
    }
  }

  public void setShortPanel(CWPanel p) {
    shortPanel = p;
  }

  public void setLongPanel(CWPanel p) {
    longPanel = p;
  }

  public void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener,al);
  }

  public void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener,al);
  }

  public void actionPerformed(ActionEvent ae) {
  }
	
  public void setControlWidth(int w) {
    // The titlebar spans the given width and is one tile high; titlebarBounds stays null until
    // this is called.
    titlebarBounds = new Rectangle(0,0,w,0+tileSz.height);
  }

  public int getMinHeight() {
  	return shortPanel.getSize().height;
  }
  
  /**
   * Return the minimum required width of this widget, only the titlebar
   * and title's width.
   */
  public int getTitleWidth() {
  	// A cached width wins; setTitle resets it to 0 so the next call remeasures. A title 60 pixels
  	// wide in defaultFont gives 64.
  	if (titleWidth>0) return titleWidth;
  	FontMetrics fm = getFontMetrics(defaultFont);
  	return fm.stringWidth(title)+4;
  }

  /**
   * Returns the maximum of the preferred sizes of the short and long
   * panels.
   */
  public int getMaxPanelWidth() {
  	return
  		Math.max(shortPanel.getPreferredSize().width,
  	         longPanel.getPreferredSize().width);
  }
  
  /**
   * Return the minimum required width of whole widget, including
   * the titleplate.
   */
  public int getControlWidth() {
  	// With the default sizes, a title width of 64 gives 64 + 11 + 19 = 94.
  	if (titleWidth<=0) titleWidth = getTitleWidth();
  	return titleWidth+btSz.width+titleEndSz.width;
  }

  public void paint(Graphics g) {
    super.paint(g);
    Rectangle clipBounds = g.getClipBounds();
    Dimension size = getSize();
    Color tempC = g.getColor();
    // The titlebar is redrawn only when the clip touches it.
    if (clipBounds.intersects(titlebarBounds)) {
      try {
        // Tiles stop where the end cap starts. For width 200 and a 19-pixel end, 181 remain,
        // covered by nine full tiles and a 10-pixel slice of a tenth.
        int tileareaw = titlebarBounds.width-titleEndSz.width;
        int btstart;
        
        // draw in the tile-background
        int i;
        for(i=0;i<tileareaw; i+=tileSz.width) {
	  int imgw;
          // draw the image
	  if (i+tileSz.width>tileareaw) {
	    imgw = tileareaw-i; // then clip the image at this locality...
	  } else
	    imgw = tileSz.width;
          g.drawImage(images[IMG_TILETTLBAR],i,0,
	              i+imgw,tileSz.height,
	              0,0,imgw,tileSz.height,this);
        }
	// draw in the 'tail' of the bar
        g.drawImage(images[IMG_TITLEEND],tileareaw,0,this);

        // The arrow sits just left of the end cap and is centred vertically: bar height 19 and
        // arrow 11 put its top at 4.
        btstart = tileareaw-btSz.width;
        g.drawImage(disclosed?images[IMG_DOWNARROW]:images[IMG_RIGHTARROW],
                    btstart,(titlebarBounds.height-btSz.height)/2,this);

        // now, draw in the title, where it meets space with the arrow
        g.setFont(defaultFont);
        g.setColor(Color.black);
        // The title runs from x=2 up to the arrow, less 4 pixels of margin.
        int txt_width = tileareaw-btSz.width-4;
        FontMetrics fm = getFontMetrics(defaultFont);
	Rectangle r = new Rectangle(2,0,txt_width,titlebarBounds.height);
	TextDrawMetrics.drawSingleLine(g, fm, title, r, 0, 0, 1);
       
      } catch (Exception ex) {
        // Drawing errors are printed and swallowed so the top line below is still drawn.
        println(ex.toString());
      }
    }
    g.setColor(color1);
    // Continues the top edge from the titlebar's right end to the widget's right edge.
    g.drawLine( titlebarBounds.width, 0, size.width, 0);
  }

  public Dimension getMinimumSize() {
    if (titleWidth<=0) titleWidth = getTitleWidth();
    Dimension ret = new Dimension();
    if (disclosed) {
      // Width is at least the title plate plus woffset on each side; height never drops below one
      // tile.
      ret.width = Math.max(longPanel.getSize().width, titleWidth+btSz.width+titleEndSz.width+2*woffset);
      ret.height = Math.max(longPanel.getSize().height, tileSz.height);
    } else {
      ret.width = Math.max(shortPanel.getSize().width, titleWidth+btSz.width+titleEndSz.width+2*woffset);
      ret.height = Math.max(shortPanel.getSize().height, tileSz.height);
    }
    return ret;
  }

  /**
   * Only the showing panel's preferred size is reported; the titlebar adds nothing.
   */
  public Dimension getPreferredSize() {
    if (disclosed)
      return longPanel.getPreferredSize();
    else
      return shortPanel.getPreferredSize();
  }

  private transient boolean inTitle = false;
  public void mouseDragged(MouseEvent evnt) {
    // we don't care...
  }
  public void mouseMoved(MouseEvent evnt) {
    Point pt = evnt.getPoint();
    // inTitle records crossings so the cursor changes only on entering or leaving the titlebar,
    // not on every move.
    if (titlebarBounds.contains(pt)) {
      if (!inTitle) {
        inTitle=true;
        if (getCursor().getType() != Cursor.HAND_CURSOR)
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
    } else {
      if (inTitle) {
        inTitle=false;
        if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }

  public void mouseClicked(MouseEvent evnt) {
    // as we use 'down' for triggering the change...
  }
  /**
   * Disclosure fires on press, not on click.
   */
  public void mousePressed(MouseEvent evnt) {
    Point pt = evnt.getPoint();
    if (titlebarBounds.contains(pt)) {
      requestDisclosure();
    }
  }
   
  // do not care about these two
  public void mouseReleased(MouseEvent evnt) { }
  public void mouseEntered(MouseEvent evnt) { }
  public void mouseExited(MouseEvent evnt)  { }
        
  /** notifies the parent's layout manager that this panel should be disclosed **/
  public void requestDisclosure() {
    // Only an enclosed widget can request disclosure; closing goes through setDisclosed.
    if (disclosed)
      return;
    // then show that the button was pressed...
    if (titlebarBounds!=null && isShowing()) { // else we shouldn't tamper with the Graphics
      // Draws the down arrow at once as press feedback, at the same spot paint uses, before the
      // layout manager reacts.
      Graphics g = this.getGraphics();
      g.drawImage(images[IMG_DOWNARROW],titlebarBounds.width-titleEndSz.width-btSz.width,(titlebarBounds.height-btSz.height)/2,this);
      g.dispose();
    }
    // If the parent's layout is not a ProgressiveDisclosureLayoutManager, the request stops after
    // the arrow feedback and no event is fired.
    LayoutManager lm = getParent().getLayout();
    if (!(lm instanceof ProgressiveDisclosureLayoutManager))
      return;
    ((ProgressiveDisclosureLayoutManager)lm).clientDisclosed(getParent(), this);
    validateAll();
    if (actionListener!=null)
      actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,DISCLOSED));
  }
}
