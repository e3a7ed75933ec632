package javax.commerce.gates;

import java.util.NoSuchElementException;

import javax.commerce.util.AddressRecord;

/**
 * Write access on top of AddressUserPermit's reads. NoSuchElementException is unchecked, so
 * callers are not forced to handle it.
 */
public interface AddressAdminPermit extends AddressUserPermit
{
/**
 * Make an address the default address.
 *
 * @param addressRecord the selected address
 */
	void setPreferredAddress(AddressRecord addressRecord)
		throws NoSuchElementException;

/**
 * Update an address in the address book.
 *
 * @param addressRecord the selected address
 */
	void update(AddressRecord addressRecord)
		throws NoSuchElementException;

/**
 * Delete an address from the address book.
 *
 * @param addressRecord the selected address
 * @exception NoSuchElementException if addressRecord doesn't exist in database
 */
	void delete(AddressRecord addressRecord)
		throws NoSuchElementException;

/**
 * Insert an address in the address book
 *
 * @param addressRecord the selected address
 * @return the inserted address, with id and date set
 */
	AddressRecord insert(AddressRecord addressRecord)
		throws NoSuchElementException;
}
