package javax.commerce.gui;

/**
 * Listener to receive size notifications from <code>ImageLoader</code>.
 */
public interface CWImageSizeListener {

	/**
	 * Called when the size of an image has been determined.
	 * @param image Image component concerned.
	 * @param source Source object.
	 * @param width Width of image.
	 * @param height Height of image.
	 */
	public abstract void receivedCWImageSize(CWImage image, Object source, int width, int height);

}
