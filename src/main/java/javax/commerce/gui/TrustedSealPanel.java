/*
 * Draws the trust seal image at the west and a read-only status field in the center of the strip
 * at the bottom of a TrustedFrame. The frame picks the trusted or untrusted seal at construction,
 * can switch it later through untrusted, and routes status text and colours here.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

final class TrustedSealPanel extends CWPanel
{
	final static int HORZGAP = 2;
	final static Font statusFont = new Font("Helvitica", Font.PLAIN, 10);
	final static Dimension sealSize = new Dimension(120, 24);

	/**
	 * Shared by every panel and loaded on the first construction; if loading throws, the error is
	 * printed and the images may stay null.
	 */
	static Image trust;
	static Image untrust;


	Image seal;
	CWTextField status;
	TrustImage sealCanvas;

	TrustedSealPanel(boolean trusted)
	{
		// seal images are loaded once and shared by all panels
		if (trust == null)
		try
		{
			trust = context.getImage(null, "graphics/seal.of.trust2.gif");
			untrust = context.getImage(null, "graphics/seal.of.untrust2.gif");

		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
		}

		if (trusted == true)
			seal = trust;
		else
			seal = untrust;


		setLayout(new BorderLayout());
		sealCanvas = new TrustImage(seal);
		add(sealCanvas, "West");
		status = new CWTextField();
		status.setFont(statusFont);
		status.setEditable(false);
		status.setPlainMode();
		add(status, "Center");
	}

	void untrusted()
	{
			// The exception is created only to print a warning stack trace; it is never thrown, so
			// callers carry on.
			SecurityException e = new SecurityException(
"\n\n\n\n" +
"RUNNING WITHOUT SECURITY, OR SECURITY COMPROMISED\n\n\n\n");
			e.printStackTrace();
			sealCanvas.setImage(untrust);
			sealCanvas.repaint();
	}

	public Dimension getMinimumSize()
	{
		// For example, 120 + 2 + 10 gives a minimum of 132 by 24.
		Dimension s = new Dimension(sealSize.width + HORZGAP + 10, sealSize.height);
		return s;
	}

	public Dimension getPreferredSize()
	{
		// Width follows the current size but never goes below 120, and height stays fixed at 24,
		// so a panel 300 wide prefers 300 by 24.
		Dimension s = getSize();
		return new Dimension(Math.max(s.width, sealSize.width), sealSize.height);
	}

	void showStatus(String text)
	{
		// Text must not be null; when it matches the current text, setText is skipped.
		if (text.equals(status.getText()))
			return;

		status.setText(text);
	}

	String getStatusText()
	{
		return status.getText();
	}

	public void setBackground(java.awt.Color c)
	{
		super.setBackground(c);
		// Forwarded so the status field matches the strip colours.
		status.setBackground(c);
	}

	public void setForeground(java.awt.Color c)
	{
		super.setForeground(c);
		status.setForeground(c);
	}
}
