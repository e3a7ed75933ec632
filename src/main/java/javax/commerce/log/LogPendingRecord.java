package javax.commerce.log;

import javax.commerce.database.Blob;

/** 
 * Data Object used to read/write/find records in the LoggingDatabase
 * for the LoggingGate. 
 */

public class LogPendingRecord {
/**********
 * Value of db_running while the operation is running.
 ***********************/
	public static String RUNNING_FLAG = "t";
	
// primary key for the LoggingDatabase
	public Object uniqueId;
/**************
 * DATA FIELDS:
 ***********/
	public String db_logTime;
	public String db_operationName;	// user settable
		public String db_description;

	public String db_status; //String depending on op.
	/**
	 * Only RUNNING_FLAG means running. Clearing writes "f", and a new record starts with "".
	 */
	public String db_running; //flag for if Op. is currently running
	
	/**
	 * pendingOperationStart resumes from this only when it is non-null with size() greater than 1.
	 * Otherwise the operation starts fresh.
	 */
	public Blob db_checkpointData; //state of op.
	public Blob db_jcm;
	/**
	 * creates a LogPendingRecord.
	 */
	public LogPendingRecord() {
		// Text fields default to "" so equals() checks such as the running test never meet null.
		uniqueId = db_operationName = db_description = db_status = db_running = "";
		
		db_checkpointData = new Blob("".getBytes());
		db_jcm = new Blob("".getBytes());
	}

}
