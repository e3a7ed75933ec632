package javax.commerce.util;

/**
 * The selling party of a purchase.
 */
public class Merchant
{
}
