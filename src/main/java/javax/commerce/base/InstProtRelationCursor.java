package javax.commerce.base;

import java.io.IOException;
import java.util.Enumeration;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Blob;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gui.InfoDialog;

/**
 * A Cursor to access information about the relationship between instruments
 * and protocols. This class provides a method to retrieve information 
 * about the relationship in a more accessible form (InstrumentProtocol object).
 * 
 * Accesses require the W_OWNER role and a Ticket specifying that role.
 */

public final class InstProtRelationCursor extends Cursor {

    /**
     * Role a Ticket must name for access to this table.
     */
    public static final String ACCESS_ROLE="W_OWNER";
    /**
     * Searches use field 0 for relation names, 1 for instrument IDs and 2 for protocol IDs.
     */
    public String db_RelationName;
    public RowID db_InstrumentID;
    public RowID db_ProtocolID;
    public Boolean db_InstrumentAllowsProtocol;
    public Boolean db_ProtocolSupportsInstrument;
    public Blob db_RelationshipData;

    /**
     * Creates a cursor object suitable for accessing the InstProtRelation
     * table. Throws an Exception if an error occurs.
     */

    public InstProtRelationCursor(DatabaseOwnerPermit odp, Ticket t)
	throws Exception {
	super(odp, t, Constants.TABLE_INSTPROTRELATION, false);
    }
    
    /**
     * Retrieves information about the relationship using the InstrumentProtocol
     * wrapper object. 
     */

    public synchronized InstrumentProtocol getInstrumentProtocol() {
	// A snapshot of the row fields as they stand; before any row is read they are null.
	return new InstrumentProtocol(db_RelationName, db_InstrumentID,
				      db_ProtocolID, db_InstrumentAllowsProtocol,
				      db_ProtocolSupportsInstrument,
				      db_RelationshipData);
    }
    

    /**
     * Updates the relationship named relationName, or inserts it if the
     * search reports that no such item exists.
     * The instrument and protocol IDs associated with the relationship 
     * are specified: instrumentID and protocolID.
     * <P>
     * instrumentAllowsProtocol and protocolSupportsInstrument indicate,
     * respectively, whether the instrument specifies the protocol and
     * whether the protocol supports the instrument.
     * 
     * relationshipData is an opaque data block that holds other information
     * related to the relationship.
     */

    public synchronized void insertUpdateRelationship(String relationName,
						      RowID instrumentID,
						      RowID protocolID,
						      boolean instrumentAllowsProtocol,
						      boolean protocolSupportsInstrument,
						      Blob relationshipData)
      throws IOException {

      try {    
	// Methods are synchronized because each search moves the cursor and overwrites the shared db_
	// fields. Only a NoSuchItemException from the search leads to an insert; an empty enumeration
	// returns with the table unchanged.
	Enumeration e = searchTo(this.getFieldName(0), relationName);

	// Found it? update it
	if(e.hasMoreElements()) {
	  nextRow(e);
	} else return;
	
	// Set after nextRow, so these values replace the row just loaded before update writes it.
	this.db_RelationName=relationName;
	this.db_InstrumentID=instrumentID;
	this.db_ProtocolID=protocolID;
	this.db_InstrumentAllowsProtocol=new Boolean(instrumentAllowsProtocol);
	this.db_ProtocolSupportsInstrument=
	  new Boolean(protocolSupportsInstrument);
	this.db_RelationshipData=relationshipData;
	update();	
      } 
      catch (NoSuchItemException n) {

	// insert takes its values from the fields, so every one is assigned here. Otherwise values
	// left from an earlier row would be written.
	this.db_RelationName=relationName;
	this.db_InstrumentID=instrumentID;
	this.db_ProtocolID=protocolID;
	this.db_InstrumentAllowsProtocol=new Boolean(instrumentAllowsProtocol);
	this.db_ProtocolSupportsInstrument=
	  new Boolean(protocolSupportsInstrument);

	this.db_RelationshipData=relationshipData;
	insert();
      }    
    }     


    /**
     * Delete the relationships for this instrument.
     * 
     */

    public synchronized void removeInstrument(RowID instrumentID) 
	throws IOException {
	InfoDialog.doDialog("Not Implemented", "Deleting Instrument relationships is not implemented");
    }


    /**
     * Delete the relationships for this protocol.
     * 
     */

    public synchronized void removeProtocol(RowID protocolID)
	throws IOException {
	InfoDialog.doDialog("Not Implemented", "Deleting Protocol relationships is not implemented");
    }


    /**
     * Search for the relationship specified. Returns true if one was found,
     * and leaves the corresponding relationship under the cursor. If the
     * relationship was not found, it throws NoSuchItemException.
     *
     */

    public synchronized boolean search(String relationship) 
	throws NoSuchItemException, IOException {

	// Never returns false; a miss throws NoSuchItemException.
	Enumeration e = searchTo(this.getFieldName(0), relationship);
	// Found it?
	if(e.hasMoreElements()) {
	    nextRow(e);
	} else throw new NoSuchItemException();
	return true;    
     }    



    /**
     * Search for the instrument and protocol combination. Returns true 
     * if the combination is found and leaves the relationship under cursor.
     *
     */

    public synchronized boolean search(RowID instrumentID,RowID protocolID)
	throws NoSuchItemException, IOException {
	boolean found=false;
	Enumeration e;
	// The instrument's rows are walked until the protocol matches, and the cursor stays on the
	// match.
	e=enumerateForInstrument(instrumentID);
	// Found it?
	if(!e.hasMoreElements()) throw new NoSuchItemException();
	while((e.hasMoreElements()) &&
	      (!found)) {
	    nextRow(e);
	    if(this.db_ProtocolID.equals(protocolID)) {
		found=true;
		break;
	    }
	} 
	// On a miss the cursor is left on the last row examined.
	if(!found) throw new 
	    NoSuchItemException("Cannot find instrument/protocol combination");
	return found;
    }    


    /**
     * Returns an enumeration with entries describing the protocols that this
     * instrument supports.
     *
     */

    public synchronized Enumeration enumerateForInstrument(RowID instrumentID)
	throws NoSuchItemException, IOException {
	Enumeration e;
	// An empty result throws, so callers never get an empty enumeration.
	e = searchTo(this.getFieldName(1), instrumentID);
	// Found it?
	if(!e.hasMoreElements()) throw new NoSuchItemException();
	return e;
    }


    /**
     * Returns an enumeration with entries describing the instruments that this
     * protocol supports.
     */

    public synchronized Enumeration enumerateForProtocol(RowID protocolID) throws NoSuchItemException, IOException {
	Enumeration e;
	// Same rule as enumerateForInstrument, applied to field 2.
	e = searchTo(this.getFieldName(2), protocolID);
	// Found it?
	if(!e.hasMoreElements()) throw new NoSuchItemException();
	return e;
    }

}
