/*
 * Wraps the JECF.Instrument table as a cursor that looks up, inserts, updates and deletes
 * instrument rows keyed by name. Each change is reported by row ID to the wallet permit given at
 * construction. The public db_ fields hold the current row's columns: the mutators fill them
 * before insert or update and read the row ID afterward. Each mutator does its database work while
 * holding the cursor's lock, and calls the permit only after releasing it and only when a row was
 * written or removed.
 */
package javax.commerce.base;

import java.util.Enumeration;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Blob;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gates.WalletAdminPermit;

/**

This is the interface to the instrument registry.

The export list allows the following operations:

	search
	enumerate
	new instrument
	update instrument
	delete instrument

interface

	Cardname		(Name of card - unique)
	RowID		(type ID)
	Blob		(initial card data)

 */

public final class InstrumentCursor
    extends Cursor
{

public static final String ACCESS_ROLE = "W_OWNER";
public String db_InstrumentName;
public RowID db_InstrumentID;
public Blob db_InstrumentData;

private WalletAdminPermit walletPermit;

/**
 * constructor
 */
public InstrumentCursor(WalletAdminPermit walletPermit,
			DatabaseOwnerPermit databasePermit,
			Ticket ticket)
	throws Exception
{
    super(databasePermit,
	  ticket,
	  "JECF.Instrument",
	  false);
    this.walletPermit = walletPermit;
}

public void updateInstrument(
	/** Instrument database name */
	String instrumentName,
	/** identifies the instrument type */
	RowID instrumentID,
	/** bean parameter data */
	Blob instrumentData)
	throws java.io.IOException
{
    // x stays null when the name search yields an empty enumeration, so no listener call is made;
    // a NoSuchItemException from the search is rethrown as an IOException naming the instrument.
    RowID x = null;
    synchronized (this) {
	try {
	    // Field 0 is searched by name, and nextRow is called before the db_ fields are overwritten
	    // and update runs.
	    Enumeration search = uniqueSearchTo(getFieldName(0), instrumentName);
	    if (search.hasMoreElements()) {
		nextRow(search);
		db_InstrumentName = instrumentName;
		db_InstrumentID = instrumentID;
		db_InstrumentData = instrumentData;
		update();
		x = getCurrentRowID();
	    }
	} catch (NoSuchItemException nsie) {
	    throw new java.io.IOException("Instrument " + instrumentName + " does not exist in registry");
	}
    }
    // The permit is called outside the synchronized block, so its callback does not run while this
    // cursor's lock is held.
    if (x != null) {
	walletPermit.instrumentChanged(x);
    }
}


public void newInstrument(
	/** Instrument database name */
	String instrumentName,
	/** identifies the instrument type */
	RowID instrumentID,
	/** bean parameter data */
	Blob instrumentData)
	throws java.io.IOException
{
    RowID x = null;
    synchronized (this) {
	try {
	    // Here a missing name is the normal path: the search's NoSuchItemException leads to the
	    // insert, while a match throws IOException. If the search returns an empty enumeration
	    // without throwing, nothing is inserted and no listener is called.
	    Enumeration search = uniqueSearchTo(getFieldName(0), instrumentName);
	    if (search.hasMoreElements()) {
		throw new java.io.IOException("Instrument " + instrumentName + " already exists!");
	    }
	} catch (NoSuchItemException nsie) {
	    db_InstrumentName = instrumentName;
	    db_InstrumentID = instrumentID;
	    db_InstrumentData = instrumentData;
	    insert();
	    x = getCurrentRowID();
	}
    }
    if (x != null) {
	walletPermit.instrumentAdded(x);
    }
}

public void deleteInstrument(String instrumentName)
	throws java.io.IOException
{
    boolean gotOne = false;
    RowID x = null;
    synchronized (this) {
	try {
	    Enumeration search = uniqueSearchTo(getFieldName(0), instrumentName);
	    if (search.hasMoreElements()) {
		nextRow(search);
		// The row ID is read before delete() so that the removed row can still be reported after
		// the lock is released.
		x = getCurrentRowID();
		delete();
		gotOne = true;
	    }
	} catch (NoSuchItemException nsie) {
	    throw new java.io.IOException("Instrument " + instrumentName + " does not exist in registry");
	}
    }
    if (gotOne) {
	walletPermit.instrumentRemoved(x);
    }
}


/**
 * Search for an instrument name
 * @return true if the name is found
 */
public synchronized boolean search(String instrumentName)
	throws
	    NoSuchItemException,
	    java.io.IOException
{
    // Returns true or throws; it never returns false. A match also advances the cursor with
    // nextRow.
    boolean rc = true;	
    Enumeration enumeration = uniqueSearchTo(getFieldName(0),instrumentName);
    if (enumeration.hasMoreElements() == false) {
	throw new NoSuchItemException();
    }
    nextRow(enumeration);
    return rc;
} 
	

/**
 * Searches field 1, which is compared with the type RowID, and returns every match, unlike search.
 * An empty result throws NoSuchItemException instead of returning an empty enumeration.
 */
public synchronized Enumeration enumerateForInstrument(RowID type)
	throws
	    NoSuchItemException,
	    java.io.IOException
{
    Enumeration result = 
	searchTo(getFieldName(1),
		 type);
    if (result.hasMoreElements() == false) {
	throw new NoSuchItemException();
    }
    return result;
}
}
