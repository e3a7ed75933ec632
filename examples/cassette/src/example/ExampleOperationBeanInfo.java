package example;

import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * Gives the operation its bean name, the name a JCM's op key uses.
 */
public class ExampleOperationBeanInfo extends SimpleCommerceBeanInfo {

	public String getBeanName() {
		// This must be the same string as ExampleReceipt.getCreatorBeanName and the op key of a
		// JCM.
		return "ExampleOperation";
	}
}
