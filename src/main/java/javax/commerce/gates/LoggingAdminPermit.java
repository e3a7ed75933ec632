package javax.commerce.gates;

import java.beans.PropertyChangeListener;
import java.util.NoSuchElementException;

import javax.commerce.base.JCM;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.cassette.BeanID;
import javax.commerce.database.Blob;
import javax.commerce.database.QueryEnumerator;
import javax.commerce.database.SimpleQuery;
import javax.commerce.log.LogCompletedRecord;
import javax.commerce.log.LogPendingRecord;

/**
 * Keeps two logs, one of pending operations and one of completed ones, with ids held as opaque
 * Objects. A pending record is inserted first, and that sets its generated id; updates, start,
 * completion and deletes then refer to that id. clearPendingRunningFlag belongs at startup, before
 * any pendingOperationStart, since no operation can still be running then. Lookups of missing
 * records throw NoSuchElementException, which is unchecked.
 */
public interface LoggingAdminPermit {

/**
 * Method addPropertyChangeListener
 *
 *
 * @param listener a PropertyChangeListener
 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

/**
 * Method removePropertyChangeListener
 *
 *
 * @param listener a PropertyChangeListener
 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

/**
 * Method logOperationInsert
 *
 *
 * this adds the generated key to the LogPendingRecord record
 * add log a pending operation and set the lpr.id before committing
 *
 * @param lpr
 *
 * @return
 */
	public Object logOperationInsert(LogPendingRecord lpr) throws NoSuchElementException;

/**
 * Method logOperationUpdate
 *
 *
 * @param id
 * @param lpr
 *
 */
	public void logOperationUpdate(Object id, LogPendingRecord lpr) throws NoSuchElementException;

/**
 * Method logOperationComplete
 *
 *
 * @param id
 * @param lcr
 *
 * @return
 *
 */
	public Object logOperationComplete(Object id, LogCompletedRecord lcr) throws NoSuchElementException;

/**
 * Method logCompletedDelete
 *
 *
 * @param id
 *
 */
	public void logCompletedDelete(Object id) throws NoSuchElementException;

/**
 * Method logPendingDelete
 *
 *
 * @param id
 */
	public void logPendingDelete(Object id) throws NoSuchElementException;

/**
 * Method findPendingById
 *
 *
 * @param id
 *
 * @return
 *
 */
	public LogPendingRecord findPendingById(Object id) throws NoSuchElementException;

/**
 * Method findCompletedById
 *
 *
 * @param id
 *
 * @return
 *
 */
	public LogCompletedRecord findCompletedById(Object id) throws NoSuchElementException;

/**
 * Method findCompleted
 *
 *
 * @param orderField
 * @param sql
 *
 * @return
 *
 */
	public QueryEnumerator findCompleted(String orderField, SimpleQuery sql) throws NoSuchElementException;

/**
 * Method findCompleted
 *
 *
 * @param orderField
 * @param fieldName
 * @param keyval
 * @param secondarySortOn
 *
 * @return
 *
 */
	public QueryEnumerator findCompleted(String orderField, String fieldName, Object keyval, Class secondarySortOn) throws NoSuchElementException;

/**
 * Method findPending
 *
 *
 * @param orderField
 * @param sql
 *
 * @return
 *
 */
	public QueryEnumerator findPending(String orderField, SimpleQuery sql) throws NoSuchElementException;

/**
 * Method findPending
 *
 *
 * @param orderField
 * @param fieldName
 * @param keyval
 * @param secondarySortOn
 *
 * @return
 *
 */
	public QueryEnumerator findPending(String orderField, String fieldName, Object keyval, Class secondarySortOn) throws NoSuchElementException;

/**
 * Method getBeanId
 *
 * @param code
 *
 * @return
 */
	public BeanID getBeanId(String code) throws NoSuchElementException;

/**
 * Method getReceiptsFromData
 *
 *
 * @param data
 *
 * @return
 *
 */
	public TransactionReceipt[] getReceiptsFromData(Blob data) throws NoSuchElementException;

/**
 * Method getDataFromReceipts
 *
 *
 * @param receipts
 *
 * @return
 *
 */
	public Blob getDataFromReceipts(TransactionReceipt[] receipts) throws NoSuchElementException;

/**
 * Sets all entries on the TPN_PENDING_LOG table to "8" INACTIVE
 * this should be called at startup because they cannot be 1 (RUNNING)
 */
	public void clearPendingRunningFlag() throws NoSuchElementException;

/**
 * Method pendingOperationStart
 *
 * @param id
 *
 * @exception NoSuchElementException the pending record wasn't found
 */
	public void pendingOperationStart(Object id) throws NoSuchElementException;

/**
 * Method pendingOperationIdfromJcm
 *
 * @return the pending operation id from the JCM
 */
	public Object pendingOperationIdfromJcm(JCM jcm) throws NoSuchElementException;
}
