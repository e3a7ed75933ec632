package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

class IconSelect implements ImageObserver {

    private CWIconSelector canvas;
    Dimension imgsz;
    Dimension iconsz;
    boolean iconszOverride = false;
    Font defaultFont = new Font("Helvitica", Font.PLAIN, 12);
    

    private Image Icon;
    private String Name;
    private int spac_y, marg_x, marg_y;
    private Dimension sz;
    private int text_h;
    private int text_w;
    TextDrawMetrics metrics;
	

    public final static int MIN_TEXT_W = 64;

    public int x;
    public int y;


	
  /* 
     little JECPIconSelect Constructor
  */
  public IconSelect(CWIconSelector c, Image icon, String name, int space_y,
		    int margx, int margy) throws Exception
    {
    super();
	
    this.canvas = c;
    this.Icon = icon;
    this.Name = name;
    this.spac_y = space_y;
    this.marg_x = margx;
    this.marg_y = margy;
    this.imgsz = new Dimension();
    // New for smoother updating for images of all types
    // Main goal is to make multi-frame gifs work right
    // Works by referencing last entries of getFontMetrics, getHeight etc. 
    // to see that image is fully loaded before acting on the
    // calculations in calcSz.
    synchronized(this){
      // Each call returns -1 while the size is unknown and registers this object as observer, so
      // imageUpdate fills the value in later. The lock keeps the synchronized imageUpdate from
      // writing imgsz halfway through.
      imgsz.height = icon.getHeight(this);
      imgsz.width = icon.getWidth(this);
    }
    this.calcSz();
    }

  public TextDrawMetrics getTextDrawMetrics(){
    if(metrics==null)metrics = new TextDrawMetrics(Name,-1,2,0,1);
    return metrics;
  }
  public synchronized void setIconSize(Dimension d){
    iconsz = d;
    iconszOverride = true;
  }
  public synchronized void calcSz()
    {
    // Without an override, iconsz is the same Dimension object as imgsz, so sizes written by
    // imageUpdate show up in iconsz as well.
    if(iconsz==null || !iconszOverride)iconsz = imgsz;

    try
      {
      Font fnt = canvas.getFont();
      if(fnt==null)fnt = defaultFont;
      FontMetrics fm = canvas.getFontMetrics(fnt);
      // The label width is the icon width plus one margin, and at least MIN_TEXT_W. For example, a
      // 32 px icon with marg_x 8 gives max(40, 64) = 64 and sz.width 72. The height adds both
      // vertical margins, the gap and the text: 32 + 2*4 + 2 + 14 = 56.
      text_w = Math.max(iconsz.width + marg_x,  MIN_TEXT_W);
      if(metrics==null)getTextDrawMetrics();
      text_h = metrics.measureDraw(fm, text_w);
      sz = new Dimension(text_w + marg_x, iconsz.height + (2 * marg_y) + spac_y + text_h );
      }
    catch (Exception e)
      {
      // Failures are only logged; sz keeps its old value, which is null before the first success.
      canvas.dbg( e);
      }
    }

  /* To make sure that we end up with valid rendering of the images
     and that we always calc sz with the full size information
     such as with multiple frames, expanding etc.. gifs and jpgs.
  */
  public synchronized boolean imageUpdate(Image img, 
		int infoflags, int x, int y, int width, int height){
    /* we just exit right away upon error
    */
    if((infoflags&(ImageObserver.ERROR|ABORT))>0){
      // Returning false tells the image producer to send no more updates.
      canvas.dbg("Problem updating image: "+infoflags);
      return false;
      }
    // If we get here we know everything's peachy
    // no error. So we could get more info
    // that might cause us to recalc the size...
    boolean needCalc = false;
    if((infoflags&ImageObserver.WIDTH)>0){
      if(imgsz.width!=width){
        imgsz.width = width;
        needCalc=true;
	}
      }
    if((infoflags&ImageObserver.HEIGHT)>0){
      if(imgsz.height!=height){
        imgsz.height = height;
        needCalc=true;
	}
      }

    /* Everything ok. We recalc old size if necessary..
      let's repaint the Canvas.
    */ 
    if(needCalc && imgsz.width>0 && imgsz.height>0){
      // Recalculates only once both dimensions are positive, because -1 means a dimension is still
      // unknown.
      calcSz();
      canvas.repaint();
      }
    return true;
    }
  
  /*
   Return the current size of the icon
  */
  public Dimension size()
    {
    return sz;
    }

  public Rectangle getRect(){
    return new Rectangle (x, y, sz.width, sz.height);
  }


  /* 
     Tell the little bugger to render
  */
  public void Render(Graphics g, int i, boolean highlight) throws Exception
    {

    g.getFontMetrics();
    Color bk = canvas.getBackground();


    //Fill the selected area...
      if(highlight)
	  g.setColor(canvas.bk_highlight);
      else
	  g.setColor(bk);
      g.fillRect(x, y, sz.width, sz.height);

    //... that was easy huh? try this one...
      if((imgsz.width>0) && (imgsz.height>0)){
        // Centred horizontally. With sz.width 72 and a 32 px icon, the offset is 20.
        int X = x + ((sz.width-iconsz.width)/2), 
            Y = y + marg_y;
        // Scales the whole image into the iconsz box.
        g.drawImage(Icon,
	  X, Y, X + iconsz.width, Y + iconsz.height, 
	  0, 0, imgsz.width, imgsz.height, 
	  (ImageObserver)canvas);
	}

    // And this one.. even easier..
      if(highlight) g.setColor(canvas.fg_highlight);
      else g.setColor(canvas.fg_color);

	      // Now we're getting weird..
		int x2 = x + (marg_x / 2),
		    y2 = y + iconsz.height + marg_y + spac_y;
		// The TextDrawMetrics class decides how the name label
		// is drawn.
	if(metrics==null)getTextDrawMetrics();
	metrics.draw(g, new Rectangle(x2, y2, text_w, text_h));
    }

  /* 
     Return the name.
  */
  public String getName()
    {
    return Name;
    }

  }
