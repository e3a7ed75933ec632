/*
 * Holds a local file path and asks the default toolkit for an image from it on each getImage call.
 */
package javax.commerce.gui.image;

import java.awt.Image;
import java.awt.Toolkit;

public class FileImage implements GenericImage {
	private String local;

	public FileImage(String local) {
		this.local = local;
	}

	public Image getImage(){
		return loadLocalImage(local);
	}

	private Image loadLocalImage(String local){
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = tk.getImage(local);

		return img;
	}
}
