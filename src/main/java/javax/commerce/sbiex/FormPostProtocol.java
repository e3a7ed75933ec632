package javax.commerce.sbiex;

import javax.commerce.beans.Instrument;
import javax.commerce.beans.NotCompatibleException;
import javax.commerce.beans.Protocol;
import javax.commerce.util.NameValues;

/**
 *  A protocol that posts name value pairs.
 */
public interface FormPostProtocol extends Protocol {
/**
 *  Set the name value list to be passed with the given instrument.
 * 
 * @param	instrument	the instrument to use.
 * @param	nameValues	the name value pairs to pass.
 * @param	escape		whether the values should be escaped.
 * @param	passDataName the alternative parameter name for the protocol sendable data.
 * @exception	javax.commerce.beans.NotCompatibleException	when the instrument is incompatible with this protocol.
 */
	public void setNameValueList(Instrument instrument, NameValues nameValues, boolean escape, String passDataName)
	throws javax.commerce.beans.NotCompatibleException;

    /**
     * Reports whether this protocol's result includes an entry under keyName. Callers can use it
     * to check for a value before relying on it.
     */
    public boolean doesResultInclude(String keyName);
}
