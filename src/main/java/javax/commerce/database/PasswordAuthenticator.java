/*
 * Creates a password-protected database file, and opens one once the stored user name and password
 * match. createDatabase refuses an existing file, stores a PswdAuthRecord built from the second
 * response array plus a record naming this authenticator class, then closes the record manager.
 * getChallenges opens the record manager into the shared mgr field and returns the prompt labels.
 * getConnection reads from that same manager, so getChallenges must run first on the same
 * instance.
 */
package javax.commerce.database;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.commerce.gates.DatabaseGate;

public  final class PasswordAuthenticator implements Authenticator
{
    /*--------------------------------
    Private attributes
    --------------------------------*/
    private transient RecordManager mgr;
    /**
     * Prompt order matches the response arrays PswdAuthRecord checks: index 0 is the user name,
     * index 1 the password.
     */
    static public final String [] challenges=new String [] {"Username","Password"};
    

    /*--------------------------------
    Public methods
    --------------------------------*/
    public Component getNewDatabaseUI(AuthenticationListener l)
    {
        return null;
    }

    public  final Component getAuthenticationUI(String dbml,
                                                AuthenticationListener l) 
      throws
              IOException
    {
        return null;
    }
    
    public  void createDatabase(String dbfilename,Object [] a1,
                                                  Object [] a2)
        throws IOException,
               AuthenticationException
    {
        // Keeps an existing database from being replaced.
        if (new File(dbfilename).exists())
            throw new IOException("File exists");
        mgr=new RecordMgrImpl(dbfilename,10);
        PswdAuthRecord rec=new PswdAuthRecord();
        // setResponses throws AuthenticationException unless there are exactly two String-or-null
        // entries, turns empty strings into null, and salts and hashes the password before storing
        // it.
        rec.setResponses(a2);
        // Stored under a fixed id so getConnection can read it back without a lookup.
        mgr.createRecord(rec,Database.RECORD_AUTHENTICATION.longValue());
        mgr.createRecord(Database.createAuthRecord(getClass()),Database.RECORD_AUTHTYPE.longValue());
        // The closed manager stays in mgr, so opening later goes through getChallenges, which sets
        // a fresh one.
        mgr.close();
    }

    public final Object [] getChallenges(String dbfilename)
        throws 
               IOException
    {
        File f=new File(dbfilename);
        if (!f.exists())
        {
            throw new FileNotFoundException(dbfilename);
        }
        mgr=new RecordMgrImpl(dbfilename,10);
        return challenges;
    }

    public  DatabaseGate
                         getConnection(Object a[]) 
     throws AuthenticationException,
            IOException
    {
        // Uses the manager that getChallenges opened on this instance.
        Record rec=mgr.readRecord(Database.RECORD_AUTHENTICATION);
        if (!(rec instanceof PswdAuthRecord))
            throw new AuthenticationException("Incorrect Authentication Strategy"+
                        rec.getClass().getName()+" is the correct "+
                        "strategy.");
        PswdAuthRecord pr=(PswdAuthRecord)rec;
        // verify throws on any mismatch, so the gate below is built only for matching responses.
        pr.verify(a);
        return new DBGateImpl(new DBConnectImpl(mgr,this));
    }

}
