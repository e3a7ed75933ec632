package javax.commerce.base;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.Ticket;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gui.InfoDialog;

public final class WUIOPRelationCursor extends Cursor
{

  public final static String ACCESS_ROLE = "W_OWNER";

  // the six fields of the table...

  public String db_RelationName;
  /**
   * The search methods depend on this column order: index 0 is the relation name, 1 the WalletUI
   * ID, 2 the operation ID.
   */
  public RowID db_WalletUIID;
  public RowID db_OperationID;
  public Boolean db_UISupportsOperation;
  public Boolean db_Preferred;
  public Serializable db_RelationshipData;

  public WUIOPRelationCursor(DatabaseOwnerPermit dop, Ticket t) throws Exception  {
    super(dop, t, "JECF.WUIOpRelation", false);
  }

  // WalletUI and Operation beanNames are combined here.
  // WalletUI,Operation -> WalletUI supports Operation!
  public String getRelationName(BeanID walletUIBean, BeanID operationBean) {
    // For example, beans named "Card" and "Pay" give "Card,Pay". A null beanName becomes "null",
    // and a null BeanID throws NullPointerException.
    return new StringBuffer(String.valueOf(walletUIBean.beanName)).append(",").append(operationBean.beanName).toString();
  }

  /**
    Updates an existing or inserts a new record in the relations
    table.
    @param RName
    the key to our table - created for each record in the
    table with method getRelationName(BeanID, BeanID).  This should be a
    combination of the names of the walletUI and operation which
    uniquely identify this row.
    @param WID
    the RowID of the WalletUI involved in the relationship.
    @param OpID
    the RowID of the Operation supported by the WalletUI.
    @param doesSupport
    a boolean describing whether or not (true/false) the
    WalletUI supports the Operation
    @param preferred
    a boolean describing whether or not (true/false) the
    WalletUI is preferred
    @param RSidecar
    any serializable object which contains extra data
    describing the relationship - this will be stored as
    a BLOB.
    @exception IOException
    the cursor throws an exception if the entry cannot be
    inserted.  This simply passes on the exception
  */

  public void insertUpdateRelationship(String RName, RowID WID, RowID OpID,
                  boolean doesSupport,
                  boolean preferred, Serializable RSidecar) throws IOException {

    // Other rows lose their preferred flag only when this call newly makes the row preferred. An
    // insert with preferred true counts as new.
    boolean enfConstraint=preferred;

    try {
      Enumeration e = searchTo(getFieldName(0), RName);
      // When the search comes back empty nothing is written, yet enforcePreferredConstraint still
      // runs if preferred is true.
      if(e.hasMoreElements()) {
        // we found it, move into row then shift
        // values to classworld
        nextRow(e);

        // This unboxes the stored flag, so a null column throws NullPointerException.
        enfConstraint&= !db_Preferred.booleanValue();			// if it was set, then do not touch

        db_RelationName = RName;
        db_WalletUIID = WID;
        db_OperationID = OpID;
        db_UISupportsOperation = new Boolean(doesSupport);
        db_Preferred = new Boolean(preferred);
        db_RelationshipData = RSidecar;
        update();
      }
    } catch(NoSuchItemException nsie){
      // never mind that search throws an exception
      // when it does not find - it is the correct
      // behavior of this function to insert.
      db_RelationName = RName;
      db_WalletUIID = WID;
      db_OperationID = OpID;
      db_UISupportsOperation = new Boolean(doesSupport);
      db_Preferred = new Boolean(preferred);
      db_RelationshipData = RSidecar;
      insert();
    }

    // This runs after the write, so the current row is the one just written.
    // enforcePreferredConstraint returns the cursor to that row.
    if (enfConstraint)
      enforcePreferredConstraint(OpID, WID);
  }


  /**
    Not implemented; only shows a dialog saying so.
    @param WalletUIID
    the id of the WalletUI to be removed from the table.
  */

  public void removeWalletUI(RowID WalletUIID) throws IOException {
    InfoDialog.doDialog("Not Implemented", "Deleting ui relationships is not implemented");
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
    A name of the form WalletUI,Operation which
    describes the relationship.
    @exception NoSuchItemException
    Thrown when the entry with the desired name cannot be
    found.
  */

  public boolean search(String relationName) throws NoSuchItemException, IOException {
    Enumeration e = searchTo(getFieldName(0), relationName);
    if(!e.hasMoreElements())
      throw new NoSuchItemException();
    nextRow(e);
    return true;
  }


  /**
    Searches for a relationship in the table from the
    rowid of the WalletUI and operation involved.
    Once this module is in place, the program can
    ask the question "Does this WalletUI support
    this Operation?"  That question would be asked in
    two steps:	(1) does this operation+walletUI pair
    exist in the table -> YES
    (2) does the relation say the walletUI
    supports the operation -> YES.

    No eventual run-time walletUI/operation binding will
    be done on names.  All beans will be deployed using
    RowID's.
    @param walletUIID
    RowID of the WalletUI.
    @param opID
    RowID of the Operation.
    @exception NoSuchItemException
    Thrown when the entry with the desired name cannot be
    found.
  */

  public boolean search(RowID walletUIID, RowID opID)throws NoSuchItemException, IOException{
    Enumeration e=enumerateForWalletUI(walletUIID);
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
      throw new NoSuchItemException("Cannot find ui/operation combination");
    return foundit;
  }


  /**
    Retrieves the entire row in an enumeration for a
    given WalletUI.
    To use the enumeration returned you will need to first
    call nextRow with the element from the enumeration and
    then the table fields will get filled with the data in
    the row.
    @param rid
    the unique id of the WalletUI that you are instersted in.
    @return Enumeration
    an Enumeration of rows containing the walletUI-id and
    all the other related Operations.
    @see RowID
  */

  public Enumeration enumerateForWalletUI(RowID rid) throws NoSuchItemException, IOException{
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
    all the other related WalletUIs.
    @see RowID
  */

  public Enumeration enumerateForOperation(RowID rid) throws NoSuchItemException, IOException{
    Enumeration e =
        searchTo(getFieldName(2), rid);
    if(!e.hasMoreElements())
      throw new NoSuchItemException();
    return e;
  }

  // Returns the WalletUI marked as preferred for the operation.

  public RowID findPreferredWalletUI(RowID nOperationID) throws NoSuchItemException, IOException{

    // The loop checks for a next element before each nextRow. It stops on the first preferred row.
    // If no row is preferred, NoSuchItemException is thrown even though rows exist.
    Enumeration	e=enumerateForOperation(nOperationID);
    do {
      if (!e.hasMoreElements())
        throw new NoSuchItemException(new StringBuffer("Cannot find operation ").append(nOperationID).toString());
      nextRow(e);
    } while (!db_Preferred);

    return (db_WalletUIID);
  }


  /**
    Retrieves the default walletUI.
  */

  public RowID findDefaultWalletUI() throws NoSuchItemException, IOException{

    // This scans every row of the table. The first preferred row for any operation is returned, so
    // the result depends on row order.
    Enumeration e=rows();
    do {
      if (!e.hasMoreElements())
        throw new NoSuchItemException("Cannot find a default");
      nextRow(e);
    } while (!db_Preferred);

    return (db_WalletUIID);
  }

  // Clears the preferred flag of the first other WalletUI preferred
  // for the operation, then returns to the current row.

  public void enforcePreferredConstraint(RowID OperationID, RowID WID) throws IOException {

    // The scan below moves the cursor. The position is saved so the caller ends up back on the row
    // it wrote.
    RowID current=getCurrentRowID();

    try {
      Enumeration e=enumerateForOperation(OperationID);
      while (e.hasMoreElements()) {
        nextRow(e);
        // Rows for WID itself are skipped, so the row being made preferred keeps its flag.
        if (! db_WalletUIID.equals(WID)) {
          if (db_Preferred) {
            db_Preferred = new Boolean(false);
            update();
            // The scan stops after the first clear. This relies on at most one other row for the
            // operation being preferred.
            break;
          }
        }
      }

    } catch (NoSuchItemException nsie) {
      // it has not found, so stay where you are...
    }

    try {
      // Later calls expect the cursor back on the saved row, so a failed restore is raised as
      // IOException.
      setRowID(current);
    } catch (NoSuchItemException nsie) {
      nsie.printStackTrace(System.out);
      throw new IOException(new StringBuffer("This should not happen: ").append(nsie)
          .append(" failed to reset RowID").toString());
    }
  }
}
