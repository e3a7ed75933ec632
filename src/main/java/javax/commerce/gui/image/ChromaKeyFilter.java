/*
 * Replaces every pixel that exactly equals a key colour, alpha included, with the matching pixel
 * of a second image tiled across the filtered one. The constructor grabs that second image's
 * pixels once, so its width and height must already be known when the filter is built.
 */
package javax.commerce.gui.image;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;

public class ChromaKeyFilter extends RGBImageFilter {
	int[] imgPixels;
	int chromaKey;
	int bw, bh;

	public ChromaKeyFilter(Color key, Image img) {
		super();
		chromaKey = key.getRGB();
		bw = img.getWidth(null);
		bh = img.getHeight(null);
		imgPixels = fetchPixels(img, bw, bh);
		canFilterIndexColorModel = false;
	}

	public int filterRGB(int x, int y, int rgb)	{
		if ( rgb == chromaKey ) {
			// The modulo wraps coordinates so the backing image repeats; for bw = 10, x = 23 reads
			// column 3.
			return imgPixels[((y%bh) * bw) + (x%bw)];
		}
		else {
			return rgb;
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
		// An aborted or failed grab returns null rather than a partial array.
		if ((pgr.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return null;
		}

		return pixels;
	}
}
