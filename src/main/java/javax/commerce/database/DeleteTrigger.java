package javax.commerce.database;

import java.io.IOException;

/**
 * DeleteTrigger provides methods to coordinate the deletion of
 * rows.
 *
 * @see Table
 * @see CreateTrigger
 * @see UpdateTrigger
 */
public interface DeleteTrigger extends Trigger {
    /**
     * Called before a row is deleted; may veto the deletion.
     * @param t the table the row is deleted from
     * @param rowId the id of the row
     * @param oldContent the row contents
     */
    void acceptDelete(Table t, RowID rowId, Object[] oldContent)
	throws TriggerVetoException;

    /**
     * Called just before the row is removed from the table.
     */
    void beforeDelete(Table t, RowID rowId, Object[] oldContent)
	throws IOException;

    /**
     * Called just after the row has been removed from the table.
     */
    void afterDelete(Table t, RowID rowId, Object[] oldContent)
	throws IOException;
}
