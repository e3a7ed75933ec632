/*
 * Maps rows of a database table that stores whole InstallTarget objects, keyed in the first field
 * by the target's toString. The public db_ fields mirror a row: they are read after nextRow and
 * set before update or insert. updateEntry rewrites a found row, newEntry inserts only when the
 * key search throws NoSuchItemException, and delete removes a match. search falls back to scanning
 * every row, and collect gathers the stored targets.
 */
package javax.commerce.cassette;

import java.util.Enumeration;
import java.util.Vector;

import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.util.Debug;

/**
	InstallTargetCacheCursor, private API. 
	
	@see InstallTarget
*/


public final
class InstallTargetCacheCursor extends Cursor {
    public String db_VersionedName;
    public String db_CassetteName;
    public Integer db_MajorVersion;
    public Integer db_MinorVersion;
    /**
     * Holds the whole target object, which collect returns as is.
     */
    public java.io.Serializable db_InstallTarget;
    private final static String _CLASSNAME_ = InstallTargetCacheCursor.class.getName();


    public InstallTargetCacheCursor(DatabaseOwnerPermit dop,
				    Ticket dt,
				    String tablename)
	throws Exception {
		super(dop,dt,tablename,false);
    }


    public void updateEntry(InstallTarget install_Target)
	throws java.io.IOException {
		String m_CassetteName=install_Target.getName();
		Integer m_MajorVersion=new Integer(install_Target.getMajorVersion());
		Integer m_MinorVersion=new Integer(install_Target.getMinorVersion());
		String m_VersionedName=install_Target.toString();

	try {
	    Enumeration e=uniqueSearchTo(getFieldName(0),m_VersionedName);
	    if(e.hasMoreElements()) {
		nextRow(e);
		db_VersionedName=m_VersionedName;
		db_CassetteName=m_CassetteName;
		db_MajorVersion=m_MajorVersion;
		db_MinorVersion=m_MinorVersion;
		db_InstallTarget=install_Target;
		update();
	    }
	} catch(NoSuchItemException nexp) {
	    // A missing cassette surfaces as IOException, while an empty search result silently
	    // changes nothing.
	    throw new java.io.IOException("Cassette "+m_VersionedName+" does not exist in registry");
	}
    }


    public void newEntry(InstallTarget install_Target)
	throws java.io.IOException {
	    String m_CassetteName=install_Target.getName();
	    Integer m_MajorVersion=new Integer(install_Target.getMajorVersion());
	    Integer m_MinorVersion=new Integer(install_Target.getMinorVersion());
	    String m_VersionedName=install_Target.toString();

	try {
	    Enumeration e=uniqueSearchTo(getFieldName(0),m_VersionedName);
	    if(e.hasMoreElements()) {
		// A found key raises IOException; the row is written only in the catch below.
		throw new java.io.IOException("Cassette Already exists in the never-download list");
	    }
	} catch(NoSuchItemException nexp) {
	    db_VersionedName=m_VersionedName;
	    db_CassetteName=m_CassetteName;
	    db_MajorVersion=m_MajorVersion;
	    db_MinorVersion=m_MinorVersion;
	    db_InstallTarget=install_Target;
	    insert();
	}
    }


    /**
     * A missing row is not an error; the call just returns.
     */
    public void delete(CassetteIdentifier cas)
	throws java.io.IOException {
		String nam=cas.toString();

	try {
	    Enumeration e=uniqueSearchTo(getFieldName(0),nam);
	    if(e.hasMoreElements()) {
		delete();
	    }
	} catch(NoSuchItemException e) {
	    return;
	}
    }


    /**
     * Returns true or throws NoSuchItemException, never false; on success the db_ fields hold the
     * matched row.
     */
    public boolean search(CassetteIdentifier identifier)
	throws NoSuchItemException, java.io.IOException {
	    boolean result=false;
	    String name=identifier.toString();
	Enumeration e=uniqueSearchTo(getFieldName(0),name);
	
	if(!e.hasMoreElements()) {
	    /* Fallback: we travel through all the table. */
	    Debug.println(_CLASSNAME_+": HACK:====> Finding row manually in CasRegCursor <====");
	    Enumeration f=rows();
	    while(f.hasMoreElements()) {
		nextRow(f);
		Debug.println(_CLASSNAME_+": "+db_VersionedName+" == "+identifier+" ??");
		if(!db_VersionedName.equals(identifier.toString())) continue;
		/* Match! */
		result=true;
		break;
	    }
	    if(!result) {
		throw new NoSuchItemException();
	    }  
	} else {
	    nextRow(e);
	    result=true;
	}
	return result;
    }


    /**
     * Stops at the first row that fails to load, returning the targets read before it.
     */
    public Vector collect() {
	Enumeration e=rows();
	Vector v=new Vector();
	for(;e.hasMoreElements();) {
	    try {
		nextRow(e);
	    } catch(Exception exp) {
		break;
	    }
	    v.addElement(db_InstallTarget);
	}
	return v;
    }
    
    public Enumeration list() {
	return collect().elements();
    }
}
