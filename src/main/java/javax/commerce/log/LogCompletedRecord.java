package javax.commerce.log;

import javax.commerce.database.Blob;

/** 
 * Data Object used to read/write/find records in the LoggingDatabase
 * for the LoggingGate. 
 */

public class LogCompletedRecord {
	/**
	 * logOperationComplete compares db_statusResult with STATUS_COMPLETE. Any other value,
	 * including STATUS_CANCELED, leaves the operation in the pending log.
	 */
	static public final String STATUS_COMPLETE = "Complete";
	static public final String STATUS_CANCELED = "Canceled";

// primary key for the LoggingDatabase
	public Object uniqueId;
/**************
 * DATA FIELDS:
 ***********/
	public String db_logTime;

		public String db_operationName;	// user settable

		public String db_origin;
		public String db_target;	// user settable

		public String db_protocolDesc;
		public String db_instrumentDesc;
		public String db_description;
		public String db_statusResult;
		public String db_totalAmount;

		public String db_comment;// user settable

		public String db_class;
	
	public String db_status;
	public Blob db_receipts;
	public Blob db_jcm;

	/**
	 * creates a LogCompletedRecord.
	 */
	public LogCompletedRecord() {
		// Text fields start as "" rather than null, so the length() and equals() calls made on
		// them do not fail. db_logTime and db_origin stay null.
		uniqueId = db_operationName = db_description = db_class = db_target = 
		db_protocolDesc = db_instrumentDesc = db_totalAmount = db_comment = db_statusResult = db_status = "";

		// Blobs also start empty rather than null.
		db_jcm = new Blob("".getBytes());
		db_receipts = new Blob("".getBytes());
	}

}
