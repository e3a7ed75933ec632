package javax.commerce.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;

/* -- Load a bunch of images */

public class ImageLoader
	{
	class ImageWrapper implements ImageObserver
		{
		Image image;
		Dimension sz;
		int err;
		boolean loadedsize, loadedimage;

		/**
		 * -1 marks a dimension that is not yet known.
		 */
		public ImageWrapper(Image img){ sz = new Dimension(-1, -1); image = img; }

		/** -----------------------------------------------------------
		asyncImageLoader.startLoading
		*/

		public void startLoading()
			{
			// True means the image is already fully prepared and no imageUpdate may follow, so
			// both events are sent here.
			if (target.prepareImage(image, this))
				{
				sz.width	= image.getWidth(this);
				sz.height	= image.getHeight(this);
				loadedImageSize();
				loadedImage(0, 0);
				}
			else
				{
				sz.width	= image.getWidth(this);
				sz.height	= image.getHeight(this);

				// getWidth and getHeight return -1 until the size is known. The size is reported
				// here only if both are in; otherwise imgUpdate reports it.
				if (sz.width > 0 && sz.height > 0)
					{
					loadedImageSize();
					}
				}
			}

		/** -----------------------------------------------------------
			Implementation required method by ImageObserver
		*/
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
			int height)
			{
			try
				{
				return imgUpdate(this, infoflags, x, y, width, height);
				}
			catch (NullPointerException e)
				{
				e.printStackTrace();

				System.out.println("Wrap: " + this + " Image: " + image + " Size: " + sz);
				// Logged, then rethrown unchanged to the caller of imageUpdate.
				throw e;
				}
			}

		public void loadedImageSize()
			{
			// The flag is tested and set under the lock, so each image reports its size, and
			// decrements sizecount, at most once even when updates race. The listener is called
			// outside the lock.
			synchronized (this)
			{
			if (loadedsize)
				{
				return;
				}

			loadedsize = true;
			}

			if (loaderListener != null)
				{
				loaderListener.imageSizeLoaded( 	new ImageLoaderEvent(ImageLoader.this,
															2010,
															image, sz.width, sz.height,
															totalLoadsDelivered,
															++totalSizesDelivered)); }


			decSizeCount();
			}

		public void loadedImage(int x, int y)
			{
			// The load event and the imgcount decrement follow the same once-only rule.
			synchronized (this)
			{
			if (loadedimage)
				{
				return;
				}

			loadedimage = true;
			}

			if (loaderListener != null)
				{
				loaderListener.imageLoaded( 		new ImageLoaderEvent(ImageLoader.this,
															2011,
															image, x, y, sz.width, sz.height,
															++totalLoadsDelivered,
															totalSizesDelivered)); }

			decImgCount();
			}
		}

	public ImageLoader(Component t)
		{
		target = t;
		}

	/** -----------------------------------------------------------
		Event deliver methods
	*/
	public void resetTotals()
		{
		totalSizesDelivered	= 0;
		totalLoadsDelivered	= 0;
		}

	synchronized void dbg(String s)
		{
		System.out.println("Imgs(" + imgcount + ") Sizes(" + sizecount + ") ==> " + s);
		}

	/** -----------------------------------------------------------
		Event processing methods
	*/
	public void addImageLoaderListener(ImageLoaderListener l)
		{
		loaderListener = (ImageLoaderListener) CWMulticaster.add(loaderListener, l);
		}

	public void removeImageLoaderListener(ImageLoaderListener l)
		{
		loaderListener = (ImageLoaderListener) CWMulticaster.remove(loaderListener, l);
		}

	public void addImage(Image img)
		{
		// The counts go up before loading starts, because startLoading can report at once and
		// decrement them. In the other order a count could drop below zero, the waits would return
		// early and the all-loaded events would be missed.
		incSizeCount();
		incImgCount();

		ImageWrapper wrap = new ImageWrapper(img);

		wrap.startLoading();
		}

	public synchronized void waitForAllSizes() throws InterruptedException
		{
		System.currentTimeMillis();

		while (sizecount > 0)
			{
			// notifyAll in the decrement methods wakes this early; the 50 ms timeout only bounds
			// each wait.
			wait(WAIT_TM);
			}
		}

	public synchronized void waitForAll() throws InterruptedException
		{
		System.currentTimeMillis();

		while (imgcount > 0)
			{
			wait(WAIT_TM);
			}
		}

	/** -----------------------------------------------------------
	 The time to check for completion.
	 */
	static final int WAIT_TM = 50;

	/**
		The component used to prepare the images.
	*/
	Component	target;

	/**
		The listener for this errors, etc..
	*/
	transient ImageLoaderListener loaderListener;

	/** -----------------------------------------------------------
		Image processing methods
	*/
	private synchronized boolean decSizeCount()
		{
		// The all-sizes event fires only when the count reaches exactly zero.
		if (--sizecount == 0)
			{
			if(loaderListener != null)
			   loaderListener.allImageSizesLoaded(
				new ImageLoaderEvent( this,
					2012,
					totalLoadsDelivered, totalSizesDelivered));
			}

		notifyAll();

		return (sizecount == 0) ? true : false;
		}

	private synchronized boolean decImgCount()
		{
		if (--imgcount == 0 && loaderListener != null)
			{ loaderListener.allImagesLoaded( 		new ImageLoaderEvent(this,
														2013,
														totalLoadsDelivered,
														totalSizesDelivered)); }

		notifyAll();

		return (sizecount == 0) ? true : false;
		}

	private synchronized void incSizeCount()
		{
		sizecount++;
		}

	private synchronized void incImgCount()
		{
		imgcount++;
		}

	/** -----------------------------------------------------------
		In this sequence images will receive:

		% WIDTH+HEIGHT
		% ALLBITS+ABORT
		or
		% ABORT
		or
		% ERROR
	*/
	boolean imgUpdate(ImageWrapper wrap, int infoflags, int x, int y, int width,
	int height)
		{
		boolean yes = (loaderListener == null) ? false : true;

		/** --------------------------------------------------------
			Update the image and clean up
		*/
		if ((infoflags & (ImageObserver.ERROR + ImageObserver.ABORT)) > 0)
			{
			wrap.err = infoflags;

			dbg("Problem updating image :" + wrap.err);

			if (yes)
				{ loaderListener.imageLoadError(   	new ImageLoaderEvent(this,
															2014,
															wrap.image, width, height,
															totalLoadsDelivered,
															totalSizesDelivered)); }

			// On error both events are still sent, so the counts reach zero and waiting threads do
			// not hang.
			wrap.loadedImageSize();
			wrap.loadedImage(x, y);

			return false;
			}

		/** --------------------------------------------------------
			If a frame or all bits were loaded then can clean up
		*/
		if (((infoflags & ImageObserver.FRAMEBITS) > 0) ||
			 ((infoflags & ImageObserver.ALLBITS) > 0))
		{
			// The first complete frame of an animation already counts as loaded, and returning
			// false stops further updates.
			wrap.loadedImage(x, y);

			return false;
			}

		/** --------------------------------------------------------
			Update width and height and if have both, then broadcast event
		*/
		if ((infoflags & ImageObserver.WIDTH) > 0 && width > 0)
			{
			// Width and height may arrive in separate calls, so the size event waits until both
			// are positive.
			wrap.sz.width = width;

			if (wrap.sz.height > 0)
				{ wrap.loadedImageSize(); }			// Otherwise, when height called first
			}

		if ((infoflags & ImageObserver.HEIGHT) > 0 && height > 0)
			{
			wrap.sz.height = height;

			if (wrap.sz.width > 0)
				{ wrap.loadedImageSize(); }			// Otherwise, when width called first
			}

		// True keeps updates coming until the image has loaded, failed or been aborted.
		return true;
		}

	/** -----------------------------------------------------------
		When broadcasting image SIZE loads it is possible to have more sizes delivered
		than loading have been delivered, because we might receive another image from
		a call to updateImage (again, and again).
	*/
	int sizecount;
	int imgcount;
	int totalSizesDelivered;
	int totalLoadsDelivered;

	}
