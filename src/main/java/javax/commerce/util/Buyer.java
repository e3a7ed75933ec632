package javax.commerce.util;

/**
 * The buying party of a purchase.
 */
public class Buyer
{
}
