/*
 * Converts each pixel to gray by averaging its red, green and blue channels while keeping alpha;
 * for example 30, 60, 90 becomes 60.
 */
package javax.commerce.gui.image;

import java.awt.image.RGBImageFilter;

public class GrayFilter extends RGBImageFilter{
	public GrayFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xFF000000;
		int r = (rgb & 0x00FF0000) >> 16;
		int g = (rgb & 0x0000FF00) >> 8;
		int b =  rgb & 0x000000FF;

		int gray = (r + g +b) / 3;

		return a | (gray << 16) | (gray << 8) | gray;
	}
}
