package javax.commerce.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.LoggingGate;
import javax.commerce.gui.CWButton;
import javax.commerce.gui.CWSelector;
import javax.commerce.gui.NoticeDialog;
import javax.commerce.gui.TextDisplayPanel;
import javax.commerce.gui.defui.DefaultUI;
import javax.commerce.log.LogCompletedRecord;
import javax.commerce.log.LogPendingRecord;
import javax.commerce.util.ErrorOperation;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The wallet as a user starts it, JECFMain on examples/hello.jcm (an operation no cassette
 * provides) from an empty home, driven through its own windows. The steps are one session, so
 * they run in name order; the last one is the next start, in its own process through bin/run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JECFMainTest {

	/**
	 * Shared by every step, because the steps make up one session.
	 */
	static File home;

	@BeforeClass
	public static void emptyHome() throws Exception {
		home = Files.createTempDirectory("jecfmain").toFile();
		System.setProperty("user.home", home.getPath());
		// MouseEvent's class is set up before a window shows: its set-up and the X toolkit's
		// crossing events take the AWT lock in opposite orders, which can deadlock the two threads.
		Class.forName(MouseEvent.class.getName());
	}

	@Test
	public void a_firstStartCreatesAWallet() throws Exception {
		// The first start on an empty home writes jecf.properties before anyone logs in.
		JECFMain.main(new String[] { "examples/hello.jcm" });
		assertTrue(new File(home, ".jcc/jecf.properties").exists());

		LoginWindow login = loginWindow(null);
		press(login.btNewUser);
		// The panel exists only after the press has been handled, so it is polled for.
		LoginWindow.NewUserPanel form = waitFor(() -> login.newUserPanel);
		press(form.new_btCreate);
		// An empty form is refused with a notice. Pressing its OK closes it so the form can be
		// filled in.
		press(okay(notice("You must enter a Username")));

		type(form.username, "alice");
		type(form.password, "secret");
		type(form.password_verify, "secret");
		press(form.new_btCreate);
		// the save dialog opens on ~/.jcc with "alice.wlt": closing it keeps that choice
		FileDialog save = waitFor(() -> (FileDialog) showing(FileDialog.class));
		save.setVisible(false);
		// login is returned only as a non-null marker once the wallet list has an entry.
		waitFor(() -> login.walletChoice.getNumItems() > 0 ? login : null);
		assertEquals("alice", login.walletChoice.getLastTextSelected());
		assertTrue(new File(home, ".jcc/alice.wlt").exists());
	}

	@Test
	public void b_wrongPasswordIsAnswered() throws Exception {
		LoginWindow login = loginWindow(null);
		type(login.login_username, "alice");
		type(login.login_password, "wrong");
		press(login.btLogin);
		press(okay(notice("Invalid username or password.")));
		// After a failed login, a different LoginWindow must show. The old one does not count.
		assertNotSame(login, loginWindow(login));
	}

	@Test
	public void c_loginOpensTheWalletWindowWithErrorOperation() throws Exception {
		LoginWindow login = loginWindow(null);
		// Ticking "always" makes the login save autologin. Step e's start without a login window
		// depends on that.
		press(login.checkAlways);
		type(login.login_username, "alice");
		type(login.login_password, "secret");
		press(login.btLogin);

		JECFFrame frame = waitFor(() -> (JECFFrame) showing(JECFFrame.class));
		assertTrue(frame.getTitle().endsWith("alice's Wallet"));
		// No cassette provides hello, so ErrorOperation is what appears in the wallet window.
		waitFor(() -> find(frame, ErrorOperation.class));
		assertEquals("Cards", ((CWSelector) find(find(frame, DefaultUI.class), CWSelector.class)).getLabel());

		Properties saved = new Properties();
		saved.load(new FileInputStream(new File(home, ".jcc/jecf.properties")));
		assertEquals("true", saved.getProperty("jecf.autologin"));
		assertEquals("alice", saved.getProperty("jecf.user"));
		// The saved password must not be the typed text.
		assertNotEquals("secret", saved.getProperty("jecf.password"));
	}

	@Test
	public void d_operationIsLogged() throws Exception {
		LoggingAdminPermit log = ((LoggingGate) JECF.getOpenWallet().getContext().getGate(LoggingGate.class))
			.getLoggingAdminPermit(new RoleTicket("W_OWNER"));
		Vector events = new Vector();
		// The listener is added before the operation starts, so the insert is event 0 and the
		// completion event 1.
		log.addPropertyChangeListener(e -> events.addElement(e));
		Vector done = new Vector();
		JECF.startOperation(new JCM(new FileInputStream("examples/hello.jcm")), null, te -> done.addElement(te));
		// done is returned only as a non-null marker once the callback has fired.
		waitFor(() -> done.isEmpty() ? null : done);

		assertEquals(TransactionEvent.TRANSACTION_COMPLETED, ((TransactionEvent) done.elementAt(0)).getID());
		PropertyChangeEvent insert = (PropertyChangeEvent) events.elementAt(0);
		assertEquals("logOperationInsert", insert.getPropertyName());
		LogPendingRecord pending = (LogPendingRecord) insert.getNewValue();
		assertEquals("Hello from the examples folder", pending.db_description);
		assertEquals("hello", ((JCM) pending.db_jcm.produceObject()).getOperation());
		PropertyChangeEvent complete = (PropertyChangeEvent) events.elementAt(1);
		assertEquals("logOperationComplete", complete.getPropertyName());
		assertEquals("Complete", ((LogCompletedRecord) complete.getNewValue()).db_statusResult);
	}

	@Test
	public void e_nextStartLogsInByItselfAndQuitEndsIt() throws Exception {
		// Every window of this JVM goes, so the click at the screen centre can only reach the new
		// process's wallet window.
		JECF.closeWallet(JECF.getOpenWallet());
		for (Window w : Window.getWindows()) w.dispose();

		File out = new File(home, "next-start.log");
		ProcessBuilder pb = new ProcessBuilder("bin/run", "examples/hello.jcm");
		// The child gets the same home, so it finds alice's saved autologin.
		pb.environment().put("JECF_JAVA_OPTS", "-Duser.home=" + home);
		Process p = pb.redirectErrorStream(true).redirectOutput(out).start();
		try {
			// Polls the child's output until this line is printed. The second's pause after it
			// gives the window time to show.
			waitFor(() -> read(out).contains("Adding service = Error") ? out : null);
			Thread.sleep(1000);

			// Wallet > Quit by its shortcut, in the wallet window centred on the screen
			Robot robot = new Robot();
			Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			robot.mouseMove((int) screen.getCenterX(), (int) screen.getCenterY());
			// The click gives the child's window focus so that Ctrl+Q reaches it.
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(500);
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_Q);
			robot.keyRelease(KeyEvent.VK_Q);
			robot.keyRelease(KeyEvent.VK_CONTROL);

			// Fails if the child is still running after 30 s, and requires exit code 0.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			// Runs in finally so a child that hangs does not outlive the test. It has no effect
			// once the child has exited.
			p.destroyForcibly();
		}
		String text = read(out);
		assertTrue(text.contains("LOGIN COMPLETE"));
		// The absence of this line shows the saved login was used without a window.
		assertFalse(text.contains("SHOWING LOGIN WINDOW"));
		assertTrue(text.contains("CLOSING DATABASE"));
	}

	// ---- driving the windows ----

	static LoginWindow loginWindow(LoginWindow not) throws Exception {
		// Waits up to 30 s for a showing LoginWindow other than not. A null not excludes nothing.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof LoginWindow && w != not && w.isShowing()) return (LoginWindow) w;
			return null;
		});
	}

	static Window showing(Class type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()) return w;
		return null;
	}

	/** The notice dialog showing a message that starts with text. */
	static NoticeDialog notice(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				TextDisplayPanel t = w instanceof NoticeDialog && w.isShowing()
					? (TextDisplayPanel) find(w, TextDisplayPanel.class) : null;
				// The message is matched by prefix, so only its start needs to be given.
				if (t != null && t.getTextDrawMetrics().getText().startsWith(text)) return (NoticeDialog) w;
			}
			return null;
		});
	}

	static CWButton okay(NoticeDialog d) {
		// The first CWButton in the dialog is taken as its OK.
		return (CWButton) find(d, CWButton.class);
	}

	static Component find(Component c, Class type) {
		// Unlike JCMTest.find, the component itself is tested before its children.
		if (type.isInstance(c)) return c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				Component f = find(k, type);
				if (f != null) return f;
			}
		return null;
	}

	/** A mouse press and release in the middle of the component. */
	static void press(Component c) throws Exception {
		// Runs on the event thread and waits. The synthetic press and release at the centre use
		// BUTTON1 with one click and never move the real mouse.
		EventQueue.invokeAndWait(() -> {
			int x = c.getWidth() / 2, y = c.getHeight() / 2;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	static void type(Component c, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (char ch : text.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	static <T> T waitFor(Callable<T> found) throws Exception {
		// 300 tries 100 ms apart make 30 s. A null result means not yet, and an exception from the
		// callable ends the wait at once.
		for (int i = 0; i < 300; i++) {
			T t = found.call();
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("not seen in 30 s");
	}

	static String read(File f) throws Exception {
		// Decoded with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}
}
