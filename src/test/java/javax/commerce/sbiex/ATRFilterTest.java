/*
 * Checks that an ATRFilter passes card events from the registry to its listeners only for ATRs its
 * qualifyATR accepts, and logs them through a Recorder.
 */
package javax.commerce.sbiex;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.smartcard.ATR;
import javax.smartcard.IFDRegistry;
import javax.smartcard.SmartCardEvent;
import javax.smartcard.SmartCardListener;

import org.junit.Test;

public class ATRFilterTest {

	static final byte[] OURS = {0x3B, 0x02, 0x14, 0x50};
	static final byte[] OTHER = {0x3B, 0x67, 0x00};

	/**
	 * Logs only insert and remove events, as "in " or "out " followed by the ATR's hex text; the
	 * other three kinds are ignored.
	 */
	static class Recorder implements SmartCardListener {
		Vector seen = new Vector();
		public void cardInserted(SmartCardEvent e) { seen.addElement("in " + e.getATR()); }
		public void cardRemoved(SmartCardEvent e) { seen.addElement("out " + e.getATR()); }
		public void unsolicitedAPDU(SmartCardEvent e) { }
		public void extendedEvent(SmartCardEvent e) { }
		public void cardReset(SmartCardEvent e) { }
	}

	/**
	 * Cards posted to the reader registry reach the filter's listeners only when their ATR
	 * qualifies, and none once the listener is removed.
	 */
	@Test
	public void onlyQualifyingCardsPass() {
		ATRFilter filter = new ATRFilter() {
			public boolean qualifyATR(ATR atr) {
				// ATR equality compares bytes, so a fresh ATR built from OURS matches.
				return atr.equals(new ATR(OURS));
			}
		};
		Recorder listener = new Recorder();
		filter.addSmartCardListener(listener);
		IFDRegistry reader = IFDRegistry.getDefaultRegistry();

		// OTHER fails qualifyATR, so nothing is logged for it.
		reader.postCardInserted(new ATR(OTHER));
		reader.postCardInserted(new ATR(OURS));
		reader.postCardRemoved(new ATR(OURS));
		filter.removeSmartCardListener(listener);
		// Posted after the listener is removed, so the expected log ends at the remove event.
		reader.postCardInserted(new ATR(OURS));

		assertEquals("[in 3B 02 14 50, out 3B 02 14 50]", listener.seen.toString());
	}
}
