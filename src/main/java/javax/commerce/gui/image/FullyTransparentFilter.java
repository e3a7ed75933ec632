/*
 * Image filter that turns every pixel into zero, which is fully transparent black.
 */
package javax.commerce.gui.image;

import java.awt.image.RGBImageFilter;

public class FullyTransparentFilter extends RGBImageFilter {

	public FullyTransparentFilter()	{
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return 0;
	}
}
