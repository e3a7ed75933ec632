package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Every call is passed unchanged to the wrapped table. Rows keep their table reference, unlike
 * those handed out by TblUsrPrmtImpl, so they can be updated or deleted directly.
 */
public final class TblOwnPrmtImpl implements TableOwnerPermit
{
    private Table table;
    
    /**
     * Package-private, so only code in this package can hand out owner permits.
     */
    TblOwnPrmtImpl( Table css )
    {
        table = css;
    }

      public Index getIndex(IndexDescriptor  des )  throws IOException
      {
        return table.getIndex(des);
      }
      
      public Index getIndex(String  name )  throws IOException
      {
        return table.getIndex(name);
      }
      
      /**
      * add an index -- code can call this from non-transaction
      * as this is not transaction based.  Adding an index will
      * cause a strange discrepency for transactions using this table
      * they may not rollback the index edit they must rollback 
      * the record edit that caused a different addition to the index!
      */
      public void addIndex( IndexDescriptor indDes ) throws IOException
      {
        // The index is built under the table's locks, not in a transaction, as the interface
        // comment warns.
        table.addIndex(indDes);
      }
      
      public void deleteIndex( IndexDescriptor setsToDel ) throws IOException
      {
        table.deleteIndex(setsToDel);
      }
      
      public RowID createRow(Row rw)
            throws IOException, FieldVetoException
      {
        return table.createRow(rw);
      }

      public Row createRow(Object[] fieldVals)
                     throws IOException, FieldVetoException
      {
        return table.createRow(fieldVals);
      }

      public Row makeRow()
      {
        return table.makeRow();
      }

      public void deleteRow(RowID rowId)
                   throws IOException, TriggerVetoException
      {
        table.deleteRow(rowId);
      }

      public void deleteRow(Row row)
            throws IOException, TriggerVetoException
      {
        table.deleteRow(row);
      }

      public void updateRow( Row row )
             throws IOException, FieldVetoException
      {
        table.updateRow(row);
      }


      /**
        * add a trigger that will be executed before or after this
        * object is modified.
        * note: if a trigger throws an error the table
        * may be in an unsure state.  So you should only add a trigger
        * where every outcome would make sense to continue.
        */
      public void addTrigger(String triggerName, Trigger ts)
      {
        table.addTrigger(triggerName, ts);
      }

      public void removeTrigger(String triggerName)
      {
        table.removeTrigger(triggerName);
      }


    public IndexDescriptor[] getIndexes() throws IOException
    {
    return table.getIndexes();
  }

  public TableDescriptor getTableDescriptor() {
    return table.getTableDescriptor();
  }

  public String getName() {
    return table.getName();
  }

  public Row readRow(RowID rowId) throws IOException {
    return table.readRow(rowId);
  }

  public Enumeration select(QueryDescriptor query) throws IOException {
    return table.select(query);
  }

  public String describe(){
    return table.describe();
  }

  /**
   * Only this method locks the permit itself. Every other call relies on the table's own locking.
   */
  public synchronized Enumeration select(
      String indexName,
      Object[] key,
      int direction) throws IOException {
    return table.select(indexName, key, direction);
  }

}
