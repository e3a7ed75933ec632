package javax.commerce.log;

import java.util.NoSuchElementException;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Blob;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.QueryCursor;

/** Cursor for LogCompleted data.
 */
public class LogCompleteCursor extends QueryCursor {
/* data (column) fields (i.e. db_* --> data)*/
	public String db_logTime;
	public String db_operationName;
	public String db_class;
	public String db_target;
	public String db_protocolDesc;
	public String db_instrumentDesc;
	public String db_description;
	public String db_statusResult;
	public String db_totalAmount;
	public String db_comment;
	public String db_status;
	public Blob db_receipts;
	public Blob db_jcm;

	public LogCompleteCursor(DatabaseOwnerPermit aDatabaseAdmin, Ticket aTicket) throws Exception {
		// The table name and record class must match: getFields casts getData() to
		// LogCompletedRecord, so changing one means changing the other.
		super(aDatabaseAdmin, aTicket, "SystemLogComplete.data", false, loadClass("javax.commerce.log.LogCompletedRecord"));
	}
	/** read a record from database associated with id
	 * @param id - primary key
	 * @return a LogCompletedRecord if it exists
	 * @throws NoSuchElementException if there is no record with id
	 */
	public LogCompletedRecord readById(Object id) throws NoSuchElementException {
		try {
			// id must be a String. Any other type throws ClassCastException, which is reported the
			// same way as a missing row.
			setRowID(makeRowId((String)id));
			return getFields();
		} catch (Exception exc) {
			// Every failure, not only a missing row, is reported as NoSuchElementException
			// carrying the original exception text.
			throw new NoSuchElementException(exc.toString());
		}
	}
	/**
	 * change the data associated with id to new data
	 * @param id - primary key
	 * @param data - the new data
	 * @throws NoSuchElementException if there is no record with id
	 */
	public void update(Object id, LogCompletedRecord data) throws NoSuchElementException {
		try {
			setRowID(makeRowId((String)id));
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
		try {
			setRowID(makeRowId((String)id));
			delete();
		} catch (Exception exc) {
			throw new NoSuchElementException(exc.toString());
		}
	
	}

	/**
	 * add a new record
	 * @param newData - a LogCompletedRecord to be saved
	 * @return a unique primary key assigned to the record
	 * @throws NoSuchElementException if there was an error during insert.
	 */
	public Object insert(LogCompletedRecord newData) throws NoSuchElementException {
		Object id=null;
		try {
			setFields(newData);
			insert();
			// The key comes from the row id of the row just inserted. Unlike
			// LogPendingCursor.insert, newData.uniqueId is not set.
			id = makeUniqueId(getRowID());
			return id;
		} catch (Exception e) {
			throw new NoSuchElementException(e.toString());
		}
	}
	/**
	 * Internal method to copy the information from data object into
	 * the db_* (data) column variables in this cursor
	 * @param data - a LogCompletedRecord 
	 * @exception Exception if anything goes wrong 
	 */
	private void setFields(LogCompletedRecord data) throws Exception {
		// The log time is always stamped now, as decimal milliseconds text (e.g. "1000000000000").
		// Any db_logTime in data is ignored, so an update also restamps it.
		db_logTime = new Long(System.currentTimeMillis()).toString();
		db_operationName = data.db_operationName; 
		db_class = data.db_class; 
		db_target = data.db_target; 
		db_protocolDesc = data.db_protocolDesc; 
		db_instrumentDesc = data.db_instrumentDesc; 
		db_description = data.db_description; 
		db_statusResult = data.db_statusResult; 
		db_totalAmount = data.db_totalAmount;
		db_comment = data.db_comment;

		// LogCompletedRecord.db_origin has no column in this cursor and is never stored.
		db_jcm = data.db_jcm;
		db_receipts = data.db_receipts;
		db_status = data.db_status;

	}
	/**
	 * Internal method to create a data object representing 
	 * the current record 
	 * @return a LogCompletedRecord 
	 */
	private LogCompletedRecord getFields() {
		return (LogCompletedRecord)getData();
	}
	
	/**
	 * An unloadable class becomes an unchecked NoClassDefFoundError whose message is the lookup
	 * failure text.
	 */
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
