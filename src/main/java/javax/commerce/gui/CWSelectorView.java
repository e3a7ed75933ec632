package javax.commerce.gui;

import java.awt.Image;

/**
 * The view handling CWSelectors.
 *
 * @see CWSelector
 */

public interface CWSelectorView extends CWView {
	
	/**
	 * Tell us if the specified image in the specified CWSelector should
	 * be displayed.
	 *
	 * @param img the image
	 * @param sel the Selector that has the image
	 * @return an indication as to whether it should be shown
	 */
	boolean isImageShown(Image img, CWSelector sel);

}
