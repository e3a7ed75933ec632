/*
 * JCMException subtype whose two constructors pass the message and optional cause straight
 * through.
 */
package javax.commerce.base;

public class JCMNotSingletonException
    extends JCMException
{
    public JCMNotSingletonException(String mess) 
    {
	super(mess);
    }

    public JCMNotSingletonException(String mess,
				    Exception e)
    {
	super(mess,e);
    }
}
