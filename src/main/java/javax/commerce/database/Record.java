package javax.commerce.database;

import java.io.IOException;
import java.io.Serializable;

/**
The Record interface defines the methods which all data types stored in the database must have.

@see  RecordImpl
*/

public interface Record extends Serializable
{
	                                 /*------------------------------
									 Crud
									 ------------------------------*/

	/**
	Create a Record in the database
	@return The new record id
	*/
    public long create()
      throws
              IOException;

	/**
	 * Requires a prior create; RecordImpl throws RecordNotCreatedException otherwise.
	 */
	public void delete()
      throws
              IOException;

	/**
	 * Stores the current field values under the existing record id; RecordImpl also requires a
	 * prior create.
	 */
	public void write()
      throws
              IOException;

	/**
	Return the record id for this instance.
	@return The id
	*/

	public long getRecordId();

    /**
	Return the transaction ordinal of when this record was last written.
	@return
		The transaction time
    */

	long getTransId();

    /**
	Return the transaction qualification.
	@return
		The transaction qualifier.
    */

	long getTransQual();

	/**
	This method returns the expected growth ratio for this record.
	*/

	public float getGrowthRatio();

	/**
	Assign the record manager which manages this instance.
	@param mgr The record manager for this instance
	*/

	public void setRecordManager(RecordManager mgr);

	/**
	Assign the record data (record id, transaction id, etc.) of this instance.
	@param rd The record data
	*/

	public void setRecordData(RecordData rd);
	
	/**
	Return the Record Data for a record
	@return The record data
	*/

	public RecordData getRecordData();
}
