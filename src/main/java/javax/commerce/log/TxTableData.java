/*
 * Holder for one transaction-log row, filled by TxLogCursor.createGridTableData, where receiver
 * gets the cursor's sentTo and total the parsed Money.
 */
package javax.commerce.log;

import java.util.Date;

import javax.commerce.util.Money;

public class TxTableData {
	public Date date;
	public String operation;
	public String protocol;
	public String instrument;
	public String receiver;
	public Money total;
	public String description;

	/**
	 * Leaves every field null.
	 */
	public TxTableData() {
	}

	public TxTableData(Date aDate, String anOperation, String aProtocol, String anInstrument, String aReceiver, Money aTotal, String aDescription) {
		date = aDate;
		operation = anOperation;
		protocol = aProtocol;
		instrument = anInstrument;
		receiver = aReceiver;
		total = aTotal;
		description = aDescription;
	}
}
