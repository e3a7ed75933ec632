package javax.commerce.gates;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.util.AddressRecord;

/**
 * Read access to one address book. Unlike get(), getPreferredAddress() is documented to always
 * read the database. findName, findCity, findState and findPhone take SimpleQueryRegex patterns
 * built from '*' and '?', with case significant, while findLabel matches the label. Results come
 * back as Enumerations. NoSuchElementException is unchecked. DEFAULT_ADDRESS is a key string and
 * must stay exactly as spelled, including "adress", since changing it changes the key.
 */
public interface AddressUserPermit
{

	/**
	 * the key of the default address
	 */
	public final static  String DEFAULT_ADDRESS = "AddressBook.adress.default";

/**
 *  Add a PropertyChangeListener to the listener list.
 *  The listener is registered for all properties.
 *
 * @param listener The PropertyChangeListener to be added
 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

/**
 * Remove a PropertyChangeListener from the listener list.
 * This removes a PropertyChangeListener that was registered
 * for all properties.
 *
 * @param listener  The PropertyChangeListener to be removed
 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

/**
 * get the default address
 *
 * @return the default address or null if not found
 */
	AddressRecord get() throws NoSuchElementException;

/**
 *	 always gets the default address from the database
 *
 * @return the default address or null if not found
 */
    AddressRecord getPreferredAddress() throws NoSuchElementException;


/**
 * get the list of addresses in non-deterministic order
 *
 * @return an Enumeration of AddressEntries
 */
	Enumeration getAddressList() throws NoSuchElementException;

	/**
	 * get the list of addresses in the specified order
	 *
	 * @param fields, one of
	 *	AddressRecord.LABEL
	 *  	AddressRecord.NAME
	 *  	AddressRecord.CITY
	 *  	AddressRecord.STATE
	 *  	AddressRecord.SORT
	 * @return an enumeration of AddressRecords sorted appropriately
	 */
	Enumeration getAddressListOrderedBy(String fields) throws NoSuchElementException;

/**
 * find the address by the label
 *
 * @param label the user supplied label
 * @return an Enumeration of AddressRecords matching the key
 *
 */
 	Enumeration findLabel(String label) throws NoSuchElementException;

/**
 * find the address by the address name field
 * the match is based on the SimpleQueryRegex ('*' and '?' delimited with upper case significant
 *
 * @param name the user supplied name
 * @return an Enumeration of AddressRecords matching the name
 */
 	Enumeration findName(String name) throws NoSuchElementException;

/**
 * find the address by the city
 * the match is based on the SimpleQueryRegex ('*' and '?' delimited with upper case significant
 *
 * @param city the user supplied city name
 * @return an Enumeration of AddressRecords matching the city
 */
 	Enumeration findCity(String city) throws NoSuchElementException;

/**
 * find the address by the state
 * the match is based on the SimpleQueryRegex ('*' and '?' delimited with upper case significant
 *
 * @param state the user supplied state
 * @return an Enumeration of AddressRecords matching the state
 */
 	Enumeration findState(String state) throws NoSuchElementException;

/**
 * find an address with the phone number
 * the match is based on the SimpleQueryRegex ('*' and '?' delimited with upper case significant
 *
 * @param phone the user supplied phone
 * @return an Enumeration of AddressRecords matching the phone
 */
 	Enumeration findPhone(String phone) throws NoSuchElementException;

}
