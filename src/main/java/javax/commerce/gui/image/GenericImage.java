/*
 * Serializable source of an AWT image, produced on demand by getImage.
 */
package javax.commerce.gui.image;

import java.awt.Image;
import java.io.Serializable;

public interface GenericImage extends Serializable {
	public Image getImage();
}
