/*
 * Exception that can carry an underlying exception; toString appends that cause's description and
 * full stack trace after its own text.
 */
package javax.commerce.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JCMException 
    extends Exception
{
    /**
     * Set only by the two-argument constructor; when it is null, toString adds nothing.
     */
    Exception erem;

    public JCMException(String mess) 
    {
	super(mess);
    }

    public JCMException(String mess,Exception e) 
    {
	super(mess);
	erem = e;
    }

    public String toString() {
	String ret = super.toString();
	if (erem != null) {
	    ret += "\n CAUSED BY :" + erem.toString() + "\n";
	    StringWriter sw = new StringWriter();
	    PrintWriter p = new PrintWriter(sw);
	    erem.printStackTrace(p);
	    ret += sw.toString();
	}
	return ret;
    }
  
}
