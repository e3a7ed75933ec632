/*
 * Wraps an encoded image byte array and turns it into an AWT Image through the default toolkit
 * each time getImage is called.
 */
package javax.commerce.gui.image;

import java.awt.Image;
import java.awt.Toolkit;

import sun.awt.image.ByteArrayImageSource;

public class ByteImage implements GenericImage {
	private byte[] pixels;

	public ByteImage(byte[] pixels) {
		this.pixels = pixels;
	}

	public
		Image getImage(){
		Image img = null;
		// A null array yields a null image rather than an exception.
		if (pixels != null)
			img = loadPixelImage(pixels);

		return img;
	}

	private Image loadPixelImage(byte[] pixels)	{
		Toolkit tk = Toolkit.getDefaultToolkit();

		Image imgLoad = null;
		try {
			imgLoad = tk.createImage(new ByteArrayImageSource(pixels, 0, pixels.length));
		}
		catch(Exception ex){
			// Failures while building the image are printed and null is returned instead of
			// throwing.
			ex.printStackTrace();
		}
		return imgLoad;
	}
}
