package javax.commerce.util;

/**
 * An address of the wallet's owner, as handed through the address permits.
 */
public class AddressRecord
{
}
