/*
 * Holds one instrument-to-protocol relation as public fields: a relation name, the two row IDs it
 * links, two flags and opaque relationship data. toString prints the name, IDs and flags but
 * leaves out the blob.
 */
package javax.commerce.base;

import javax.commerce.database.Blob;
import javax.commerce.database.RowID;

public class InstrumentProtocol 
{
    public InstrumentProtocol(String relationName, 
			      RowID instrumentID, 
			      RowID protocolID, 
			      Boolean instrumentAllowsProtocol, 
			      Boolean protocolSupportsInstrument, 
			      Blob relationshipData) 
    {
	this.relationName = relationName;
	this.instrumentID = instrumentID;
	this.protocolID = protocolID;
	this.instrumentAllowsProtocol = instrumentAllowsProtocol;
	this.protocolSupportsInstrument = protocolSupportsInstrument;
	this.relationshipData = relationshipData;
    }

    public String relationName;
    public RowID instrumentID;
    public RowID protocolID;
    /**
     * These are Boolean objects rather than boolean, so either flag may be null, which toString
     * prints as "null".
     */
    public Boolean instrumentAllowsProtocol;
    public Boolean protocolSupportsInstrument; 
    public Blob relationshipData; 

    public String toString()
    {
	return "{" +
	    relationName + "(" +
	    instrumentID + "," +
	    protocolID + ") = (" + 
	    instrumentAllowsProtocol + "," +
	    protocolSupportsInstrument + ")}";
    }
}
