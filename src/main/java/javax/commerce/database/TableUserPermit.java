package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This is the read-only view: lookups, reads, selects and descriptions, with no way to change
 * rows, indexes or triggers.
 */
public interface TableUserPermit
  {
    public IndexDescriptor[] getIndexes() throws IOException;

    public TableDescriptor getTableDescriptor();

    public String getName();

    public Row readRow(RowID rowId) throws IOException;

    /**
     * Execute the popular select command.
     * A select command is an enumeration of one table followed by several
     * joins.
     */
    public Enumeration select(QueryDescriptor query)  throws IOException;


    /** describe a table.  Whhat indexs etc..
    * @return description of the indexes and triggers.
    *
    */
    public String describe();
    
    
    /**
     * select a range of values
     */
    public Enumeration select( String indexName, Object[] key,
                              int direction) throws IOException;
            
    }
