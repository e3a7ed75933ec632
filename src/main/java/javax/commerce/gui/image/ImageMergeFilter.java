/*
 * Overlays a second image, tiled by modulo indexing, onto the filtered image. Wherever the overlay
 * pixel differs from the key colour in its RGB bits, the overlay pixel wins; otherwise the
 * original pixel is kept. Overlay pixels are grabbed once in the constructor.
 */
package javax.commerce.gui.image;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;

public class ImageMergeFilter extends RGBImageFilter {
	int[] imgPixels;
	int chromaKey;
	int bw, bh;

	public ImageMergeFilter(Color key, Image img) {
		super();
		chromaKey = key.getRGB();
		bw = img.getWidth(null);
		bh = img.getHeight(null);
		imgPixels = fetchPixels(img, bw, bh);
		canFilterIndexColorModel = false;
	}

	public int filterRGB(int x, int y, int rgb)	{
		int idx = ((y%bh) * bw) + (x%bw);
		if(idx>imgPixels.length) return rgb;
		int pixel =  imgPixels[idx];
		// Alpha is masked off on both sides, so the key matches whatever the transparency.
		if((pixel&0xffffff) == (chromaKey&0xffffff)) return rgb;
		else {
			return pixel;
		}
	}

	public int [] fetchPixels(Image img, int w, int h) {
		int [] pixels = new int[w*h];
		PixelGrabber pgr = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);
		try {
			pgr.grabPixels();
		}
		catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return null;
		}
		if ((pgr.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return null;
		}

		return pixels;
	}
}
