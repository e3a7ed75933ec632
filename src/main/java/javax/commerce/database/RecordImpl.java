/*
 * Base Record that delegates storage to a RecordManager and keeps its identity in a RecordData
 * object. create clears the record data and asks the manager to store the record. delete and write
 * need record data set first and throw RecordNotCreatedException otherwise. The getters return -1
 * while no record data is set. Both fields are transient, so a deserialized record has neither
 * until setRecordManager and setRecordData are called.
 */
package javax.commerce.database;

import java.io.IOException;

public class RecordImpl
implements Record
{
    /*--------------------------------
    Protected attributes
    --------------------------------*/
	protected transient RecordManager mgr;

	private transient RecordData recordData;

	/*--------------------------------
	Constructor
	--------------------------------*/

	public RecordImpl()
	{
	}

	public RecordImpl(final RecordManager mgr)
	{
		this.mgr = mgr;

		return;
	}

	/*--------------------------------
	Public Methods
	--------------------------------*/

	public long create()
	  throws IOException
	{
		// Cleared first, so the record reads as not created until record data is set again.
		recordData = null;
		final long rn = mgr.createRecord(this);

		return rn;
	}

	public void delete()
	  throws IOException
	{
		if (recordData == null){
			throw new RecordNotCreatedException();
		} else {
			mgr.deleteRecord(recordData.getRecordId());
			// After deletion getRecordId returns -1, and write and delete throw.
			recordData = null;
		}
		
		return;
	}

	public void write()
	  throws IOException
	{
		if (recordData == null){
			throw new RecordNotCreatedException();
		} else {
			mgr.writeRecord(this);
		}

		return;
	}
                            
	public long getRecordId() 
	{
		if (recordData == null){
			return -1L;
		} else {
			return recordData.getRecordId();
		}
	}

	public long getTransId() 
	{
		if (recordData == null) {
			return -1L;
		} else {
			// The int from RecordData is widened to long.
			return recordData.getTransId();

		}
	}



	public long getTransQual() 
	{
		if (recordData == null) {
			return -1L;
		} else {
			return recordData.getTransQual();
		}
	}

	public float getGrowthRatio()
	{
		// Default of 0; subclasses may override.
		return 0;	
	}
                                    
	public void setRecordManager(RecordManager mgr)
	{                                
		this.mgr = mgr;

		return;
	}

	public void setRecordData(RecordData recordData)
	{
		this.recordData = recordData;
	}
	
	public RecordData getRecordData()
	{
		return recordData;
	}

	/*--------------------------------
	Static attributes
	--------------------------------*/
	/**
	 The well-known specification for serialization.
	*/
	static final long serialVersionUID = 999747095251527718L;	 
}
