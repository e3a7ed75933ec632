/*
 * Cursor on the JECF.TransactionLog table whose public db_ fields hold one row's columns. set
 * fills them from typed values, and toString and createGridTableData turn them back into text or a
 * TxTableData.
 */
package javax.commerce.log;

import java.util.Date;

import javax.commerce.cassette.Ticket;
import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.util.Money;

public class TxLogCursor extends Cursor {
	public Long db_datetime;
	public String db_operationName;
	public String db_protocolName;
	public String db_instrumentName;
	public String db_sentTo;
	public String db_total;
	public String db_description;

	public TxLogCursor(DatabaseOwnerPermit aDatabaseAdmin, Ticket aTicket) throws Exception {
		super(aDatabaseAdmin, aTicket, "JECF.TransactionLog", false);
	}

	public void set(Date datetime, String operationName, String protocolName, String instrumentName, 
	String sentTo, Money total, String description) {

		// Stored as epoch milliseconds, e.g. a Date one second after the epoch gives 1000.
		db_datetime = new Long(datetime.getTime());
		db_operationName = operationName;
		db_protocolName = protocolName;
		db_instrumentName = instrumentName;
		db_sentTo = sentTo;
		// Kept as Money's string form and parsed back by Money.Make in createGridTableData.
		db_total = total.toString();
		db_description = description;
	}
	public String toString() {
		return new String(new Date(db_datetime.longValue()).toString() + " , " + db_operationName + " , " + db_protocolName + " , " + db_instrumentName + " , " + db_sentTo + " , " + db_total + " , " + db_description);
	}

	public TxTableData createGridTableData() {
		try {
			return new TxTableData(new Date(db_datetime.longValue()), db_operationName, db_protocolName, db_instrumentName, db_sentTo, Money.Make(db_total), db_description);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// When Money.Make throws ClassNotFoundException, the trace is printed and null is
			// returned, so callers must handle a null row.
			return null;
		}
	}

}
