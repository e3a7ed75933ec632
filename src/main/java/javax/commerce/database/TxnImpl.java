package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Transaction view over one RecordMgrImpl that forwards every call with this transaction's id.
 * Commit and rollback only flush caches and return the underlying manager.
 */
class TxnImpl implements Transaction {
    private int transId;
    private RecordMgrImpl db;
    TxnImpl (RecordMgrImpl _db, int _txId) {
	transId = _txId;
	db = _db;
    }
    public void close() throws IOException {
	throw new TransactionException ("Cannot close during a transaction");
    }
    public Transaction createTransaction() throws IOException {
	throw new TransactionException ("Cannot create a transaction from a transaction");
    }
    public synchronized void deleteRecord (long recid) throws IOException {
	// The long id holds two ints, passed separately: 0x0000000200000005 gives low word 5 and high
	// word 2.
	db.deleteRecord ((int)(recid), (int) (recid>>32), transId);
    }

    public synchronized long createRecord (Record rec, long recid) throws IOException {
	// Only the low 32 bits of recid are passed on; the high word is dropped.
	return db.createRecord (rec, (int) (recid), transId);
    }

    /**
     * Writes a new record to the database, letting RecordMgr supply the
     * recid. (Default)
     * @param rec the record
     * @return The unique record identifier
     * @exception IOException Unspecified I/O error
     */
    public synchronized long createRecord (Record rec) throws IOException {
	return db.createRecord (rec, -1, transId);
    }

    /**
     * Writes an existing record back to the database after modification.
     * @param rec the record
     * @exception IOException Unspecified I/O error
     */
    public synchronized void writeRecord (Record rec) throws IOException {
	db.writeRecord (rec, transId);
    }

    /**
     * Reads a record from the database.
     * @param recid the record unique identifier
     * @exception IOException Unspecified I/O error
     * @return The deserialized Java object
     */
    public synchronized Record readRecord (long recid) throws IOException {
	return db.readRecord (recid, transId);
    }

    /**
     * Reads a record from the database.
     * @param recid the record unique identifier
     * @exception IOException Unspecified I/O error
     * @return The deserialized Java object
     */
    public synchronized Record cachedRead (Long recid) throws IOException {
	// The Long is unboxed to call readRecord(long), so a null recid throws NullPointerException.
	return readRecord (recid);
    }
    
    /*
     * Discards all cached records.
     */
    public synchronized void flushCaches() {
	db.flushCaches();
    }
    
/**
 *
 * Returns Object for external synchronization.
 */
    public Object getSyncObject() { return db.getSyncObject();}

    public synchronized void dump (PrintStream out, int level) throws IOException { db.dump (out, level); }
    public synchronized double getPercentFragmented() throws IOException { return db.getPercentFragmented(); }
/**
 *
 * Performs system-wide consistency check on disk data. Not
 * called by normal clients.
 * @param out Diagnostic output stream
 * @exception IOException Unspecified I/O error
 */
    public synchronized void consistencyCheck (PrintStream out) throws IOException { db.consistencyCheck(out);}
    /**
     * Nothing is written here: flushing the caches is all commit does before returning the
     * manager.
     */
    public synchronized RecordManager commit() throws IOException { 
      db.flushCaches(); 
      return db;
    }
    public synchronized RecordManager rollback() throws IOException { db.flushCaches(); return db;}
}
