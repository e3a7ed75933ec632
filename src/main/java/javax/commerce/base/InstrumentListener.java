package javax.commerce.base;

import javax.commerce.database.RowID;

/**
 * This is the interface for a monitor which will be called when 
 * changes are made to the instrument file.  
 */
public interface InstrumentListener
{
    /**
     * Every callback carries the row ID of the affected instrument or instrument type row.
     */
    public void instrumentAdded(RowID ID);

    public void instrumentRemoved(RowID ID);

    public void instrumentChanged(RowID ID);
    
    public void instrumentTypeAdded(RowID ID);

    public void instrumentTypeRemoved(RowID ID);

    public void instrumentTypeChanged(RowID ID);
}
