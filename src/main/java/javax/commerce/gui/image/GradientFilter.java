/*
 * Brightens or darkens pixels by a level that ramps linearly from start to end across the width,
 * the height, or both averaged, chosen by the direction bit flags. Fully transparent pixels pass
 * through unchanged, and each colour channel is scaled by adjust_color.
 */
package javax.commerce.gui.image;

import java.awt.Dimension;
import java.awt.image.RGBImageFilter;

public class GradientFilter extends RGBImageFilter {
	public static final int HORIZONTAL = 0x01;
	public static final int VERTICAL = 0x02;

	int direction;
	int start, end;
	Dimension imgsize;

	int hgradient_delta;
	int vgradient_delta;

	public GradientFilter(int direction, int start, int end, Dimension size) {

		this.direction = direction;
		this.start = start;
		this.end = end;
		this.imgsize = size;

		if((direction & HORIZONTAL) > 0)
			hgradient_delta = (this.end - this.start) / imgsize.width;

		if((direction & VERTICAL) > 0)
			vgradient_delta = (this.end - this.start) / imgsize.height;

		canFilterIndexColorModel = false;
	}

	public int filterRGB( int x, int y, int rgb ) {
		int retColor;

		// Only the alpha byte is kept in retColor; an alpha of zero returns the pixel untouched.
		if ( (retColor = (rgb & 0xFF000000)) == 0) {
			return rgb;
		}

		byte r = (byte)((rgb & 0x00FF0000) >> 16);
		byte g = (byte)((rgb & 0x0000FF00) >> 8);
		byte b = (byte)(rgb & 0x000000FF);

		int level = 0;
		switch (direction ) {
			case HORIZONTAL:
				level = start + ((end - start) * x) / imgsize.width;
				break;
			case VERTICAL:
				level = start + ((end - start) * y) / imgsize.height;
				break;
			case HORIZONTAL | VERTICAL:
				// Both ramps are averaged: with start 0 and end 100 on a 100 by 100 image, pixel
				// (50, 50) gets level 50.
				level = start + (((end - start) * y) / imgsize.height + ((end - start) * x) / imgsize.width) / 2;
				break;
		}

		if (level == 0)
			return rgb;
		else
			return retColor | (adjust_color(r, level) & 0xFF) << 16 | (adjust_color(g, level) & 0xFF) << 8 | (adjust_color(b, level) & 0xFF);
	}

	byte adjust_color(byte val, int level) {
		float percent;

		// Negative levels darken by that percentage, reaching black below -100; positive levels
		// brighten, so level 50 turns 200 into 300, clipped to 255.
		if (level < 0) {
			if (level < -100)
				percent = 0;
			else
				percent = (float)(100.0 + level) / (float)100.0;
		}
		else
			percent = (float)1.0 + (float)(level / (float)100.0);

		int tmpColor = (int)(percent * (val & 0xFF));

		if (tmpColor > 0xFF)
			return (byte)0xFF ;

		return (byte)tmpColor;
	}
}
