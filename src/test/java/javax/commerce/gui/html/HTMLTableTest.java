package javax.commerce.gui.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class HTMLTableTest {

	static HTMLTable table(String[][] rows) {
		HTMLTable t = new HTMLTable(rows.length, 2, 90, new Font("Dialog", Font.PLAIN, 12), Color.black, 2, 0, 2);
		for (int r = 0; r < rows.length; r++) {
			t.setCell(r, 0, 0, rows[r][0], null);
			t.setCell(r, 1, 1, rows[r][1], null);
		}
		return t;
	}

	/** Clicks the first text link found by moving the mouse over the table, as a user does. */
	static boolean clickLinkNow(final HTMLTable t) throws Exception {
		// The result is an array so that the Runnable can set it.
		final boolean[] found = new boolean[1];
		EventQueue.invokeAndWait(new Runnable() { public void run() {
			// The table is scanned every 2 pixels in both directions, stopping at the first point
			// where the cursor becomes a hand, which marks a link.
			for (int y = 0; y < t.getHeight() && !found[0]; y += 2)
				for (int x = 0; x < t.getWidth() && !found[0]; x += 2) {
					// The move has to come first, because it is what sets the cursor over a link.
					t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
					if (t.getCursor().getType() == Cursor.HAND_CURSOR) {
						t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
						t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
						found[0] = true;
					}
				}
		}});
		return found[0];
	}

	/** Link areas are placed when the cells are painted: tries until the table has been. */
	static boolean clickLink(HTMLTable t) throws Exception {
		// The test tries up to 100 times, 100 ms apart, because link areas exist only after the
		// table has painted.
		for (int i = 0; i < 100; i++) {
			if (t.isShowing() && clickLinkNow(t)) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * An HTML panel of two pages of table rows: the text link in a cell of the first page shows
	 * the second, whose link leads back.
	 */
	@Test
	public void textLinksSwitchPages() throws Exception {
		HTMLTable summary = table(new String[][] {{"Total:", "3.75 USD"}, {"Items:", "see the list"}});
		// The cell at row 1, column 1 ("see the list") links to the page registered as "items".
		summary.defineTextLink(1, 1, 0, 0, "items");
		HTMLTable items = table(new String[][] {{"apple", "1.00 USD"}, {"pear", "1.25 USD"},
				{"plum", "1.50 USD"}, {"", "Go back"}});
		// "Go back" at row 3, column 1 links to "_top", the name the summary page is added under.
		items.defineTextLink(3, 1, 0, 0, "_top");

		CWSimpleHTMLPanel panel = new CWSimpleHTMLPanel(10, 0);
		panel.addComponent("_top", new HTMLPage(summary));
		panel.addComponent("items", new HTMLPage(items));
		// MouseEvent's class is set up before a window shows: its set-up and the X toolkit's
		// crossing events take the AWT lock in opposite orders, which can deadlock the two threads.
		Class.forName(MouseEvent.class.getName());
		Frame frame = new Frame();
		frame.add(panel);
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			assertTrue(clickLink(summary));
			// The panel shows one page at a time, so the summary must be hidden now.
			assertTrue(items.isShowing());
			assertFalse(summary.isShowing());
			assertTrue(clickLink(items));
			assertTrue(summary.isShowing());
		} finally {
			// The frame is disposed even when an assertion fails, so no window is left open.
			frame.dispose();
		}
	}
}
