package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class TblUsrPrmtImpl implements TableUserPermit
{
  /**
   * A null source enumeration is treated as empty, which matters because
   * TableImpl.select(QueryDescriptor) returns null.
   */
  public class EnumAdaptor implements Enumeration
  {
    Enumeration e;
    
    public EnumAdaptor( Enumeration ee)
    {
      e = ee;
    }
    
    public boolean hasMoreElements()
    {
      if (e == null)
        return false;  
      return e.hasMoreElements();
    }
    
    public Object nextElement() throws NoSuchElementException
    {
      if (e == null)
        throw new NoSuchElementException();  
      
      // Elements must be Row objects. Each one has its table reference cleared before it is handed
      // out.
      Row rr = (Row)e.nextElement();
      // detach the row from the table for good
      rr.setTable(null);
      return rr;
    }
  
  }
  
  private Table table;
  
  /**
   * Package-private, so only code in this package can hand out user permits.
   */
  TblUsrPrmtImpl( Table css )    
  {
    table = css;
  }

    public IndexDescriptor[] getIndexes() throws IOException
    {
      return table.getIndexes();
    }

    public TableDescriptor getTableDescriptor()
    {
      return table.getTableDescriptor();
    }

    public String getName()
    {
      return table.getName();
    }

    public Row readRow(RowID rowId) throws IOException
    {
      // The table reference is cleared before the row is returned.
      Row rr = table.readRow(rowId);
      if (rr != null)
        rr.setTable(null);
      return rr;
    }

    /**
     * Execute the popular select command.
     * A select command is an enumeration of one table followed by several
     * joins.
     */
    public Enumeration select(QueryDescriptor query)  throws IOException
    {
      return new EnumAdaptor(table.select(query));
    }


    /** describe a table.  Whhat indexs etc..
    * @return description of the indexes and triggers.
    *
    */
    public String describe()
    {
      return table.describe();
    }
    
    
    /**
     * select a range of values
     */
    public synchronized Enumeration select( String indexName, Object[] key,
                              int direction)
            throws IOException
    {
    // This result is returned unwrapped, because TableImpl.select(String, Object[], int) yields
    // RowID objects and EnumAdaptor casts each element to Row.
    return table.select(indexName, key, direction);
  }

}
