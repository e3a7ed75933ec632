/*
 * Bean info for the installer bean, whose getBeanName returns the fixed TYPE_NAME; other behaviour
 * comes from SimpleCommerceBeanInfo.
 */
package javax.commerce.install;

import java.awt.Image;

import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.SimpleCommerceBeanInfo;

public class InstallOperationBeanInfo
	extends SimpleCommerceBeanInfo
	implements CommerceBeanInfo
{

	public final static String TYPE_NAME = "Bean Installer";
	public String getBeanName()
	{
		return TYPE_NAME;
	}

	private Image icon;

}
