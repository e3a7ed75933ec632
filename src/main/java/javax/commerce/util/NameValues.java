package javax.commerce.util;

/**
 * A list of name/value pairs, as posted by a form.
 */
public class NameValues
{
}
