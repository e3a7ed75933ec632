/*
 * Id and transaction numbers that RecordImpl keeps for a stored record.
 */
package javax.commerce.database;

public interface RecordData {
	public long getRecordId();

	public int getTransId();

	public int getTransQual();
}
