/*
 * Orders strings for sun.misc.Sort by comparing their lowercased forms.
 */
package javax.commerce.browser.protocols.cas;

import sun.misc.Compare;

class StringCompare implements Compare 
{
	public int doCompare (Object value1, Object value2) 
	{
		return (((String)value1).toLowerCase().compareTo(((String) value2).toLowerCase()));
	}
}
