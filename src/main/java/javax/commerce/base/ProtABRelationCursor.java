package javax.commerce.base;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gui.InfoDialog;
import javax.commerce.util.Debug;

/**
	An accessor for the "ProtABRelation" table.<P>
	This table defines a many-to-many relationship between
	a Protocol and an Operation. Specifically, a row in this
	table indicates that "Operations A" supports processing
	"Protocol B".
	<P>
	The relationship also has a data sidecar which can support
	whatever piece of data the CassetteOwner would like to tie
	to the relationship - this is defined as a Serializable.
	<P>
*/

public final class ProtABRelationCursor extends Cursor {

	public final static String ACCESS_ROLE="W_OWNER";

	// the five fields of the table...

	public String db_RelationName;
	/**
	 * The search methods depend on this column order: index 0 is the relation name, 1 the protocol
	 * ID, 2 the operation ID.
	 */
	public RowID db_ProtocolID;
	public RowID db_OperationID;
	public Boolean db_ABSupportsProtocol;
	public Serializable db_RelationshipData;


	public ProtABRelationCursor(DatabaseOwnerPermit dop, Ticket t) throws Exception {
		super(dop, t, "JECF.ProtABRelation", false);
	}



	/**
		form the RelationName given the names of the protocol
		and operation (in that order).
	*/

	public String formRelationName(String protocolName, String operationName) {
        // For example, "Visa" and "Pay" give "Visa,Pay", and a null protocol name gives
        // "null,Pay". The getters split at the first comma, so only the operation name may contain
        // commas.
        return new StringBuffer(String.valueOf(protocolName)).append(",").append(operationName).toString();
	}


	public String getProtocolName() {
		// If the name has no comma, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		return db_RelationName.substring(0,db_RelationName.indexOf(','));
	}


	public String getOperationName() {
		// If the name has no comma, this returns the whole name (index -1 + 1 = 0).
		return db_RelationName.substring(db_RelationName.indexOf(',')+1);
	}

	/**
		Updates an existing or inserts a new record in the relations
		table.
		@param RName
		the key to our table - created for each record in the
		table with method formRelationName.  This should be a
		combination of the names of the protocol and operation which
		uniquely identify this row.
		@param ProtID
		the RowID of the Protocol involved in the relationship.
		@param OpID
		the RowID of the Operation that supports the Protocol.
		@param doesSupport
		a boolean describing whether or not (true/false) the
		Operation supports the protocol
		@param RSidecar
		any serializable object which contains extra data
		describing the relationship - this will be stored as
		a BLOB.
		@exception IOException
		the cursor throws an exception if the entry cannot be
		inserted.  This simply passes on the exception
	*/

	public void insertUpdateRelationship(String RName, RowID ProtID, RowID OpID,
									boolean doesSupport,
									Serializable RSidecar) throws IOException{
		try {
			// An empty result returns without writing anything. A row is inserted only when
			// searchTo throws NoSuchItemException.
			Enumeration e=searchTo(getFieldName(0),RName);
			if(!e.hasMoreElements())
				return; //nothing to do, we're trying to update a value that's not in the db

			// we found it, move into row then shift
			// values to classworld
			nextRow(e);
			// Every column is reassigned, so none keeps its stored value after update().
			db_RelationName = RName;
			db_ProtocolID = ProtID;
			db_OperationID = OpID;
			db_ABSupportsProtocol = new Boolean(doesSupport);
			db_RelationshipData = RSidecar;
			update();
		} catch(NoSuchItemException nsie) {
			// The db_ fields may still hold another row's values, so all five are set before
			// insert().
			db_RelationName = RName;
			db_ProtocolID = ProtID;
			db_OperationID = OpID;
			db_ABSupportsProtocol = new Boolean(doesSupport);
			db_RelationshipData = RSidecar;
			insert();
		}
	}


	/**
		Not implemented; only shows a dialog saying so.
		@param protocolID
		the id of the Protocol to be removed from the table.
	*/

	public void removeProtocol(RowID protocolID) throws IOException {
		InfoDialog.doDialog("Not Implemented", "Deleting Protocol relationships is not implemented");
	}



	/**
		Not implemented; only shows a dialog saying so.
		@param operationID
		the id of the Operation to be removed from the table.
	*/

	public void removeOperation(RowID operationID) throws IOException {
		InfoDialog.doDialog("Not Implemented", "Deleting Operation relationships is not implemented");
	}


	/**
		Searches for a relationship in the table.
		If it cannot be found, a NoSuchItemException will be
		thrown, otherwise the cursor will be
		in position to retrieve the data.
		@param relationName
		A name of the form Protocol,Operation which
		describes the relationship.
		@exception NoSuchItemException
		Thrown when the entry with the desired name cannot be
		found.
	*/

	public boolean search(String relationName) throws NoSuchItemException, IOException {
		Enumeration e =
			searchTo(getFieldName(0), relationName);
		if(!e.hasMoreElements())
			throw new NoSuchItemException();
		nextRow(e);
		return true;
	}


	/**
		Searches for a relationship in the table from the
		rowid of the protocol and operation involved.
		Once this module is in place, the program can
		ask the question "Does this Operation support
		this Protocol?"  That question would be asked in
		two steps:	(1) does this operation+protocol pair
						exist in the table -> YES
					(2) does the relation say the operation
						supports the protocol -> YES.

		No eventual run-time protocol/operation binding will
		be done on names.  All beans will be deployed using
		RowID's.
		@param protID
		RowID of the Protocol.
		@param opID
		RowID of the Operation.
		@exception NoSuchItemException
		Thrown when the entry with the desired name cannot be
		found.
	*/

	public boolean search(RowID protID, RowID opID)throws NoSuchItemException, IOException{
		// The rows are read in order. The cursor stays on the matching row, or on the last row
		// read when none matches.
		Enumeration e=enumerateForProtocol(protID);
		boolean foundit=false;
		if(!e.hasMoreElements())
			throw new NoSuchItemException();
		while(e.hasMoreElements()&&!foundit){
			nextRow(e);
			if(db_OperationID.equals(opID)){
				//we found one
				foundit=true;
				break;
			}
		}
		if(foundit!=true)
			throw new NoSuchItemException("Cannot find instrument/protocol combination");
		return foundit;
	}


	/**
		Retrieves the entire row in an enumeration for a
		given Protocol.
		To use the enumeration returned you will need to first
		call nextRow with the element from the enumeration and
		then the table fields will get filled with the data in
		the row.
		@param rid
		the unique id of the Protocol that you are instersted in.
		@return Enumeration
		an Enumeration of rows containing the protocol-id and
		all the other related Operations.
		@see RowID
	*/

	public Enumeration enumerateForProtocol(RowID rid) throws NoSuchItemException, IOException {
		Enumeration e =	searchTo(getFieldName(1), rid);
		if(!e.hasMoreElements())
			throw new NoSuchItemException();
		return e;
	}


	/**
		Retrieves the entire row in an enumeration for a
		given Operation.
		To use the enumeration returned you will need to first
		call nextRow with the element from the enumeration and
		then the table fields will get filled with the data in
		the row.
		@param rid
		the unique id of the Operation that you are interested in.
		@return Enumeration
		an Enumeration of rows containing the operation-id and
		all the other related Protocols.
		@see RowID
	*/

	public Enumeration enumerateForOperation(RowID rid) throws NoSuchItemException, IOException {
		Enumeration e = searchTo(getFieldName(2), rid);
		if(!e.hasMoreElements())
			throw new NoSuchItemException();
		return e;
	}



	/**
		This method returns a hashtable of all the protocol
		ID's which are supported by a specific operation.
		The keys of the table are the protocol names and the
		values are the protocol RowIDs.
		@param nOperationID
		the unique id of the Operation that you are interested in.
		@return Hashtable
		an Hashtable of Protocol names and their respective
		IDs.
		@see RowID
	*/

	public Hashtable buildProtocolTable(RowID nOperationID) throws IOException {
		Enumeration e = null;
		Hashtable protTable = new Hashtable();
		try {
			// An operation with no rows is logged and yields an empty table rather than an
			// exception.
			e = enumerateForOperation(nOperationID);
			while(e.hasMoreElements()) {
				// add each supported protocol with its RowID
				nextRow(e);
				if (Debug.ip_picker)
					Debug.ips(new StringBuffer(">>>>> Operation support: ").append(db_RelationName).toString());

				// The key is taken from the relation name. If two rows share a protocol name, the
				// later row's ID wins.
				protTable.put(getProtocolName(), db_ProtocolID);
				// The yield between rows lets other threads run during a long scan.
				Thread.yield();
			}
		} catch (NoSuchItemException nsie) {
			Debug.println("Major problem "+nsie.toString());
			nsie.printStackTrace(System.out);
		}
		return protTable;
	}

}
