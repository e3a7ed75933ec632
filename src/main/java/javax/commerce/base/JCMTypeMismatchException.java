/*
 * JCMException subtype for a type mismatch; both constructors forward the message and optional
 * cause unchanged.
 */
package javax.commerce.base;

public class JCMTypeMismatchException
    extends JCMException
{
    public JCMTypeMismatchException(String mess) 
    {
	super(mess);
    }

    public JCMTypeMismatchException(String mess,
				    Exception e)
    {
	super(mess,e);
    }
}
