package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Image component that supports layout.
 */
public class CWImage extends CWidget implements ImageLoaderListener {
	/**
	 * Vertical flags use bits 1 and 2 and horizontal flags bits 4 and 8, so one of each can be
	 * OR'd. TOP and LEFT mean no flag, and a centre bit wins over BOTTOM or RIGHT.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int VCENTER = 2;
	
	public static final int LEFT = 0;
	public static final int RIGHT = 4;
	public static final int HCENTER = 8;
	
	protected Image image;
	boolean forceSize = false;
	Dimension d;
	int align = CWImage.VCENTER | CWImage.HCENTER;
	
	/**
	 * Default constructor.
	 */
	public CWImage() {
		 image = null;
	}

	/**
	 * Extended constructor
	 * @param img Image object to be displayed
	 */
	public CWImage(Image img) {
		setImage(img);
	}

	/**
	 * Create an image. If <code>waitForSize</code> is true and the image
	 * size is not yet known, the constructor blocks until the image size
	 * has been determined.
	 * @param img Image object to be displayed
	 * @param waitForSize If set, wait for the image size before returning
	 */
	public CWImage(Image img, boolean waitForSize) {
		image = img;
		
		// getWidth and getHeight return -1 while the size is not yet known.
		d = new Dimension(image.getWidth(null), image.getHeight(null));
		
		if (d.width <= 0 || d.height <= 0) {
			ImageLoader l = new ImageLoader(this);
			l.addImageLoaderListener(this);
			l.addImage(image);
			
			if (waitForSize) {
				try {
					// An interrupt ends the wait early, and the constructor returns with the size
					// possibly still unknown.
					l.waitForAllSizes();
				} catch (InterruptedException ex) {
				
				}
			}
		}
	}
	
	/**
	 * Construct an image with the image scaled to a certain dimension.
	 * @param img Image to display
	 * @param sz Size to use
	 */
	public CWImage(Image img, Dimension sz) {
		// The given size wins over the image's own; imageSizeLoaded leaves d alone in this mode.
		forceSize = true;
		
		image = img;
		d = sz;
		
		if (image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
			// Passing this as observer starts loading, so size and paint updates reach this
			// component.
			image.getWidth(this);
			image.getHeight(this);
		}
	}
	
	/**
	 * Construct an image with the the image scaled to a new width and height
	 * @param img Image to display
	 * @param w New width
	 * @param h New height
	 */
	public CWImage(Image img, int w, int h) {
		this(img, new Dimension(w, h));
	}

	public void contextShift() {
		
	}
	
	/**
	 * Invoked when an error occurs loading an Image.
	 */
	public void imageLoadError(ImageLoaderEvent event) {
		
	}
	
	/**
	 * Invoked when an Image has loaded enough to have its size determined.
	 */
	public void imageSizeLoaded(ImageLoaderEvent event) {
		if (forceSize) {
			return;
		}
		
		// Set the image's new size.
		Rectangle r = event.getImageBounds();
		// Replaces the unknown size, then detaches so later notices from this loader are ignored.
		d = new Dimension(r.width, r.height);
		((ImageLoader)event.getSource()).removeImageLoaderListener(this);
		
		// Invalidate this widget so it can be sized correctly.
		invalidate();
		validateAll();
	}
	
	/**
	 * Invoked when an image has been loaded. 
	 */
	public void imageLoaded(ImageLoaderEvent event) {
		
	}
	
	/**
	  * Invoked when all the sizes of the images have been determined.
	  */
	public void allImageSizesLoaded(ImageLoaderEvent event) {
	
	}
	
	/**
	 * Invoked when all the images have been loaded, either
	 * successfully or not. 
	 */
	public void allImagesLoaded(ImageLoaderEvent event) {
			
	}
	

	/**
	 * Assigns the image to display. If its size is not yet known,
	 * an ImageLoader is started to determine it.
	 */
	public void setImage(Image image) {
		this.image = image;
		
		if (!forceSize) {
			d = new Dimension(this.image.getWidth(null), this.image.getHeight(null));
		}
		// A known size needs no loader; otherwise imageSizeLoaded fills d in later.
		if (d.width <= 0 || d.height <= 0) {
			ImageLoader l = new ImageLoader(this);
			l.addImageLoaderListener(this);
			l.addImage(this.image);
		}
	}
	
	/**
	 * Returns the image contained inside this component.
	 */
	public Image getImage() {
		return image;
	}
	
	/**
	 * Set the alignment of the image.
	 * @param align image alignment constraints
	 */
	public void setAlign(int align) {
		this.align = align;
	}
	
	/**
	 * Get the alignment of the image.
	 */
	public int getAlign() {
		return align;
	}
	
	/**
	 * Renders the image on the graphics context.
	 */
	public void paint(Graphics g) {	
		if (image != null) {
			int iw = image.getWidth(this);
			int ih = image.getHeight(this);
			
			// Nothing is drawn until the size is known.
			if (iw < 0 || ih < 0) {
				return;
			}
			
			// This local d is the component's size; this.d is the image size.
			Dimension d = getSize();
			
			//
			// Set width and height of image for rendering on the graphics
			// context (which is allowed to be different from its actual 
			// width and height.
			//
			int renderW = iw;
			int renderH = ih;
			if (forceSize) {
				renderW = this.d.width;
				renderH = this.d.height;
			}
			
			//
			// Calculate X
			//
			int x;
			if ((align & CWImage.HCENTER) != 0) {
				// Example: component 100 wide, image 60 wide, HCENTER gives x = 20. An image wider
				// than the component gets a negative offset and is cut off on both sides.
				x = (d.width - renderW) / 2;
			} else if ((align & CWImage.RIGHT) != 0) {
				x = d.width - renderW;
			} else {
				x = 0;
			}
			
			//
			// Calculate Y
			//
			int y;
			if ((align & CWImage.VCENTER) != 0) {
				y = (d.height - renderH) / 2;
			} else if ((align & CWImage.BOTTOM) != 0) {
				y = d.height - renderH;
			} else {
				y = 0;
			}
			
			//
			// Draw image aligned for correct layout
			//
			if (forceSize) {
				// Scales the whole source image into the renderW x renderH box.
				g.drawImage(image, x, y, x+renderW, y+renderH, 0, 0, iw, ih, this);
			} else {
				g.drawImage(image, x, y, this);
			}
		}
		
		super.paint(g);
	}
	
	/**
	 * Returns the minimum size of this component.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	/**
	 * Returns the minimum size of this component.
	 * @return Returns a Dimension of the requested size.
	 */
	public Dimension getMinimumSize() {
		// The default constructor leaves d null, giving 16 x 16 until an image is set.
		if (d == null) {
			return new Dimension(16, 16);
		} else {
			if (d.width < 0 || d.height < 0) {
				return super.getMinimumSize();
			}
			return d;
		}
	}
}
