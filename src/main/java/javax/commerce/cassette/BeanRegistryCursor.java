package javax.commerce.cassette;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.commerce.base.Constants;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gates.WalletAdminPermit;

/**

This is the interface to the bean registry: one row per commerce bean
registered from a cassette.

interface

	BeanName	(name of the bean, from its CommerceBeanInfo)
	ClassName	(class of the bean)
	BeanType	(bean category, see CommerceBeans.catagorizeToString)
	CassetteID	(versioned name of the cassette holding the class)

A bean is identified by the RowID of its row (see BeanID).

 */

public final class BeanRegistryCursor
    extends Cursor
{

public static final String ACCESS_ROLE = "W_OWNER";
/**
 * The search methods depend on this column order: index 0 is the bean name, 1 the class name, 2
 * the bean type, 3 the cassette.
 */
public String db_BeanName;
public String db_ClassName;
public String db_BeanType;
public String db_CassetteID;

private WalletAdminPermit walletPermit;

/**
 * constructor
 */
public BeanRegistryCursor(WalletAdminPermit walletPermit,
			  DatabaseOwnerPermit databasePermit,
			  Ticket ticket)
	throws Exception
{
    super(databasePermit,
	  ticket,
	  Constants.TABLE_BEANREGISTRY,
	  false);
    // May be null; CassetteRegistry passes null.
    this.walletPermit = walletPermit;
}

/**
 * The BeanID of the row the cursor is on.
 */
public synchronized BeanID getBeanID()
{
    // Holds only after the cursor has been moved to a row; db_BeanName is that row's.
    return new BeanID(getCurrentRowID(), db_BeanName);
}

/**
 * Moves the cursor to the given row and returns its BeanID.
 */
public synchronized BeanID getBeanID(RowID beanRow)
	throws NoSuchItemException, IOException
{
    if (beanRow == null) {
	// A null row raises the same exception as a missing one, so callers handle one case.
	throw new NoSuchItemException("null bean row");
    }
    // setRowID loads the row's columns into the db_ fields that getBeanID reads.
    setRowID(beanRow);
    return getBeanID();
}

/**
 * The BeanIDs of the beans with the given name, in registry order.
 */
public synchronized Enumeration beansOfName(String beanName)
	throws IOException
{
    return collect(0, beanName);
}

/**
 * The BeanIDs of the beans of the given category (Instrument, Protocol,
 * Operation, Service, WalletUI, Preference, ServiceUI, Gate), in registry
 * order.
 */
public synchronized Enumeration beansOfType(Class beanType)
	throws IOException
{
    // Matches only rows whose BeanType holds the category class's full name.
    return collect(2, beanType.getName());
}

/**
 * The BeanIDs of the beans of the given class, in registry order.
 */
public synchronized Enumeration beansOfClassName(String className)
	throws IOException
{
    return collect(1, className);
}

/**
 * Reads every matching row while holding the cursor, so the enumeration
 * returned does not depend on where the cursor is moved later. No match
 * gives an empty enumeration.
 */
private Enumeration collect(int field, String key)
	throws IOException
{
    Vector v = new Vector();
    Enumeration search;
    try {
	// searchTo throws when nothing matches; that case gives an empty enumeration.
	search = searchTo(getFieldName(field), key);
    } catch (NoSuchItemException nsie) {
	return v.elements();
    }
    while (search.hasMoreElements()) {
	RowID r = (RowID) search.nextElement();
	// Null entries and rows that cannot be reached are skipped rather than failing the search.
	if (r == null) continue;
	try {
	    setRowID(r);
	} catch (NoSuchItemException nsie) {
	    continue;
	}
	// db_BeanName is read right after setRowID, so it belongs to row r.
	v.addElement(new BeanID(r, db_BeanName));
    }
    // The cursor is left on the last matching row, not where it was before.
    return v.elements();
}

/**
 * Registers a bean of a cassette. A class already registered for the same
 * cassette keeps its row, which is updated; otherwise a row is added.
 * @return the BeanID of the row
 */
synchronized BeanID register(String beanName, String className,
			     String beanType, CassetteIdentifier cid)
	throws IOException
{
    // The cassette is stored as its versioned string; getCassetteIdentifier parses it back.
    String cassette = cid.toString();
    try {
	Enumeration search = searchTo(getFieldName(1), className);
	while (search.hasMoreElements()) {
	    RowID r = (RowID) search.nextElement();
	    if (r == null) continue;
	    try {
		setRowID(r);
	    } catch (NoSuchItemException nsie) {
		continue;
	    }
	    // The same class in another cassette, or another version, keeps a row of its own.
	    if (cassette.equals(db_CassetteID)) {
		db_BeanName = beanName;
		db_BeanType = beanType;
		// Class name and cassette already match, so only name and type change.
		update();
		return getBeanID();
	    }
	}
    } catch (NoSuchItemException nsie) {
	// not registered yet
    }
    // All four fields are set because the cursor may still hold the last row it looked at.
    db_BeanName = beanName;
    db_ClassName = className;
    db_BeanType = beanType;
    db_CassetteID = cassette;
    insert();
    return getBeanID();
}

/**
 * The cassette of the row the cursor is on.
 */
synchronized CassetteIdentifier getCassetteIdentifier()
	throws MalformedCassetteIdStringException
{
    // Throws when the stored string is not a valid versioned name.
    return new CassetteIdentifier(db_CassetteID);
}
}
