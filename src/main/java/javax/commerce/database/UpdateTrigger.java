package javax.commerce.database;

import java.io.IOException;

/**
 * Being added to {@link javax.commerce.database.Table Table} as a trigger
 * enables control of the update process.
 * <br>Use as follows:
 *
 * <ul>
 * <li><code>Table.addTrigger(triggerObject,Table.BEFORE_UPDATE)</code> to
 * recieve immediate notification before an update, or
 * <li><code>Table.addTrigger(triggerObject,Table.ACCEPT_UPDATE)</code> to
 * possibly veto the update before it takes place, or to simply be notified of
 * the impending update, or
 * <li><code>Table.addTrigger(triggerObject,Table.AFTER_UPDATE)</code> to be
 * notified after the update takes place
 * </ul>
 *
 * It is permissible to use any combination of the above.
 *
 * <br>Typically you would use this mechanism before an update, to engage in a
 * gentlemen's agreement with other users that modifications will be orderly.
 * Rather than vetoing an update, you can obtain a {@link
 * javax.commerce.database.TableLock TableLock} object, do the update atomically,
 * and relese it later, when the update is completed.  Other users will
 * thus be given an oportunity to help you with appropriate policy decisions.
 *
 * <br>There is another way of looking at this ability to exercise control over
 * the update of database fields.  Not only can the update be vetoed entirely,
 * but it is posible to do a partial update.  Suppose, for example,
 * {@link #acceptUpdate acceptUpdate()} noticed that the new values contain
 * fields that are inappropriate for the current user to modify.  It could elect
 * to raise a {@link FieldVetoException}, and return any illegal field values to
 * their prior state.
 *
 * @see javax.commerce.database.Table
 * @see javax.commerce.database.TableLock
 * @see javax.commerce.database.InsertTrigger
 * @see javax.commerce.database.DeleteTrigger
 * @see javax.commerce.database.FieldVetoException
 */
public interface UpdateTrigger extends Trigger {

    /**
     * Called before an update
     * takes place.
     * @param tbl The target table
     * @param rowId The <code>RowId</code> of the row being modified
     * @param oldValues The previous row contents
     * @param newValues The updated row contents
     */
    public void acceptUpdate (Table tbl, RowID rowId, Object[]oldValues, Object[]newValues) throws FieldVetoException;

    /**
     * May throw an <code>IOException</code> to veto the update.
     * @param tbl The target table
     * @param rowId The <code>RowId</code> of the row being modified
     * @param oldValues The previous row contents
     * @param newValues The updated row contents
     */
    public void beforeUpdate (Table tbl, RowID rowId, Object[]oldValues, Object[]newValues) throws IOException;

    /**
     * Called after an update takes place.
     * @param tbl The target table
     * @param rowId The <code>RowId</code> of the row being modified
     * @param oldValues The previous row contents
     * @param newValues The updated row contents
     */
    public void afterUpdate (Table tbl, RowID rowId, Object[]oldValues, Object[]newValues) throws IOException;
}
