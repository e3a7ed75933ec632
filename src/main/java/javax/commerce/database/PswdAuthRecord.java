package javax.commerce.database;

class PswdAuthRecord extends RecordImpl
{
    /*--------------------------------
    Package-level attributes
    --------------------------------*/
    // Serialized field names; c1 holds the user name, c2 the password.
    String c1;
    String c2;

    /*--------------------------------
    Package-level methods
    --------------------------------*/
    void verify(Object [] responses)
       throws
            AuthenticationException
    {
        // A null array passes only when neither value was set; setResponses already turned empty
        // strings into null.
        if (responses==null)
        {
            if ((c1==null) && (c2==null))
                return;
            throw new AuthenticationException("Invalid Login");
        }
        if (responses.length!=2)
            throw new AuthenticationException("Invalid Login");
        // Empty strings become null so they match an unset value; this writes into the caller's
        // array.
        if ((responses[0] instanceof String) &&
            (((String)responses[0]).length()==0))
            responses[0]=null;
        if ((responses[1] instanceof String) &&
            (((String)responses[1]).length()==0))
            responses[1]=null;

        // null matches only null, and a non-String response never equals the stored String.
        if (
			((c1==null) && (responses[0]!=null)) || 
            ((c1!=null) && (responses[0]==null)) ||
             ((c1!=null) && !c1.equals(responses[0])))
        {
            throw new AuthenticationException("Invalid Login");
        }
        if (
			((c2==null) && (responses[1]!=null)) || 
            ((c2!=null) && (responses[1]==null)) ||
             ((c2!=null) && !c2.equals(responses[1])))
        {
            throw new AuthenticationException("Invalid Login");
        }
    }

    void setResponses(Object [] responses)
        throws AuthenticationException
    {
        // There must be exactly two entries, each null or a String; anything else is rejected
        // before any field changes.
        if (
            (responses.length!=2) ||
            ((responses[0]!=null) && !(responses[0] instanceof String)) ||
            ((responses[1]!=null) && !(responses[1] instanceof String)))
        {
            throw new AuthenticationException("Bad parameters");
        }
        c1=(String)responses[0];
        c2=(String)responses[1];
        // Empty values are stored as null, the form verify compares against.
        if ((c1!=null)&&(c1.length()==0))
            c1=null;
        if ((c2!=null)&&(c2.length()==0))
            c2=null;
    }

}
