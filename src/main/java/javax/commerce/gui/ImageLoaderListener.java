/*
 * Declares one callback per loader outcome, each handed the ImageLoaderEvent with its image,
 * bounds and counts; implementers must provide all five.
 */
package javax.commerce.gui;

import java.util.EventListener;

/**
	Events dispatched from loader interface
 */
public interface ImageLoaderListener extends EventListener {
	abstract public void imageLoadError(ImageLoaderEvent ile);
  abstract public void imageSizeLoaded(ImageLoaderEvent ile);
  abstract public void imageLoaded(ImageLoaderEvent ile);
  abstract public void allImageSizesLoaded(ImageLoaderEvent ile);
  abstract public void allImagesLoaded(ImageLoaderEvent ile);
}
