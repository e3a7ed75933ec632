/*
 * Storage contract for records: create, read, write and delete by long id, plus transactions,
 * caching and diagnostics.
 */
package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;

/**
Manage the internal structures of the database.
*/

public interface RecordManager {
	public Transaction createTransaction() throws IOException;

	public void deleteRecord(long recordID) throws IOException;

	public long createRecord(Record record) throws IOException;

	/**
	 * Stores the record under an id the caller chooses, as PasswordAuthenticator does with its
	 * fixed authentication ids.
	 */
	public long createRecord(Record record, long trueRecord_number)
		throws IOException;

	public void writeRecord(Record record) throws IOException;

	public Record readRecord(long recordID) throws IOException;

	public Record cachedRead(Long l) throws IOException;

	public void flushCaches();

	public Object getSyncObject();

	public void dump(PrintStream out, int onlyIdx)
		throws IOException;

	public void consistencyCheck(PrintStream out)
		throws IOException;

	public double getPercentFragmented() throws IOException;

	public void close() throws IOException;
}
