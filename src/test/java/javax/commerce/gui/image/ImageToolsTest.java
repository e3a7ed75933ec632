package javax.commerce.gui.image;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class ImageToolsTest {

	static Image image(int[] pixels) {
		// The image is one row high and as wide as the pixel array.
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(pixels.length, 1, pixels, 0, pixels.length));
	}

	static int[] pixels(Image img, int w) throws Exception {
		int[] p = new int[w];
		// grabPixels waits until the image has been produced.
		new PixelGrabber(img, 0, 0, w, 1, p, 0, w).grabPixels();
		return p;
	}

	/**
	 * White (the key given as RGB) made transparent, black replaced by the tiled background,
	 * other pixels kept; then the gray filter averages the channels and keeps alpha.
	 */
	@Test
	public void filtersChain() throws Exception {
		int white = 0xFFFFFFFF, black = 0xFF000000, red = 0xFFC80000;
		int bg1 = 0xFF0000FF, bg2 = 0xFF00FF00;
		Image background = image(new int[] {bg1, bg2});
		pixels(background, 2);  // loaded, as chromaKey needs it

		Image text = image(new int[] {white, black, red, black});
		// The key is plain RGB with no alpha, yet it matches the opaque white pixel.
		Image keyed = ImageTools.chromaKey(ImageTools.makeTransparent(text, 0xFFFFFF), Color.black, background);
		// The background tiles with width 2: x = 1 and x = 3 (3 mod 2 = 1) both take bg2.
		assertArrayEquals(new int[] {0x00FFFFFF, bg2, red, bg2}, pixels(keyed, 4));
		// Gray is the channel average: bg2 gives (0+255+0)/3 = 85 = 0x55, and red gives 200/3 = 66
		// = 0x42. Alpha 0 is kept.
		assertArrayEquals(new int[] {0x00FFFFFF, 0xFF555555, 0xFF424242, 0xFF555555},
				pixels(ImageTools.makeGray(keyed), 4));
	}
}
