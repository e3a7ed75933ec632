package javax.commerce.log;

import java.util.NoSuchElementException;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Blob;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.QueryCursor;

/** Cursor for LogPending data.
 */
public class LogPendingCursor extends QueryCursor {
/* data (column) fields (i.e. db_* --> data)*/
	public String db_logTime;
	public String db_operationName;
		public String db_description;
	public String db_running;
	public String db_status; 
	
	public Blob db_checkpointData;
	public Blob db_jcm;
	
	public LogPendingCursor(DatabaseOwnerPermit aDatabaseAdmin, Ticket aTicket) throws Exception {
		// The table name and record class must match, because getFields casts getData() to
		// LogPendingRecord.
		super(aDatabaseAdmin, aTicket, "SystemLogPending.data", false, loadClass("javax.commerce.log.LogPendingRecord"));
	}
	/** read a record from database associated with id
	 * @param id - primary key
	 * @return a LogPendingRecord if it exists
	 * @throws NoSuchElementException if there is no record with id
	 */
	public LogPendingRecord readById(Object id) throws NoSuchElementException {
		try {
			// id must be a String. A wrong type is reported as NoSuchElementException, like a
			// missing row.
			setRowID(makeRowId((String)id));
			return getFields();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new NoSuchElementException(exc.toString());
		}
	}
	/**
	 * change the data associated with id to new data;
	 * the operation name and JCM of the stored record are kept
	 * @param id - primary key
	 * @param data - the new data
	 * @throws NoSuchElementException if there is no record with id
	 */
	public void update(Object id, LogPendingRecord data) throws NoSuchElementException {
		try {
			setRowID(makeRowId((String)id));
			// This must come after setRowID. The cursor's current db_operationName and db_jcm
			// replace whatever the caller put in data, so these two columns are written back
			// unchanged.
			data.db_operationName = db_operationName;
			data.db_jcm = db_jcm;
			setFields(data);
			update();
		} catch (Exception exc) {
			throw new NoSuchElementException(exc.toString()); 
		}
	}
	
	/**
	 * delete the record associated with the primary key
	 * @param id - primary key
	 * @throws NoSuchElementException if the record doesn't exist
	 */
	public void delete(Object id) throws NoSuchElementException {
	    new Exception("OKAY.. DEBUGGING.. ID: " + id + " type: " + id.getClass().getName()).printStackTrace();
		try {
			setRowID(makeRowId((String)id));
			delete();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new NoSuchElementException(exc.toString());
		}
	
	}

	/**
	 * add a new record
	 * @param newData - a LogPendingRecord to be saved
	 * @return a unique primary key assigned to the record
	 * @throws NoSuchElementException if there was an error during insert.
	 */
	public Object insert(LogPendingRecord newData) throws NoSuchElementException {
		Object id=null;
		try {
			setFields(newData);
			insert();
			id = makeUniqueId(getRowID());
			// Unlike the completed cursor, the new key is also stored in newData.uniqueId.
			newData.uniqueId = id;
			return id;
		} catch (Exception e) {
			throw new NoSuchElementException(e.toString());
		}
	}
	/**
	 * Internal method to copy the information from data object into
	 * the db_* (data) column variables in this cursor
	 * @param data - a LogPendingRecord 
	 */
	private void setFields(LogPendingRecord data) {
		// The log time is restamped with the current milliseconds on every insert and update.
		db_logTime = new Long(System.currentTimeMillis()).toString();
		db_operationName = data.db_operationName;
	
		db_jcm = data.db_jcm;
		
		// Callers pass null in these four fields when only db_running should change (see
		// logOperationComplete), so updateField decides what is written for them.
		db_checkpointData = (Blob)updateField(db_checkpointData , data.db_checkpointData);
		db_description 	  = (String)updateField(db_description , data.db_description);
		db_running 		 = (String)updateField(db_running, data.db_running);
		db_status 		 = (String)updateField(db_status, data.db_status);
	}
	/**
	 * Internal method to create a data object representing 
	 * the current record 
	 * @return a LogPendingRecord 
	 */
	private LogPendingRecord getFields() {
		return (LogPendingRecord)getData();
	}
	
	static Class loadClass(String className) {
		Class c;
		try {
	       c = Class.forName(className);
	       return c;
	   } catch (ClassNotFoundException ex) {
	       throw new NoClassDefFoundError(ex.getMessage());
	   }
	}
}
