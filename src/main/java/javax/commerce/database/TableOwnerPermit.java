package javax.commerce.database;

import java.io.IOException;

/**
 * This adds the index, row and trigger changes to the read-only user permit.
 */
public interface TableOwnerPermit extends TableUserPermit
  {

    public Index getIndex(IndexDescriptor toFind)  throws IOException;

    /**
     * TableImpl returns null for an unknown name.
     */
    public Index getIndex(String name)  throws IOException;

    /**
    * add an index -- code can call this from non-transaction
    * as this is not transaction based.  Adding an index will
    * cause a strange discrepency for transactions using this table
    * they may not rollback the index edit they must rollback 
    * the record edit that caused a different addition to the index!
    */
    public void addIndex( IndexDescriptor indDes ) throws IOException;

    /**
     * In TableImpl, a descriptor that matches no registered index is ignored, and a removal writes
     * the table.
     */
    public void deleteIndex( IndexDescriptor setsToDel ) throws IOException;

  /**
    * createRow validates the row passed in. Notice in most cases
    * you should use the method with Object[] as inputs this is the  case
    * when the field values are already stored somewhere. If the field
    * values are being created then use makeRow.
    * @throws FieldVetoException the creation of the row was stopped.
    * Don't take it for granted that triggers have not been called.
    * @throws IOException Database error.
    * @see makeRow
    */
    public RowID createRow(Row rw)
          throws IOException, FieldVetoException;

   /**
    * Creates a row and writes the data to the table.
    * Note: The Row object IS the row in the database table.
    * You may change it and not affect the database, but you will
    * affect calculations made from that row such as indexes.
    * @throws IOException Database error.
    * @throws FieldVetoException the creation of the row was stopped.
    * Don't take it for granted that triggers have not been called.
    */
    public Row createRow(Object[] fieldVals)
                   throws IOException, FieldVetoException;

   /**
    * Gets row for this table.
    * It will have a table reference set so you can call an update
    * or delete. REMEMBER the initial row is empty!!
    * @see createRow
    */
    public Row makeRow();

   /**
    * Delete the row from the table.
    * 
    * @param rowId the row id of the row to delete
    * @exception IOException An IO error occurred.
    * @exception RowNotFoundException If the row id is null
    */
    public void deleteRow(RowID rowId)
                   throws IOException, TriggerVetoException;

   /**
    * delete the row from the table given the row information.
    */
    public void deleteRow(Row row)
          throws IOException, TriggerVetoException;

   /**
    * Updates a row in the table.
    */
    public void updateRow( Row row )
           throws IOException, FieldVetoException;


    /**
      * add a trigger that will be executed before or after this
      * object is modified.
      * note: if a trigger throws an error the table
      * may be in an unsure state.  So you should only add a trigger
      * where every outcome would make sense to continue.
      */
    public void addTrigger(String triggerName, Trigger ts);

    /**
     * In TableImpl, removing the last trigger also removes the index maintenance phase, and
     * removing a trigger after that point has no map to work on.
     */
    public void removeTrigger(String triggerName);
    }
