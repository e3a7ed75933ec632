/*
 * JCMException subtype for a missing item, with the same two constructors and cause handling.
 */
package javax.commerce.base;

public class JCMItemNotFoundException
    extends JCMException
{
    public JCMItemNotFoundException(String mess) 
    {
	super(mess);
    }

    public JCMItemNotFoundException(String mess,
				    Exception e)
    {
	super(mess,e);
    }
}
