/*
 * Carries one image-loading outcome from an ImageLoader to its listeners: an id from the five
 * constants, two counts, and optionally the image with its bounds. The count-only constructor
 * leaves image and bounds null. The image constructors fill them, with the shorter one defaulting
 * the origin to 0,0.
 */
package javax.commerce.gui;

import java.awt.Image;
import java.awt.Rectangle;

/**
	Event data for ImageLoaderEvents:
	IMAGESIZE_LOADED,
	IMAGE_LOADED,
	ALL_IMAGESIZES_LOADED,
	ALL_IMAGES_LOADED,
	LOADERROR
	
	Dispatched from loader interface
 */
public class ImageLoaderEvent extends CWEvent {
	public static final int IMAGESIZE_LOADED						= 2010;
	public static final int IMAGE_LOADED								= 2011;
	public static final int ALL_IMAGESIZES_LOADED				= 2012;
	public static final int ALL_IMAGES_LOADED						= 2013;
	public static final int LOADERROR								= 2014;
	
	//additions
	Image img;
	Rectangle bounds;
	int numimgs, numsizes;
	
	/**
	 * Leaves img and bounds unset, so getImage and getImageBounds return null for events built
	 * here.
	 */
	public ImageLoaderEvent(ImageLoader source, int id, int numimgs, int numsizes) {
		super( source, id );
		this.numimgs = numimgs;
		this.numsizes = numsizes;
	}
	
  public ImageLoaderEvent(ImageLoader source, int id, Image img, int w, int h, int numimgs, int numsizes) {
  	this( source, id, img, 0, 0, w, h, numimgs, numsizes );
  }
 
  public ImageLoaderEvent(ImageLoader source, int id, Image img, int x, int y, int w, int h, int numimgs, int numsizes) {
  	super( source, id );
  	this.img = img;
  	// A new Rectangle per event; for example w=120, h=80 through the shorter constructor gives
  	// Rectangle(0,0,120,80).
  	bounds = new Rectangle( x, y, w, h );
  	this.numimgs = numimgs;
  	this.numsizes = numsizes;
  }

	public Image getImage() {
		return img;
	}
	
 	public Rectangle getImageBounds() {
 		return bounds;
 	}
  
 	public int getSizeCount() {
 		return numsizes;
 	}	
 	
 	public int getLoadCount() {
 		return numimgs;
 	}	
 		
}
