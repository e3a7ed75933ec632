package javax.commerce.database;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/*  
	A Table has a TableDescriptor, which contains the description
	of the columns of the table.
*/

public interface Table
{
  // Get the name of the table
  public String getName();

  // Get the schema of the table, i.e., the column definition.
  public TableDescriptor getTableDescriptor();

  // This allows you to associate a single Serializable object with
  // a table.
  public void setUserData(Serializable obj)
    throws IOException;
  
  /**
   * Returns the object stored with setUserData.
   */
  public Serializable getUserData();

  // Get the indexes on this table
  public IndexDescriptor[] getIndexes()
    throws IOException;

  // Get the implementation of this index.
  public Index getIndex(IndexDescriptor indexDescriptor)
    throws IOException;

  public Index getIndex(String indexName)
    throws IOException;
  
  //Add the index to this table.
  public void addIndex(IndexDescriptor indexDescriptor)
    throws IOException;

  //Delete the index on this table. 
  public void deleteIndex(IndexDescriptor indexDescriptor)
    throws IOException;
    
  //Create a new Row and assign it a RowID
  public RowID createRow(Row newRow)
    throws IOException, FieldVetoException;

  /**
   * Builds a row from the supplied data values and creates it in the table.
   */
  public Row createRow(Object row_data[])
    throws IOException, FieldVetoException;

  /**
   * Returns a new row for this table that has not been stored yet.
   */
  public Row makeRow();
  
  /**
   * Loads the row stored under the given id.
   */
  public Row readRow(RowID aRowID)
    throws IOException;

  /**
   * Deletes a row by its id; triggers may veto it.
   */
  public void deleteRow(RowID aRowID)
    throws IOException, TriggerVetoException;

  // Delete the Row if the record still contains the Row
  // and update the table Index if necessary.
  public void deleteRow(Row aRow)
    throws IOException, TriggerVetoException;
  
  // Write the Row at it's current RecordID and update any index on this table
  public void updateRow(Row aRow)
    throws IOException, FieldVetoException;

  // Run the query and return the Enumeration of the rows. 
  public Enumeration select(QueryDescriptor query)
    throws IOException;
  
  // Returns a String description of the table.
  public String describe();

  // The sql without "select * from" e.g. "where field1 = value"
  public Enumeration select(String sql, Object parm[], int parmTypes)
    throws IOException;
  
  // Add a trigger with the key for later call after a table mutation. 
  public void addTrigger(String key, Trigger trigger);
  /**
   * Removes the trigger registered under this key.
   */
  public void removeTrigger(String key);
}
