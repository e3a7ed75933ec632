package javax.commerce.base;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.LoggingGate;

/**
 * For tests: a wallet with the saved autologin, made through the code the login window uses
 * (JECFNewUser, then the properties getLoginInfo saves for "Always use this login"), so that
 * operations start without the login window. The JECF home is ${user.home}/.jcc.
 */
public class AutoLoginWallet {

	/** Creates USER.wlt in the JECF home and saves the autologin for it. */
	public static void create(String user, String password) throws Exception {
		File file = new File(JECF.getWalletHome(), user + ".wlt");
		new JECFNewUser(user, password, "", "", file.getAbsolutePath());
		JECF.setJecfProperty("jecf.autologin", "true");
		JECF.setJecfProperty("jecf.walletfile", file.getAbsolutePath());
		JECF.setJecfProperty("jecf.user", user);
		// The password is saved in the form JECF.encryptPassword gives, not as typed.
		JECF.setJecfProperty("jecf.password", JECF.encryptPassword(password));
		JECF.saveJecfProperties();
	}

	/** Opens the wallet through the saved autologin and returns its transaction log. */
	public static LoggingAdminPermit login() throws Exception {
		Wallet wallet = JECF.LoginToWallet();
		LoggingGate gate = (LoggingGate) wallet.getContext().getGate(LoggingGate.class);
		// The log permit is requested with the W_OWNER role ticket.
		return gate.getLoggingAdminPermit(new RoleTicket("W_OWNER"));
	}

	/** Installs the example cassette into the wallet of the saved autologin. */
	public static void installExampleCassette() throws Exception {
		// Logs in again through the saved autologin; any install error fails the caller with the
		// whole list.
		Vector<String> errors = ExampleCassette.install(ExampleCassette.admin(JECF.LoginToWallet()), ExampleCassette.SIGNED);
		if (!errors.isEmpty())
			throw new AssertionError(errors.toString());
	}

	/**
	 * Quits every wallet window on the event thread, as Wallet > Quit does; with the last one the
	 * wallet is closed. The event thread is in the JECF thread group that the quit stops: stopped
	 * from another thread while it waits for events, it would leave the event queue's lock broken.
	 */
	public static void quit() throws Exception {
		try {
			// Blocks until quit finishes on the event thread or that thread is stopped.
			EventQueue.invokeAndWait(new Runnable() { public void run() {
				OperationThread.quit();
			}});
		} catch (InvocationTargetException stoppedWithTheGroup) {
			// ThreadDeath is how the stop of the JECF thread group shows up when the last window
			// quits; anything else is rethrown.
			if (!(stoppedWithTheGroup.getCause() instanceof ThreadDeath))
				throw stoppedWithTheGroup;
		}
	}
}
