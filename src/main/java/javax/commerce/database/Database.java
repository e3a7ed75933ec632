/*
 * Static helpers that choose the Authenticator for a database file. getAuthenticator reads the
 * auth-type record from the file's reserved records and instantiates the class named there.
 * getDefaultAuthenticator takes a class from a system property or falls back to
 * PasswordAuthenticator. createAuthRecord builds the record that getAuthenticator later reads.
 */
package javax.commerce.database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Database represents a file for storing database information.
 *
 * @see Row
 */

public final class Database
{	
	public static final String PROPERTY_AUTHENTICATOR = "jecf.authenticator";
	
	/**
	 * Passed as the reserved record count to RecordMgrImpl; the three record ids below, 0, 1 and
	 * 2, fall inside it.
	 */
	public static final int RESERVED_RECORDS = 10;
	public static final Long RECORD_TABLE_DIRECTORY = new Long(0);
	public static final Long RECORD_AUTHENTICATION = new Long(1);
	public static final Long RECORD_AUTHTYPE = new Long(2);
	
	public static Authenticator getAuthenticator(String path) throws IOException, AuthenticationException {
		// A missing file fails with FileNotFoundException before any record manager is built.
		if (!(new File(path)).exists()) {
			throw new FileNotFoundException();
		}
		RecordManager rm = new RecordMgrImpl(path, RESERVED_RECORDS);
		try {
			Record r = rm.readRecord(RECORD_AUTHTYPE);
			// A null record also fails this test and is reported as an invalid database.
			if (!(r instanceof AuthRecord)) {
				throw new AuthenticationException("Invalid Database");
			}
			// Class.newInstance needs an accessible no-argument constructor; otherwise one of the
			// catches below turns the failure into AuthenticationException.
			return (Authenticator)Class.forName(((AuthRecord)r).authenticatorClass).newInstance();
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			throw new AuthenticationException("Cannot find authenticator");
		} catch (InstantiationException ie) {
			ie.printStackTrace();
			throw new AuthenticationException("Cannot create authenticator");
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
			throw new AuthenticationException("Cannot create authenticator");
		} finally {
			// Runs on every path, including the exceptions, so the record manager is always
			// closed.
			rm.close();
		}
	}

	public static Authenticator getDefaultAuthenticator() throws AuthenticationException {
		String authenticatorClassName = System.getProperty(PROPERTY_AUTHENTICATOR);
		Class authenticatorClass = PasswordAuthenticator.class;
		// A property naming a class that cannot be loaded or created is only printed, and control
		// falls through to PasswordAuthenticator.
		if (authenticatorClassName != null) {
			try {
				return (Authenticator)Class.forName(authenticatorClassName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			return (Authenticator)authenticatorClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthenticationException();
		}
	}

	public static Record createAuthRecord(Class authenticatorClass) {
		AuthRecord r = new AuthRecord();
		// Only the class name is stored; getAuthenticator loads it again by name with
		// Class.forName.
		r.authenticatorClass = authenticatorClass.getName();
		return r;
	}
}
