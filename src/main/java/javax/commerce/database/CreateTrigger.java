package javax.commerce.database;

import java.io.IOException;

/**
 * CreateTrigger provides methods to coordinate the creation of new
 * recors.
 */
    public interface CreateTrigger extends Trigger {
    /**
     * This method is called when a request is made to create a
     * new row.  Note that acceptCreate in sub-triggers may not be called
     * if another trigger doesn't accept.
     * This method should only get involved if this trigger, and this trigger
     * alone has a lock on the table.
     * @param t the table into which a row is to be created
     * @param newContent the row that is to be created
     * @exception FieldVetoException if the proposed row is not acceptable
     */
	  void acceptCreate(Table t, Object[] newContent) throws FieldVetoException;
    
	  /**
	   * This method is called just before the new row is inserted
	   * into the table.
	   * @param t the table into which the record is to be inserted
	   * @param newContent the new record content, with modifications from other
	   * triggers.
	   * @exception IOException if beforeCreate performs an I/O operation that fails
	   */
    void beforeCreate(Table t, Object[] newContent) 
	throws IOException;

    /**
     * This method is called just after the new row has been inserted
     * into the table.
     * @param t the table into which the record was to be inserted
     * @param newRow the id of the new row
     * @param newContent the new record content, with modifications from other
     * triggers.
     * @exception IOException if afterCreate performs an I/O operation that fails
     */
    void afterCreate(Table t, RowID newRow, Object[] newContent) 
	throws IOException;
}
