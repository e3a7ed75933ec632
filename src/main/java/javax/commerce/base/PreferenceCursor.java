package javax.commerce.base;

import java.io.IOException;
import java.util.Enumeration;

import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.Ticket;
import javax.commerce.database.Blob;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;

/**
	An accessor for the "Preferences" table, which lets you store pieces of data that 
	can get recalled at a later time. The constructor's argument must be a legitimate Ticket 
	belonging to the subject. Use the insert() method at the parent class to insert a 
	preference to the database. You may call the set() method to set a non-trivial preference.
*/
public class PreferenceCursor extends Cursor implements DataStoreListener {

	public final static String ACCESS_ROLE="W_OWNER";

	public Blob 		db_preference;
	public String 		db_cassetteID;
	public String 		db_PreferenceName;
	public RowID 		db_PreferenceID;


	public final static String PLACEHOLDER="placeholder";

	private DatabaseOwnerPermit dop;


	public PreferenceCursor(DatabaseOwnerPermit dop, Ticket t) throws Exception {
		super(dop, t, "JECF.Preferences", false);
		this.dop=dop;
	}


	/**
	 * Updates the row at r when r is non-null, otherwise inserts a new row. In both cases the
	 * cassette ID column is left as PLACEHOLDER. The preference ID comes from bid's row, or is
	 * RowID.NULL when bid is null. Returns the row the cursor is on afterwards.
	 */
	public synchronized RowID set(RowID r, String bn, Blob b, BeanID bid)
		throws	NoSuchItemException, IOException, IllegalAccessException {

		String		placeholder=PLACEHOLDER;

		if (r!=null)	{

			// Moving to r loads its stored columns into the db_ fields, so the cassette check
			// below reads the stored value. A bad r throws NoSuchItemException before anything is
			// written.
			setRowID(r);

			if (db_cassetteID.equals(PLACEHOLDER)) {
			//
			// there is a special rule:
			// if ID is placeholder, then we should move it to current
			//
				db_cassetteID=placeholder;

			} else if (!placeholder.equals(db_cassetteID)) {

				//
				// someone else owns this one...
				//
				throw new IllegalAccessException("Access violation -- another cassette owns this preference");
			}

			db_preference=b;
			db_PreferenceName=bn;

			db_PreferenceID=(bid==null? RowID.NULL: bid.beanRowID);

			// update() writes every db_ field back to the current row, so all four must be
			// assigned before this call.
			update();

		} else {

			db_preference=b;
			db_cassetteID=placeholder;
			db_PreferenceName=bn;
			db_PreferenceID=(bid==null? RowID.NULL: bid.beanRowID);

			insert();
		}
		return getRowID();
	}


	/**
		Retrive one row using explicit RowID instead of cassetteID.
		Throws NoSuchItemException in case the RowID is invalid.
	*/

	public synchronized Blob get(RowID r) throws NoSuchItemException, IOException {

		setRowID(r);
		return db_preference;
	}


	public synchronized void delete(RowID r) throws NoSuchItemException, IOException {
		throw new IOException("Delete is not turned on");
	}

	//
	// "Preferences" requires BeanID in order to recall an operation or a ui component!
	//
	public synchronized DataStore getPreference(CommerceContext cc, BeanID bid) throws IOException {
		try {
			// On a hit the cursor sits on the found row. On a miss a row with Blob.NULL is
			// inserted, and the cursor moves to that new row. Either way db_preference below
			// belongs to the current row.
			search(bid.beanRowID);

		} catch (NoSuchItemException nsie) {

			try {
				set(null, bid.beanName, Blob.NULL, bid);

			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.toString());
			}
		}

		// The row ID is the DataStore's token. dataStoreCommitted uses it to return to this row,
		// because the cursor may have moved by then.
		DataStore ds = new DataStore(db_preference, getCurrentRowID());
		ds.setListener(this);
		return ds;
	}


	/**
		In contrast to getPreference(), the name does not have to be persistent... so
		this function can produce preferences for any object -- BeanID is the best one, but
		if it is null then content name is used...
	*/

	public synchronized DataStore	getPrefDataStore(String bn) throws IOException {
		return (getPrefDataStore(bn, null));
	}

	public synchronized DataStore	getPrefDataStore(BeanID bid) throws IOException {
		return (getPrefDataStore(null, bid));
	}

	public synchronized DataStore getPrefDataStore(String bn, BeanID bid) throws IOException {
		Blob	blob=Blob.NULLBLOB;
		try {
			if (bid!=null)
				search(bid.beanRowID);
			else
				search(bn);

		} catch (NoSuchItemException nsie) {

			//
			// if not found then insert a new placeholder row
			//
			try {
				set(null, bn, blob, bid);

			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.toString());
			}
		}

		blob=db_preference;			// if not found then it is NULLBLOB.

		DataStore ds = new DataStore(blob, getCurrentRowID());
		ds.setListener(this);

		return ds;
	}



	public boolean search(RowID rid) throws IOException, NoSuchItemException {
		// Only the first matching row is loaded. Any later row with the same key is ignored.
		Enumeration e = searchTo(getFieldName(3), rid);
		if (!e.hasMoreElements()) {
		    throw new NoSuchItemException();
		}
		nextRow(e);
		return true;
	}


	public boolean search(String s) throws IOException, NoSuchItemException {
		Enumeration e = searchTo(getFieldName(2), s);
		if (!e.hasMoreElements()) {
		    throw new NoSuchItemException();
		}
		nextRow(e);
		return true;
	}


	//
	// Rules:
	// if the new blob is null, or both are NULLBLOB, nothing changes.
	// If it equals the stored one, nothing changes.
	// Otherwise the stored preference is replaced.
	//
	public synchronized boolean dataStoreCommitted(DataStore ds) {
		Blob	blob=ds.getBlob();
		// The token is the row ID given to the DataStore when it was created.
		RowID	i=(RowID) ds.getToken();

		try {
			// The cursor is shared, so it must move back to the DataStore's row before comparing
			// or updating.
			setRowID(i);

			// && binds tighter than ||. The test is therefore "blob is null" or "both new and
			// stored are NULLBLOB".
			if (blob==null || blob.equals(Blob.NULLBLOB) && db_preference.equals(Blob.NULLBLOB)) {
				return true;

			} else if (blob.equals(db_preference)) {

				// same...

			} else {
				try {
					db_preference=blob;
					update();
				} catch (Exception e) {
					e.printStackTrace();
					// A false return tells the DataStore that the commit did not reach the
					// database.
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
