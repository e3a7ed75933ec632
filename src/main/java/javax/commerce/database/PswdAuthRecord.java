package javax.commerce.database;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

class PswdAuthRecord extends RecordImpl
{
    /*--------------------------------
    Package-level attributes
    --------------------------------*/
    // Serialized field names; c1 holds the user name, c2 the password's salted hash (HASHED, then
    // salt and hash in Base64). A wallet made before hashing holds the password itself in c2.
    String c1;
    String c2;

    static final String HASHED = "PBKDF2:";
    // As computed before the hashing members came, so wallets made before still read.
    private static final long serialVersionUID = -1664577104312271747L;

    /*--------------------------------
    Package-level methods
    --------------------------------*/
    void verify(Object [] responses)
       throws
            AuthenticationException
    {
        if (responses==null)
        {
            if ((c1==null) && (c2==null))
                return;
            throw new AuthenticationException("Invalid Login");
        }
        if (responses.length!=2)
            throw new AuthenticationException("Invalid Login");
        if ((responses[0] instanceof String) &&
            (((String)responses[0]).length()==0))
            responses[0]=null;
        if ((responses[1] instanceof String) &&
            (((String)responses[1]).length()==0))
            responses[1]=null;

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
             ((c2!=null) && !c2.equals(hashed(responses[1], c2))))
        {
            throw new AuthenticationException("Invalid Login");
        }
    }

    void setResponses(Object [] responses)
        throws AuthenticationException
    {
        if (
            (responses.length!=2) ||
            ((responses[0]!=null) && !(responses[0] instanceof String)) ||
            ((responses[1]!=null) && !(responses[1] instanceof String)))
        {
            throw new AuthenticationException("Bad parameters");
        }
        c1=(String)responses[0];
        c2=(String)responses[1];
        if ((c1!=null)&&(c1.length()==0))
            c1=null;
        if ((c2!=null)&&(c2.length()==0))
            c2=null;
        if (c2!=null)
        {
            byte [] salt=new byte[16];
            new SecureRandom().nextBytes(salt);
            c2=hash(c2,salt);
        }
    }

    /**
     * The form in which password would be stored: hashed with the salt of stored when stored is a
     * hash, else as it is.
     */
    static Object hashed(Object password, String stored)
        throws AuthenticationException
    {
        if (!(password instanceof String) || !stored.startsWith(HASHED))
            return password;
        String salt=stored.substring(HASHED.length(),stored.indexOf('$'));
        return hash((String)password,Base64.getDecoder().decode(salt));
    }

    static String hash(String password, byte [] salt)
        throws AuthenticationException
    {
        try
        {
            byte [] h=SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
                new PBEKeySpec(password.toCharArray(),salt,65536,256)).getEncoded();
            return HASHED+Base64.getEncoder().encodeToString(salt)+"$"+Base64.getEncoder().encodeToString(h);
        }
        catch (GeneralSecurityException e)
        {
            throw new AuthenticationException(e.toString());
        }
    }

}
