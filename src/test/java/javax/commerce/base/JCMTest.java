/*
 * Tests that JCM text parses into operation, nested, indexed, list and typed values and prints
 * back in sorted key order. JCMTool's window is driven through the AWT event queue to list a
 * bean's JCM keys.
 */
package javax.commerce.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import org.junit.Test;

public class JCMTest {

	/**
	 * The items are given out of index order, and the prices are a comma list, so the reads check
	 * both sorting by index and splitting the list.
	 */
	static final String TEXT =
		"op=purchase\n" +
		"op.merchant.name=Acme Shop\n" +
		"op.merchant.address.city=Springfield\n" +
		"op.items[2]=pear\n" +
		"op.items[1]=apple\n" +
		"op.items[3]=plum\n" +
		"op.prices=1.50 USD, 2.25 USD\n" +
		"op.total=3.75 USD\n" +
		"op.count=12\n" +
		"op.weight=2.5 LBS\n";

	/** Nested keys, indexed keys, comma lists and typed values read back, listed by toString and walked by elements. */
	@Test
	public void textReadsBackThroughAccessorsAndToString() throws Exception {
		JCM jcm = new JCM(TEXT);
		assertEquals("purchase", jcm.getOperation());
		assertEquals("Springfield", jcm.getJCM("op.merchant").getString("address.city"));
		assertArrayEquals(new String[] {"apple", "pear", "plum"}, jcm.getStrings("op.items"));
		assertEquals("1.50 USD", jcm.getMoneys("op.prices")[0].toString());
		assertEquals("2.25 USD", jcm.getMoneys("op.prices")[1].toString());
		assertEquals("3.75 USD", jcm.getMoney("op.total").toString());
		assertEquals("12", jcm.getQuantity("op.count").toString());
		assertEquals("2.5 LBS", jcm.getWeight("op.weight").toString());
		// toString starts with an Operation line and then lists keys sorted. The price list comes
		// back split into op.prices[1] and op.prices[2].
		assertEquals(
			"Operation=purchase\n\n" +
			"op.count=12\n" +
			"op.items[1]=apple\n" +
			"op.items[2]=pear\n" +
			"op.items[3]=plum\n" +
			"op.merchant.address.city=Springfield\n" +
			"op.merchant.name=Acme Shop\n" +
			"op.prices[1]=1.50 USD\n" +
			"op.prices[2]=2.25 USD\n" +
			"op.total=3.75 USD\n" +
			"op.weight=2.5 LBS\n", jcm.toString());
		int pairs = 0;
		for (Enumeration e = jcm.elements(); e.hasMoreElements(); pairs++)
			assertNotNull(e.nextElement());
		// elements yields ten entries, the same as the ten lines of TEXT, while toString prints
		// eleven key lines because the price list is split.
		assertEquals(10, pairs);
	}

	/**
	 * Depth-first search in component order that returns the first match, or null when nothing
	 * matches.
	 */
	static Component find(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** JCMTool: a bean class name typed and Analyze pressed lists the JCM keys the bean takes. */
	@Test
	public void toolListsTheKeysOfABean() throws Exception {
		JCMTool tool = new JCMTool();
		tool.setSize(640, 480);
		tool.setVisible(true);
		try {
			((TextField) find(tool, TextField.class)).setText("javax.commerce.install.InstallOperation");
			Button analyze = (Button) find(tool, Button.class);
			// Posting the event runs Analyze on the event dispatch thread, as a real button press
			// would.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new ActionEvent(analyze, ActionEvent.ACTION_PERFORMED, analyze.getLabel()));
			// The queue is first in, first out, so this empty task completes only after the posted
			// action has been handled.
			EventQueue.invokeAndWait(new Runnable() { public void run() {} });
			String shown = ((TextArea) find(tool, TextArea.class)).getText();
			assertTrue(shown, shown.startsWith(
				"The following parameters are valid for javax.commerce.install.InstallOperation."));
			assertTrue(shown, shown.contains("\nop.required.1.identifier=[String]\n"));
			assertTrue(shown, shown.contains("\nop.optional.1.locator.1=[URL]\n"));
			assertTrue(shown, shown.contains("\nop.visible=[boolean]\n"));
			// Properties inherited from the AWT component, such as focusTraversalKeys, must not
			// appear in the listing.
			assertFalse(shown, shown.contains("focusTraversalKeys"));
		} finally {
			// Disposing in finally closes the window even when an assertion fails.
			tool.dispose();
		}
	}
}
