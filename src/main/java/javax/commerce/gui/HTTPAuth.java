/*
 * Prompts for a username and password when an HTTP server asks for Basic authentication, and
 * returns "username:password" encoded by BASE64Encoder, or null when cancelled. schemeSupported
 * accepts only that scheme. authString then fills in the message text, sizes and centres the
 * dialog, and blocks in display until a button, or Enter in the password field, calls finished and
 * ends the wait. Both interface methods run under one monitor object, so a second request waits
 * while a prompt is open. The last host:scheme:realm key, file and answer are kept so that later
 * requests can reuse the answer.
 */
package javax.commerce.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.commerce.beans.CommerceContext;
import javax.commerce.util.BASE64Encoder;

import sun.net.www.protocol.http.HttpAuthenticator;

final public class HTTPAuth extends TrustedDialog implements HttpAuthenticator {

	/**
	 * The comparison ignores case, so "basic" matches too.
	 */
	public static final String SUPPORTED_SCHEME = "Basic";

	CWButton Okay, Cancel;
	CWLabel Contents, usernamelab, passwordlab;
	CWTextField Username, Password;
	GridBagLayout gridbag;
	Hashtable ht = new Hashtable();

	/**
	 * last is the host:scheme:realm key of the previous prompt, lastFile is the path requested
	 * then, and lastResult is its answer, possibly null.
	 */
	String last, lastResult, lastFile;
	/**
	 * A private lock object shared by both interface methods. A concurrent request blocks here
	 * rather than opening a second dialog.
	 */
	Object monitor = new Object();

	public boolean schemeSupported(String scheme) {

		synchronized (monitor) {
			System.out.println("BEING CHECKED FOR SCHEME: " + scheme);

			return (scheme.equalsIgnoreCase(SUPPORTED_SCHEME));
		}
	}

	/**
	 * Asks the user for a username and password. The previous answer is
	 * reused for the same host, scheme and realm unless the same file is
	 * requested again, which means the previous answer was rejected.
	 */
	public String authString(URL url, String scheme, String realm) {

		synchronized (monitor) {
			new Exception("HERE AGAIN").printStackTrace();

			boolean old = false;

			// Suppose /a under realm R prompts first. A later /b with the same host, scheme and
			// realm gets the cached answer straight back. A repeat of /a means the server refused
			// that answer, so old becomes true and the user is asked again with the "incorrect"
			// wording.
			if (last != null
					&& last.equals(url.getHost() + ":" + scheme + ":" + realm)) {

				// Match, but has it give up?

				if ((old = lastFile.equals(url.getFile())) == false) {
					// A cancelled prompt cached null, so this branch can return null without
					// asking.
					return lastResult;
				}
			}

			// reset dialogs

			last = url.getHost() + ":" + scheme + ":" + realm;

			if (!old) {
				Contents.setText("Authentication is required for \"" + realm
						+ "\"\n\n" + "The URL is \"" + url.toString() + "\"\n\n"
						+ "Please enter your username and password\n\n"
						+ "NOTE: PLEASE MAKE SURE YOU ENTER THE CORRECT "
						+ "USERNAME/PASSWORD THE FIRST TIME - ENTERING THE "
						+ "WRONG USERNAME/PASSWORD MAY CAUSE THE CURRENT "
						+ "OPERATION TO FAIL.\n");
			} else {
				Contents.setText("The username and password entered for \""
						+ realm + "\" (\"" + url.toString()
						+ "\") was incorrect.\n\n"
						+ "Please enter your correct username and password\n\n");
			}

			lastFile = url.getFile();

			// The label is resized and revalidated before pack, so pack measures the new
			// multi-line text.
			Contents.setSize(400, 200);
			Username.setText("");
			Password.setText("");
			Contents.invalidate();
			Contents.validateAll();

			this.pack();

			Dimension me = this.getSize();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

			// For example, a 1024x768 screen and a 420x300 dialog place its corner at (302, 234).
			move((screen.width - me.width) / 2, (screen.height - me.height) / 2);

			// This blocks until a button answers, and the answer is cached for the next request.
			lastResult = (String) display();

			return lastResult;
		}
	}

	public HTTPAuth(CommerceContext context) {

		super(null, "Password Required", context);

		Okay = new CWButton("Okay!");
		Cancel = new CWButton("Cancel!");
		Contents = new CWLabel("", 1);
		Contents.setMultiline(true);
		Username = new CWTextField();
		Password = new CWTextField();

		// The echo character masks what is typed in the password field.
		Password.setEchoChar('*');

		gridbag = new GridBagLayout();

		this.setLayout(gridbag);

		constrain(this, Contents, 0, 0, 2, 1, GridBagConstraints.BOTH,
				GridBagConstraints.WEST, 1, 1, 0, 0, 0, 0);

		usernamelab = new CWLabel("Username: ");

		constrain(this, usernamelab, 0, 1, 1, 1, GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		constrain(this, Username, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, 1, 0, 0, 0, 0, 0);

		passwordlab = new CWLabel("Password: ");

		constrain(this, passwordlab, 0, 2, 2, 1, GridBagConstraints.NONE,
				GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		constrain(this, Password, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, 1, 0, 0, 0, 0, 0);

		Container p = new CWPanel();

		p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
		p.add(Okay);
		p.add(Cancel);
		constrain(this, p, 0, 3, 2, 1, GridBagConstraints.HORIZONTAL,
				GridBagConstraints.WEST, 1, 0, 0, 0, 0, 0);

		Okay.addActionListener(this);
		Cancel.addActionListener(this);
		// Listening on the password field makes Enter there submit, exactly as Okay does.
		Password.addActionListener(this);
	}

	public void show() {

		super.show();
		// Focus is requested after showing, because a component that is not yet visible cannot
		// take it.
		Username.requestFocus();
	}

	public Object display() {

		// done is cleared first so that an earlier answer cannot end this wait at once.
		done = false;
		show();

		try {
			synchronized (super.Lock) {
				// Sleeps until finished() has run. Any exception, including an interrupt, is
				// swallowed; the dialog still hides and returns whatever returnObject holds.
				while (!done)
					super.Lock.wait();
			}
		} catch (Exception ex) {
		}

		hide();

		return super.returnObject;
	}

	public void async_actionPerformed(ActionEvent e) {

		Object src = e.getSource();

		if ((src == Okay) || (src == Password)) {
			// For example, user ann with password pw gives "ann:pw". getBytes uses the platform's
			// default charset.
			String r = Username.getText() + ":" + Password.getText();

			finished(new BASE64Encoder().encode(r.getBytes()));
		} else if (src == Cancel) {
			// Cancel hands back null, which authString caches like any other answer.
			finished(null);
		}
	}
}
