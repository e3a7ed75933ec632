package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;

/**
	CasRegCursor, private API.

	The cassette registration table: one row per registered cassette,
	keyed by its versioned name (CassetteIdentifier.toString()). A row
	holds the install target, the jar file in the cache, its digest,
	the roles it was signed for, its modification time and its size.

	@see CassetteRegistry
*/
public final
class CasRegCursor extends Cursor {
    /**
     * Field order matters: getFieldName(0) is the versioned name that every search uses.
     */
    public String db_VersionedName;
    public String db_CassetteName;
    public Integer db_MajorVersion;
    public Integer db_MinorVersion;
    public String db_JarFile;
    public Long db_ModifiedTime;
    public Long db_Size;
    public java.io.Serializable db_MD5;
    public java.io.Serializable db_Roles;
    public java.io.Serializable db_InstallTarget;


    CasRegCursor(DatabaseOwnerPermit dop,
		 Ticket dt,
		 String tablename)
	throws Exception {
		super(dop,dt,tablename,false);
    }


    private void setEntry(InstallTarget it, File jar, Serializable md5,
			  Role[] roles, Long mt, Long sz) {
	// The key comes from toString, the same form search looks up with CassetteIdentifier.toString.
	db_VersionedName=it.toString();
	db_CassetteName=it.getName();
	db_MajorVersion=new Integer(it.getMajorVersion());
	db_MinorVersion=new Integer(it.getMinorVersion());
	// the row manager takes no null values: a missing file, time or size
	// is stored as empty or 0
	db_JarFile=(jar==null)?"":jar.getPath();
	db_ModifiedTime=(mt==null)?new Long(0):mt;
	db_Size=(sz==null)?new Long(0):sz;
	db_MD5=md5;
	// The Role[] is stored as Serializable; getCassetteRoles casts it back.
	db_Roles=roles;
	db_InstallTarget=it;
    }


    /**
     * Inserts a row for a cassette that has none yet.
     */
    synchronized void newEntry(InstallTarget it, File jar, Serializable md5,
			       Role[] roles, Long mt, Long sz)
	throws IOException {
	try {
	    // uniqueSearchTo throws NoSuchItemException when there is no row. Only that path inserts;
	    // a found row raises IOException.
	    Enumeration e=uniqueSearchTo(getFieldName(0),it.toString());
	    if(e.hasMoreElements()) {
		throw new IOException("Cassette "+it+" is already registered");
	    }
	} catch(NoSuchItemException nexp) {
	    setEntry(it,jar,md5,roles,mt,sz);
	    insert();
	}
    }


    /**
     * Overwrites the row of a registered cassette.
     */
    synchronized void updateEntry(InstallTarget it, File jar, Serializable md5,
				  Role[] roles, Long mt, Long sz)
	throws IOException {
	try {
	    // search leaves the cursor on the row that update overwrites.
	    search(it);
	} catch(NoSuchItemException nexp) {
	    throw new IOException("Cassette "+it+" does not exist in registry");
	}
	setEntry(it,jar,md5,roles,mt,sz);
	update();
    }


    /**
     * Deleting an unregistered cassette does nothing.
     */
    synchronized void delete(CassetteIdentifier cas)
	throws IOException {
	try {
	    search(cas);
	    delete();
	} catch(NoSuchItemException e) {
	    return;
	}
    }


    /**
     * Never returns false: it returns true with the cursor on the row of the
     * cassette, or throws NoSuchItemException.
     */
    synchronized boolean search(CassetteIdentifier identifier)
	throws NoSuchItemException, IOException {
	Enumeration e=uniqueSearchTo(getFieldName(0),identifier.toString());
	if(!e.hasMoreElements()) {
	    throw new NoSuchItemException(identifier.toString());
	}
	// nextRow loads the found row into the db_ fields.
	nextRow(e);
	return true;
    }


    /**
     * The install targets of all registered cassettes, in row order. A row
     * that cannot be read ends the list.
     */
    synchronized Vector collect() {
	Enumeration e=rows();
	Vector v=new Vector();
	while(e.hasMoreElements()) {
	    RowID r=(RowID)e.nextElement();
	    if(r==null) continue;
	    try {
		setRowID(r);
	    } catch(Exception exp) {
		break;
	    }
	    // Records the row on the target, so it knows where it is registered.
	    if(db_InstallTarget instanceof CassetteIdentifier) {
		((CassetteIdentifier)db_InstallTarget).setRegistrationRow(r);
	    }
	    v.addElement(db_InstallTarget);
	}
	return v;
    }
}
