package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.util.BASE64Decoder;
import javax.commerce.util.BASE64Encoder;
import javax.commerce.util.CharacterDecoder;

/*

This class goes from java-normal (ie bean) objects to Row objects:
the public fields named db_* of a subclass are stored as the
columns of a table.  Only a single row is checked out at a time,
and it is only accessed within synchronized methods.

*/
public abstract class Cursor
{

	/*
	** CONSTANTS
	*/


	private static final int TRANS_AUTOCOMMIT = 0;
	private static final int TRANS_USER       = 1;
	private static final int TRANS_EXTERNAL   = 2;
	private static final int TRANS_NONE       = 3;

	/*
	** INSTANCE VARIABLES
	*/


	private TableOwnerPermit theTable;
	private Row row;
	/**
	 * Only TRANS_AUTOCOMMIT makes beforeDBOperation and afterDBOperation open and close
	 * transactions; under the initial TRANS_NONE both do nothing.
	 */
	private int XACTION_TYPE = TRANS_NONE;

	private String currentSort;

	protected DBReflect dbReflector;
	protected DatabaseOwnerPermit theDB;


	/*
	** METHODS
	*/


	public Cursor (DatabaseOwnerPermit db, Ticket t, String aTableName, boolean createIfMissing)
		throws Exception
	{
			// theDB and dbReflector must be set before openTable runs, since it may call
			// beforeDBOperation (uses theDB) and getTableDescriptor (uses dbReflector).
			theDB = db;
			// Throws if the subclass has no public db_* fields or one has an unmapped type, so no
			// Cursor exists without a usable column layout.
			dbReflector = new DBReflect(this); 
			// SEE IF THIS EXISTS
			//
			// the table is always created when missing
			openTable(theDB, t, aTableName, true);
	}

	public String getFieldName (int n) {
		return (dbReflector.getFieldName(n));
	}

	// ABSTRACT:
	//		
	//		Returns table descriptor of row object 
	//		as it was laid out by subtype.
	//
	protected TableDescriptor getTableDescriptor() {
		return dbReflector.getTableDescriptor();
	}

	// ABSTRACT:
	//		
	//		Begins a transaction when in autocommit mode.
	//		
	protected synchronized void beforeDBOperation ()
		throws IOException
	{

		// Outside autocommit mode the caller owns the transaction, so nothing is begun here.
		if (XACTION_TYPE == TRANS_AUTOCOMMIT) {
			theDB.beginTransaction();
		}

	}
	/**
	 * Pairs with beforeDBOperation: true commits and false rolls back. Callers pass false in their
	 * IOException path before rethrowing.
	 */
	protected synchronized void afterDBOperation (boolean b)
		throws IOException
	{

		if (XACTION_TYPE == TRANS_AUTOCOMMIT) {

			if (b) {
				theDB.commit();
			} else {
				theDB.rollback();
			}
		}

	}

	public synchronized void beginWork ()
	{

		new Exception("NOT YET IMPLEMENTED").printStackTrace();

	}
	public synchronized void useTransaction (Transaction t)
		throws IOException 
	{
		throw new Error("TRYING TO SET TRANSACTION IN Cursor!!");
	}
	public synchronized void stopUsingTransaction()
	{
		throw new Error("TRYING TO STOP USING TRANSACTION IN Cursor!!");
	}
	public synchronized void commitWork ()
	{

		new Exception("NOT YET IMPLEMENTED").printStackTrace();

	}
	public synchronized void rollbackWork ()
	{

		new Exception("NOT YET IMPLEMENTED").printStackTrace();

	}

	// ABSTRACT:
	//		
	//		Should be called when class is init'ed. Will
	//		open or create tables with this instances'
	//		field descriptors.
	//		The descriptors are gotten from all public
	//		fields named db_* inside subtype.
	//
	protected synchronized TableOwnerPermit openTable (DatabaseOwnerPermit db, Ticket t, String aTableName, boolean createIfMissing)
		throws DbException, IOException, TicketNotValidException
	{

			try {
				// A lookup comes first; only TableNotFoundException leads to creating the table.
				theTable = db.getTableOwnerPermit(t,aTableName);
			} catch (TableNotFoundException e) {
				if (!createIfMissing) {
					throw e;
				} else {
					try { 
					 	Role r = t.getRole();
						beforeDBOperation(); 
						// The ticket's role is passed as both role arguments of createTable.
						theTable = db.createTable(aTableName, getTableDescriptor() ,r,r);
						afterDBOperation(true);
					} catch (IOException e2) {
						afterDBOperation(false);
						throw e2;
					}
				}
			}
			return (theTable);
	}

	// ABSTRACT:
	//		
	//		Sets Cursor ivars from the given row.
	//		
	protected synchronized void setFields (Row r)
		throws Exception
	{
		dbReflector.fillObject(r, this);
	}
	// ABSTRACT:
	//		
	//		Creates a new row filled in with this
	//		objects' field values.
	//		
	private synchronized Row createRow ()
		throws IOException
	{
		Row r = null;
		try {
			// Any reflection failure is rethrown as IOException, so callers handle a single
			// exception type.
			r = dbReflector.createRow(theTable, this);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new IOException("CANNOT CREATE ROW: "+e.toString());
		}
		return r;
	}
		
	public String getTableName ()
	{
		return (theTable.getName());
	}

	public String describeTable (String tableName) 
	{
		return getTableDescriptor().toString();
	}

	public synchronized void sortBy (String sortName, boolean autoInsertableUnique) 
		throws IOException 
	{

			// An index is created only when none exists under that name, so autoInsertableUnique
			// takes effect only when the index is first made.
			if (theTable.getIndex(sortName) == null) {

				// ** ACTUALLY CREATE NOW .. **
				try {
					beforeDBOperation();
					IndexDescriptor indexDesc = new IndexDescriptor(theTable.getTableDescriptor(), sortName, autoInsertableUnique);
					theTable.addIndex(indexDesc);
					currentSort = sortName;
					afterDBOperation(true);
				} catch (IOException e2) {
					afterDBOperation(false);
					throw e2;
				}

			} 
	}


	public synchronized RowID getCurrentRowID() {
		if (row==null) return null;
		return row.getRowID();
	}
	public synchronized RowID getRowID() {
		if (row==null) return null;
		return row.getRowID();
	}
	public synchronized void setRowID(RowID rowid) 
		throws IOException, NoSuchItemException
	{
		try {
			// A failed read is reported as NoSuchItemException, apart from the IOException raised
			// when copying into the fields fails.
			row = theTable.readRow(rowid);
		} catch (IOException e) {
			throw new NoSuchItemException(e);
		}
		try {
			setFields(row);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("CANNOT setFields() : "+e.toString());
		}
	}

	
	public synchronized Enumeration rows() {
		try {
			// On IOException an empty Enumeration is returned, so a read failure looks the same as
			// an empty table.
			return theTable.select(null,null, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return new Vector().elements();
		}
	}
	public synchronized Enumeration rows(String sortedBy) 
		throws NoSuchItemException
	{

			Enumeration e = null;	

			try {

				// Makes sure a non-unique index exists before selecting through it.
				sortBy(sortedBy, false);
				e = theTable.select(sortedBy, null, 1);

			} catch (IOException e2) {
				e2.printStackTrace();
				throw new NoSuchItemException(e2);
			}

			// An empty result becomes NoSuchItemException, so callers never get back an empty
			// Enumeration.
			if ((e==null)||(!e.hasMoreElements())) {
				throw new NoSuchItemException();
			}
			return e;
	}
	public synchronized Enumeration searchTo (String indexName, Object indexObject) 
		throws IOException, NoSuchItemException
	{

			Enumeration e = null;	

			try {

				beforeDBOperation();
				sortBy(indexName, false);
				afterDBOperation(true);
				e = theTable.select(indexName, new Object[] {indexObject}, 0);

			} catch (NotFoundException e2) {
				throw new NoSuchItemException(e2);
			}

			if ((e==null)||(!e.hasMoreElements())) {
				throw new NoSuchItemException();
			}
			return e;
	}

	public synchronized Enumeration uniqueSearchTo (String indexName, Object indexObject) 
		throws IOException, NoSuchItemException
	{

			Enumeration e = null;	

			try {

				beforeDBOperation();
				// Asks for a unique index, but an index that already exists keeps its kind.
				sortBy(indexName, true);
				afterDBOperation(true);

				e = theTable.select(indexName, new Object[] {indexObject}, 0);

			} catch (NotFoundException e2) {
				throw new NoSuchItemException(e2);
			}

			if ((e==null)||(!e.hasMoreElements())) {
				throw new NoSuchItemException();
			}
			return e;
	}


	/**
	 * Loads the next RowID from e into this object's fields. Both the end of e and a failed read
	 * surface as NoSuchElementException.
	 */
	public synchronized void nextRow(Enumeration e) 
		throws IOException, NoSuchElementException
	{
			try {
				RowID r = ((RowID)e.nextElement());
				// the enumeration may return null objects; nothing to read then
				if (r==null) {
					return;
				}
				setRowID(r);
			} catch (NoSuchItemException e2) {
				e2.printStackTrace();
				throw new NoSuchElementException();
			}
			Thread.yield();
	}

	// FILING CABINET COMMANDS :
	//		
	//		Inserts a new row built from the fields
	//		of the current object.
	//
	public synchronized void insert() 
		throws IOException
	{
		 // row is replaced before the insert, so after a failed insert it holds the unsaved row.
		 row = createRow();
		try {
			beforeDBOperation();
			theTable.createRow(row);
			afterDBOperation(true);
		} catch (IOException e) {
			afterDBOperation(false); 
			throw e;
		}
	}
					
	public synchronized void update() 
		throws IOException
	{
		if (row==null) {
			throw new IOException("Attempted delete on null RowID in Cursor class");
		}
		try {
			beforeDBOperation();
			// The held row is refilled from the current field values, so the write reflects the
			// fields as they are now.
			dbReflector.fillRow(row, this);
			theTable.updateRow(row);
			afterDBOperation(true);
		} catch (IOException e1) {
			afterDBOperation(false); 
			throw e1;
		} catch (Exception e) {
			afterDBOperation(false); 
			e.printStackTrace();
			throw new DbException(e.toString());
		}
	}
	public synchronized void delete() 
		throws IOException
	{
		// Needs a current row, loaded by setRowID, nextRow or insert.
		if (row==null) {
			throw new IOException("Attempted delete on null RowID in Cursor class");
		}
		try {
			beforeDBOperation();
			theTable.deleteRow(row);
			afterDBOperation(true);
			// row is cleared on success and on failure, so another update or delete first needs a
			// row loaded again.
			row = null;
		} catch (IOException e) {
			afterDBOperation(false); 
			row = null;
			throw e;
		}
	}

	/***************************************************************
	*
	* Convenience Functions:
	*  	
	*		blobToBase64      returns base64 string for binary Blob
	*		base64ToBlob      returns binary Blob for base64 string in
	*		bytesToBase64     returns base64 string from byte array
	*		base64ToBytes     returns byte array from base64 string 
	*
	*/

	/**
	 * convert blob (in binary) to base64 string.
	 */
	public static final String blobToBase64(Blob rtn) {
		// base64ToBlob reverses this: the Blob's data bytes are encoded.
		BASE64Encoder base64Encoder = new BASE64Encoder(); 
		return base64Encoder.encode(rtn.getData()); 
	}

	/**
	 *
	 * convert base64 (in ascii) to binary blob;
	 */
	public static final Blob base64ToBlob(String rtn) 
		throws IOException
	{
		CharacterDecoder decoder = new BASE64Decoder(); 
		byte[] decode = decoder.decodeBuffer(rtn); 
		return new Blob(decode);
	}


	/**
	 * convert byte[] to base64 string.
	 */
	public static final String bytesToBase64(byte[] rtn) {
		BASE64Encoder base64Encoder = new BASE64Encoder(); 
		return base64Encoder.encode(rtn); 
	}

	/**
	 *
	 * convert base64 (in ascii) to raw byte[].
	 *
	 */
	public static final byte[] base64ToBytes(String rtn) 
		throws IOException
	{
		CharacterDecoder decoder = new BASE64Decoder(); 
		byte[] decode = decoder.decodeBuffer(rtn); 
		return decode;
	}

}
