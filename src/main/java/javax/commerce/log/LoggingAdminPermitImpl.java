package javax.commerce.log;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.commerce.base.JCM;
import javax.commerce.base.JECF;
import javax.commerce.base.OperationThread;
import javax.commerce.base.PropertyChangeMulticaster;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.BeanRegistryCursor;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.Blob;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.QueryEnumerator;
import javax.commerce.database.SimpleQuery;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gates.WalletGate;

/**
 * LoggingAdmin permit implementation:
 *
 * The LoggingGate provides access to all logging functions.
 * It gives access to the logged pending and completed
 * operations and provides a way to start pending operations.
 */
		
class LoggingAdminPermitImpl implements LoggingAdminPermit {
	private LogPendingCursor pendingCursor;
	private LogCompleteCursor completeCursor;
	private PropertyChangeMulticaster listeners;

	private WalletAdminPermit admin;
	private DatabaseOwnerPermit theDB;
	private CassetteUserPermit cassettePermit;

	/**
	 * pendingOperationStart stores the pending id in the JCM under this key, and
	 * pendingOperationIdfromJcm reads it back, so both must use the same key.
	 */
	private static final String JCM_KEY="%^11@!8jcmInternal99";
	
	LoggingAdminPermitImpl(CommerceContext context) throws Exception {

		// Gate classes are looked up once and cached in the static fields declared at the end of
		// the class.
		WalletGate wallet = (WalletGate)(context.getGate(walletGateClass != null ? walletGateClass : (walletGateClass = loadClass("javax.commerce.gates.WalletGate"))));
	    admin = wallet.getWalletAdminPermit(new RoleTicket("W_OWNER"));	

		DatabaseGate db = (DatabaseGate)(context.getGate(databaseGateClass != null ? databaseGateClass : (databaseGateClass = loadClass("javax.commerce.gates.DatabaseGate"))));
		theDB = db.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
		
		CassetteGate cg = (CassetteGate)(context.getGate(cassetteGateClass != null ? cassetteGateClass : (cassetteGateClass = loadClass("javax.commerce.gates.CassetteGate"))));
		cassettePermit = cg.getCassetteUserPermit(new RoleTicket("C_USER"));		
	
		// Each cursor is given its own D_OWNER ticket.
		RoleTicket ticket = new RoleTicket("D_OWNER");
		pendingCursor = new LogPendingCursor(theDB, ticket);
		
		ticket = new RoleTicket("D_OWNER");
		completeCursor = new LogCompleteCursor(theDB, ticket);

		admin = admin;
		cassettePermit = cassettePermit;
		listeners = new PropertyChangeMulticaster(this);
	}
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		// With no listeners registered, removal returns without touching the multicaster.
		if (listeners==null || listeners.size() == 0) return;
		listeners.removePropertyChangeListener(l);	
	}

	/** LoggingAdmin Requests
	 * here are all the SystemLog Methods
	 */
	
	public synchronized Object logOperationInsert(LogPendingRecord data) throws NoSuchElementException {
		// Listeners are notified only after a successful insert, with the new id as old value and
		// the record as new value.
		Object id = pendingCursor.insert(data);
		listeners.firePropertyChange("logOperationInsert", id, data);
		return id;
	}
	/**
	 * Updates the state of a pending operation and notifies the listeners.
	 */
	public synchronized void logOperationUpdate(Object uniqueId, LogPendingRecord data) throws NoSuchElementException {
		pendingCursor.update(uniqueId, data);	
		listeners.firePropertyChange("logOperationUpdate", uniqueId, data);
	}
	/**
	 * Moves a completed pending operation into the completed log.
	 * If the status result is not complete, only the running flag of
	 * the pending operation is cleared and null is returned.
	 */
	public synchronized Object logOperationComplete(Object uniqueId, LogCompletedRecord data) throws NoSuchElementException {
		Object id = null;
		try {
			// db_statusResult must be non-null, or the NullPointerException is reported as
			// NoSuchElementException.
			if (!data.db_statusResult.equals(LogCompletedRecord.STATUS_COMPLETE)) {
			//There is no JCM data in the data... so, we will just clear the running flag.
			LogPendingRecord ldata = new LogPendingRecord();
			ldata.db_description = null;
			ldata.db_status = null;
			ldata.db_running = "f";
			ldata.db_checkpointData = null;
			pendingCursor.update(uniqueId, ldata);	
			return null;
			}
			// Both cursors begin work before the read, so the insert into the completed log and
			// the delete from the pending log commit or roll back together.
			pendingCursor.beginWork();
			completeCursor.beginWork();			

			LogPendingRecord ldata = pendingCursor.readById(uniqueId);
			data.db_jcm = ldata.db_jcm;
			// db_description must be non-null. An empty one is replaced by the pending record's
			// description.
			if (data.db_description.length() < 1) { //fall back to the pending description
				data.db_description = ldata.db_description;
			}
			// The operation name and JCM always come from the pending record, overriding the
			// caller's values.
			data.db_operationName = ldata.db_operationName;
		
			id = completeCursor.insert(data);
			pendingCursor.delete(uniqueId);
		} catch (Exception e) {
			e.printStackTrace();
			pendingCursor.rollbackWork();
			completeCursor.rollbackWork();
			throw new NoSuchElementException(e.toString()); 
		}
		// Commit is reached only when every step succeeded. Listeners hear of the move after the
		// commit, with the new completed id placed in data.uniqueId.
		pendingCursor.commitWork();
		completeCursor.commitWork();
		data.uniqueId = id;
		listeners.firePropertyChange("logOperationComplete", uniqueId, data);	
		return id;
	}
	/**
	 * delete a Completed Operation
	 */
	public synchronized void logCompletedDelete(Object uniqueId) throws NoSuchElementException {
		completeCursor.delete(uniqueId);
		listeners.firePropertyChange("logCompletedDelete", null, uniqueId);
	}
	/**
	 * Deletes a pending operation unless it is currently running.
	 * @param uniqueId
	 * @throws NoSuchElementException
	 */
	public synchronized void logPendingDelete(Object uniqueId) throws NoSuchElementException {
		// A missing id already throws here, from readById, before the running check.
		if (pendingCursor.readById(uniqueId).db_running.equals(LogPendingRecord.RUNNING_FLAG)) {
			throw new NoSuchElementException("Can't delete. Currently running.");
		}
		pendingCursor.delete(uniqueId);
		listeners.firePropertyChange("logPendingDelete", null, uniqueId);
	}
	public synchronized LogPendingRecord findPendingById(Object uniqueId) throws NoSuchElementException {
		return pendingCursor.readById(uniqueId);
	}
	
	public synchronized LogCompletedRecord findCompletedById(Object uniqueId) throws NoSuchElementException {
		return completeCursor.readById(uniqueId);
	}
	/**
	 * do a find on the completed operations.
	 * @param keyName - the key to search on
	 * @param q - the query, see javax.commerce.database.QueryCursor for details
	 * @return a QueryEnumerator
	 * @throws NoSuchElementException if there is any error.
	 */
	public synchronized QueryEnumerator findCompleted(String keyName, SimpleQuery q) throws NoSuchElementException {

		return new QueryEnumerator(completeCursor, keyName, q);
	}
	/* Sorts the completed operations by sortKey and, if keyName and query
	 * are given, finds the matching ones.
	 */
	public synchronized QueryEnumerator findCompleted(String sortKey, String keyName, Object query, Class callerClass) throws NoSuchElementException {
		try {
			// A sort failure is only printed. The enumeration is still built, in whatever order
			// the cursor has.
			completeCursor.sortBy(sortKey, false);
		} catch (Exception e) {
			System.out.println("Sorting error: " + e);
		}
		// If either keyName or query is null, every row is enumerated in sortKey order.
		if (keyName == null || query == null) {
			return new QueryEnumerator(completeCursor, sortKey, callerClass);
		}
		return new QueryEnumerator(completeCursor, keyName, query, callerClass);
	}
	/**
	 * do a find on the pending operations.
	 * @param keyName - the key to search on
	 * @param q - the query, see javax.commerce.database.QueryCursor for details
	 * @return a QueryEnumerator
	 * @throws NoSuchElementException if there is any error.
	 */
	public synchronized QueryEnumerator findPending(String keyName, SimpleQuery q) throws NoSuchElementException {

		return new QueryEnumerator(pendingCursor, keyName, q);
	}
	/* Sorts the pending operations by sortKey and, if keyName and query
	 * are given, finds the matching ones.
	 */
	public synchronized QueryEnumerator findPending(String sortKey, String keyName, Object query, Class callerClass) throws NoSuchElementException {
		try {
			pendingCursor.sortBy(sortKey, false);
		} catch (Exception e) {
			System.out.println("Sorting error: " + e);
		}
		if (keyName == null || query == null) {
			return new QueryEnumerator(pendingCursor, sortKey, callerClass);
		}
		return new QueryEnumerator(pendingCursor, keyName, query, callerClass);
	}

	/**
	 * finds a beanID by name
	 * 
	 */
	public synchronized BeanID getBeanId(String beanName) throws NoSuchElementException {
		BeanID id = null;
	    Enumeration e;
		try {
			// Only the first bean with this name is used. If there is none, null is returned.
			e = new BeanRegistryCursor(admin, theDB, new RoleTicket("W_OWNER")).beansOfName(beanName);
			if (e.hasMoreElements()) {
			    id = (BeanID)e.nextElement();
			}
		} catch (Exception exc) {
			throw new NoSuchElementException(exc.toString());
		}		
		return id;
	}
	public synchronized TransactionReceipt[] getReceiptsFromData(Blob data) throws NoSuchElementException {
		try {
			// The Blob must hold a Hashtable from bean name to receipt Blob, as built by
			// getDataFromReceipts. The array follows the Hashtable's key order, not the original
			// order.
			Hashtable list = (Hashtable)data.produceObject();
			TransactionReceipt[] receipts = new TransactionReceipt[list.size()];
			Enumeration e = list.keys();
			Blob blob;
			String beanName;
			BeanID bid;
			int i=0;
			
			while (e.hasMoreElements()) {
				beanName = (String)e.nextElement();
				blob = (Blob)list.get(beanName);
				// "install" receipts are deserialized with the default loader. Other receipts use
				// the named bean's class loader so classes defined by the bean resolve.
				if (!beanName.equals("install")) {
					bid = getBeanId(beanName);
					receipts[i] = (TransactionReceipt)blob.produceObject(cassettePermit.loadBeanClassByID(bid).getClassLoader());
				} else {
					receipts[i] = (TransactionReceipt)blob.produceObject();
				}
				i++;
			}
			return receipts;
		} catch (Exception exc) {
			throw new NoSuchElementException(exc.toString());
		}
	}
	public synchronized Blob getDataFromReceipts(TransactionReceipt[] receipts) throws NoSuchElementException {
		try {
			// Receipts are keyed by creator bean name. Two receipts from the same bean keep only
			// the last one, so the round trip can return fewer receipts.
			Hashtable list = new Hashtable(receipts.length);
			for (int i=0;i < receipts.length;i++) {
				list.put(receipts[i].getCreatorBeanName(), new Blob(receipts[i]));
			}
			return new Blob(list);
		} catch (Exception exc) {
			throw new NoSuchElementException(exc.toString());
		}	
	}
	/**
	 * This marks every pending row as not running, writing db_running directly on each row in
	 * turn.
	 */
	public synchronized void clearPendingRunningFlag() throws NoSuchElementException {
		LogPendingRecord ldata = new LogPendingRecord();
		ldata.db_description = null;
		ldata.db_status = null;
		ldata.db_running = "f";
		ldata.db_checkpointData = null;
	
		try {
			Enumeration e = pendingCursor.rows();
			while (e.hasMoreElements()) {
				pendingCursor.nextRow(e);
				pendingCursor.db_running = "f";
				pendingCursor.update();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new NoSuchElementException(exc.toString());
		}
	}
	
	public synchronized void pendingOperationStart(Object uniqueId) throws NoSuchElementException {
		try {
			//1. check to see if it is running
			LogPendingRecord data = pendingCursor.readById(uniqueId);
			// An operation already marked running is refused rather than started twice.
			if (data.db_running.equals(LogPendingRecord.RUNNING_FLAG)) {
				throw new NoSuchElementException("Operation already running");
			}
			//2.start Operation via JECF or OperationThread..
			JCM jcm = (JCM)(data.db_jcm.produceObject());
			// The pending id travels with the JCM, so the running operation can be matched to its
			// log entry again.
			jcm.put(JCM_KEY, uniqueId);			//set up return path...
			
										// so the OperationThread can notify the Log
			if (data.db_checkpointData != null && (data.db_checkpointData.size() > 1)) {
				OperationThread.startOperation(jcm, data.db_checkpointData);
			} else {
				JECF.startOperation(jcm, null, null);
			}
			//3. set running flag to true.
			data.db_running = (LogPendingRecord.RUNNING_FLAG);
			pendingCursor.update(uniqueId, data);
			return;
		} catch (Exception e) {
			throw new NoSuchElementException(e.toString());
		}		
	}
	/**
	 * Determines if the jcm was from a pending Operation, and if it is..
	 * @param jcm
	 * @return the uniqueID 
	 * @throws NoSuchElementException
	 */	
	public Object pendingOperationIdfromJcm(JCM jcm) throws NoSuchElementException {
		// This returns what pendingOperationStart put under JCM_KEY.
		return jcm.get(JCM_KEY);
	}
	static Class walletGateClass;
	static Class databaseGateClass;
	static Class cassetteGateClass;
	
	static Class loadClass(String className) {
		Class c;
		try {
	       c = Class.forName(className);
	       return c;
	   } catch (ClassNotFoundException ex) {
	       throw new NoClassDefFoundError(ex.getMessage());
	   }
	}
}
