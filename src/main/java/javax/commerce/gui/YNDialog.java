/*
 * Asks a yes-or-no question with a text label and two buttons, and display returns a Boolean that
 * is true or false depending on the button pressed.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import javax.commerce.beans.CommerceContext;

public class YNDialog extends TrustedDialog
{
	private Button buttonYes, buttonNo;
	private Label label;

	public YNDialog(Frame frame, String title, CommerceContext context, String yes, String no, String text)
	{
		super(frame, title, context);
		setFont(GUIConstants.DLG_FONT);
		// TrustedFrame is initialized by now, so this layout and the adds below go to the client
		// panel, not to the frame.
		setLayout(new BorderLayout());

		label = new Label(text);
		add("Center",label);

		/// PANEL ENTRY CODE \\\

		Container ctr = new Panel();
		ctr.setLayout(new FlowLayout(FlowLayout.CENTER));
		add("South", ctr);
		buttonYes = new Button(yes);
		ctr.add(buttonYes);
		buttonNo = new Button(no);
		ctr.add(buttonNo);
		// The dialog listens to both buttons, so clicks pass through TrustedDialog's queue or
		// worker routing before reaching async_actionPerformed.
		buttonNo.addActionListener(this);
		buttonYes.addActionListener(this);
		pack();
	}

	public void async_actionPerformed(final ActionEvent e)
	{
		Object o = e.getSource();
		// Events from any other source leave the dialog waiting.
		if(o == buttonYes)
			finished(new Boolean(true));
		else if(o == buttonNo)
			finished(new Boolean(false));
	}
}
