package javax.commerce.database;

import java.io.IOException;

/**
 * A <code>Transaction</code> is a collection of changes made to
 * {@link RecordManager RecordMgr} objects.<P>  To make a transaction, first
 * invoke {@link RecordManager#createTransaction RecordMgr.createTransaction()}
 * to obtain an instance of <code>Transaction</code>. Then modify records as
 * normal, and finish with either {@link #commit commit()} or
 * {@link #rollback rollback()}.
 *
 * @see RecordManager#createTransaction
 * @see #commit
 * @see #rollback
 */
public interface Transaction extends RecordManager {

/**
 * Ends the transaction.<p>  After commiting 
 * changes, the original <code>RecordMgr</code> is returned to the caller.
 * @see #rollback
 * @return The original <code>RecordMgr</code>
 * @exception IOException Unspecified I/O error.
 */
    public RecordManager    commit() throws IOException;

/**
 * Rolls back this <code>Transaction</code>.<p>  After rolling back, the
 * original <code>RecordMgr</code> is returned to the caller.
 * @see #commit
 * @return The original <code>RecordMgr</code>
 * @exception IOException Unspecified I/O error.
 */
    public RecordManager    rollback() throws IOException;

}
