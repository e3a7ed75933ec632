/*
 * Makes pixels whose RGB equals a chosen colour fully transparent by zeroing their alpha, leaving
 * the colour channels intact.
 */
package javax.commerce.gui.image;

import java.awt.image.RGBImageFilter;

public class TransparentFilter extends RGBImageFilter {
	private int transparentRGB = 0xFF00FFFF;

	public TransparentFilter(int pixel) {
		super();
		canFilterIndexColorModel = true;
		transparentRGB = pixel;
	}

	public TransparentFilter(){
		super();
		canFilterIndexColorModel = true;
	}

	public void setRGB(int pix)	{
		transparentRGB = pix;
	}

	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xFF000000; // alpha value
		int r = rgb & 0x00FF0000; // red   value
		int g = rgb & 0x0000FF00; // green value
		int b = rgb & 0x000000FF; // blue  value

		// Alpha is stripped before the comparison, so transparentRGB must be given as 0x00RRGGBB
		// to match.
		int rgbTemp = rgb & 0x00FFFFFF;

		if(rgbTemp == transparentRGB) a = 0;

		return a | r | g | b;
	}
}
