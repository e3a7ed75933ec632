package javax.commerce.database;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Holds only the connection and the record id of the table. Every call reads the table again
 * through cachedRead instead of keeping a Table reference.
 */
public final class TableFacade implements Table {
  private DBConnectImpl db;
  private Long tbRecordId;

  TableFacade(DBConnectImpl db, Long tbRecordId) {
    this.db = db;
    this.tbRecordId = tbRecordId;
  }

  /**
   * Method getTable
   * @return Table<p>
  * @exception TableNotFoundException<p>
   */
  private Table getTable() throws TableNotFoundException {
    Table rv = null;
    try {
      rv = (Table) db.cachedRead(tbRecordId);
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    if (rv == null) {
      throw new TableNotFoundException();
    }
    return rv;
  }

  /**
   * Method getName
   * @return String<p>
   * @see javax.commerce.database.Table<p>
   */
  public String getName() {
    // Methods that declare no exceptions print a missing-table error and return null. Methods that
    // declare IOException let TableNotFoundException reach the caller.
    try {
      return getTable().getName();
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Method getTableDescriptor
   * @return javax.commerce.database.TableDescriptor<p>
   * @see javax.commerce.database.Table<p>
   */
  public TableDescriptor getTableDescriptor() {
    try {
      return getTable().getTableDescriptor();
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Method setUserData
   * @param userData Parameter [Serializable userData]<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table#setUserData<p>
   */
  public void setUserData(Serializable userData) throws IOException {
    getTable().setUserData(userData);
  }

  /**
   * Method getUserData
   * @return Serializable<p>
   * @see javax.commerce.database.Table<p>
   */
  public Serializable getUserData() {
    try {
      return getTable().getUserData();
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Method getIndexes
   * @return IndexDescriptor javax.commerce.database.IndexDescriptor[]<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table<p>
   */
  public IndexDescriptor[] getIndexes() throws IOException {
    return getTable().getIndexes();
  }

  /**
   * Method getIndex
   * @param indexDesc Parameter [javax.commerce.database.IndexDescriptor indexDesc]<p>
   * @return javax.commerce.database.Index<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table<p>
   */
  public Index getIndex(IndexDescriptor indexDesc) throws IOException {
    return getTable().getIndex(indexDesc);
  }

  /**
   * Method getIndex
   * @param indexName Parameter [String indexName]<p>
   * @return javax.commerce.database.Index<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table#getIndex<p>
   */
  public Index getIndex(String indexName) throws IOException {
    return getTable().getIndex(indexName);
  }

  /**
   * Method addIndex
   * @param indexDesc Parameter [IndexDescriptor indexDesc]<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table#addIndex<p>
   */
  public void addIndex(IndexDescriptor indexDesc) throws IOException {
    getTable().addIndex(indexDesc);
  }

  /**
   * Method deleteIndex
   * @param indexDesc Parameter [IndexDescriptor indexDesc]<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table#deleteIndex<p>
   */
  public void deleteIndex(IndexDescriptor indexDesc) throws IOException {
    getTable().deleteIndex(indexDesc);
  }

  /**
   * Method createRow
   * @param record Parameter [javax.commerce.database.Row record]<p>
   * @return RowID<p>
  * @exception IOException<p>
  * @exception FieldVetoException<p>
  * @see javax.commerce.database.Table#createRow<p>
   */
  public RowID createRow(javax.commerce.database.Row record) throws IOException,
      FieldVetoException {
    return getTable().createRow(record);
  }

  /**
   * Method createRow
   * @param fieldValues Parameter [Object[] fieldValues]<p>
   * @return Row<p>
  * @exception IOException<p>
  * @exception FieldVetoException<p>
  * @see javax.commerce.database.Table<p>
   */
  public Row createRow(Object[] fieldValues) throws IOException, FieldVetoException {
    return getTable().createRow(fieldValues);
  }

  /**
   * Method makeRow
   * @return Row<p>
   * @see javax.commerce.database.Table<p>
   */
  public Row makeRow() {
    try {
      return getTable().makeRow();
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Method readRow
   * @param recordID Parameter [RowID recordID]<p>
   * @return Row<p>
  * @exception IOException<p>
  * @see javax.commerce.database.Table#readRow<p>
   */
  public Row readRow(RowID recordID) throws IOException {
    return getTable().readRow(recordID);
  }

  /**
   * Method deleteRow
   * @param recordID Parameter [RowID recordID]<p>
  * @exception IOException<p>
  * @exception TriggerVetoException<p>
  * @see javax.commerce.database.Table#deleteRow<p>
   */
  public void deleteRow(RowID recordID) throws IOException, TriggerVetoException {
    getTable().deleteRow(recordID);
  }

  /**
   * Method deleteRow
   * @param row Parameter [Row row]<p>
  * @exception IOException<p>
  * @exception TriggerVetoException<p>
  * @see javax.commerce.database.Table#deleteRow<p>
   */
  public void deleteRow(Row row) throws IOException, TriggerVetoException {
    getTable().deleteRow(row);
  }

  /**
   * Method updateRow
   * @param row Parameter [Row row]<p>
  * @exception IOException<p>
  * @exception FieldVetoException<p>
  * @see javax.commerce.database.Table#updateRow<p>
   */
  public void updateRow(Row row) throws IOException, FieldVetoException {
    getTable().updateRow(row);
  }

  /**
   * Method select
   *@param queryDesc<p>
   * @return Enumeration<p>
  * @exception IOException<p>
   */
  public Enumeration select(javax.commerce.database.QueryDescriptor queryDesc) throws
      IOException {
    return getTable().select(queryDesc);
  }

  /**
   * Method describe
   * @return String<p>
   */
  public String describe() {
    try {
      return getTable().describe();
    }
    catch (Exception e) {
      return "Error: " + e.toString();
    }
  }

  public Enumeration select(String whereClause, Object[] params,
                            int timeout) throws IOException {
    return getTable().select(whereClause, params, timeout);
  }

  public void addTrigger(String name, Trigger trigger) {
    // If the table is missing, the stack trace is printed and no trigger is added.
    try {
      getTable().addTrigger(name, trigger);
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void removeTrigger(String name) {
    // If the table is missing, the stack trace is printed and nothing is removed.
    try {
      getTable().removeTrigger(name);
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
    }
  }

  public String toString() {
    try {
      return getTable().toString();
    }
    catch (TableNotFoundException e) {
      e.printStackTrace();
      // Returns the exception text in place of the table text.
      return e.toString();
    }
  }
}
