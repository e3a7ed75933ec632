package example;

import java.awt.Image;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * Gives the card type its bean name, shown in the Cards service, and the wallet's card picture
 * as its icon.
 */
public class ExampleInstrumentBeanInfo extends SimpleCommerceBeanInfo {

	public String getBeanName() {
		return "Example Card";
	}

	/**
	 * Every iconKind gets the same picture. Null is returned when the image cannot be read.
	 */
	public Image getIcon(int iconKind) {
		try {
			return CommerceBeans.getDefaultContext().getImage(null, "graphics/iconcards.gif");
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
