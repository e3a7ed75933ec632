package javax.commerce.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.commerce.beans.CommerceBeans;

import org.junit.Test;

public class StringRequesterTest {

	static Component find(Container c, Class type, String label) {
		for (Component k : c.getComponents()) {
			// The cast to CWButton is reached only when a label is given, so label searches must
			// use CWButton.
			if (type.isInstance(k) && (label == null || label.equals(((CWButton) k).getLabel())))
				return k;
			if (k instanceof Container) {
				Component f = find((Container) k, type, label);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * The string requester dialog, laid out from CW widgets in the default look, returns what is
	 * typed into its entry when its Okay button is pressed.
	 */
	@Test
	public void requesterReturnsTheTypedText() throws Exception {
		final String[] answer = new String[1];
		// request returns only once the dialog is answered, so it runs on its own thread while the
		// test drives the dialog.
		Thread asker = new Thread() {
			public void run() {
				answer[0] = StringRequester.request(CommerceBeans.getDefaultContext(), null,
						(Image) null, "Card name", "Name this card");
			}
		};
		// MouseEvent's class is set up before a window shows: its set-up and the X toolkit's
		// crossing events take the AWT lock in opposite orders, which can deadlock the two threads.
		Class.forName(MouseEvent.class.getName());
		asker.start();
		Frame dialog = null;
		// The test polls up to 100 times, 100 ms apart, for a showing frame whose title ends with
		// the requester's title.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().endsWith("Card name"))
					dialog = f;
		}
		final CWTextField entry = (CWTextField) find(dialog, CWTextField.class, null);
		final CWButton okay = (CWButton) find(dialog, CWButton.class, "Okay!");
		// A non-zero width shows the dialog has been laid out, so the widgets can take events.
		assertTrue(entry.getWidth() > 0 && okay.getWidth() > 0);
		EventQueue.invokeAndWait(new Runnable() { public void run() {
			for (char ch : "Visa".toCharArray())
				entry.dispatchEvent(new KeyEvent(entry, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			// Pressing and releasing at the button's centre keeps both events inside it.
			int x = okay.getWidth() / 2, y = okay.getHeight() / 2;
			okay.dispatchEvent(new MouseEvent(okay, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			okay.dispatchEvent(new MouseEvent(okay, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		}});
		// The join waits at most 10 s. If request has not returned by then, the answer stays null.
		asker.join(10000);
		assertEquals("Visa", answer[0]);
	}
}
