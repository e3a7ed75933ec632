/*
 * Holds a URL and builds an AWT image from it on each getImage call, via a URL image source handed
 * to the default toolkit.
 */
package javax.commerce.gui.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import sun.awt.image.URLImageSource;

public class URLImage implements GenericImage {
	private URL url;

	public URLImage(URL url) {
		this.url = url;
	}

	public Image getImage() {
		Object o = null;
		return (loadURLImage(url));
	}

	private Image loadURLImage(URL url) {
		Image imgLoad = null;
		try {
			URLImageSource is = new URLImageSource(url);
			Toolkit tk = Toolkit.getDefaultToolkit();
			imgLoad = tk.createImage(is);
		} catch(Exception ex){
			ex.printStackTrace();
		}

		return imgLoad;
	}
}
