package javax.commerce.util;

import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.SimpleCommerceBeanInfo;

/**
 * Names ErrorOperation for the wallet UI's bean selector; everything else comes from
 * SimpleCommerceBeanInfo.
 */
public class ErrorOperationBeanInfo
	extends SimpleCommerceBeanInfo
	implements CommerceBeanInfo
{

	/**
	 * The name the bean selector shows for ErrorOperation; getBeanName returns it unchanged.
	 */
	public final static String TYPE_NAME = "Error";
	public String getBeanName()
	{
		return TYPE_NAME;
	}

}
