/*
 * Builds a modal notice or yes/no dialog on TrustedDialog. Each constructor lays out a content
 * area above a centered button row, which holds OK and, when doCancel is true, Cancel. It then
 * packs the dialog and registers it as its own window listener. The static display methods show a
 * notice without Cancel. ask shows one with Cancel and turns the Object returned by display into a
 * boolean. OK stores true, while Cancel or closing the window stores false, and each passes that
 * value to finished.
 */
package javax.commerce.gui;

import java.awt.AWTError;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.commerce.beans.CommerceContext;

/**
	An modal dialog with OK and (optionally) Cancel buttons.
	You'd better pass in a valid container to this class or it might be hard to
	locate and close the Dialog later on.

	Returns Boolean TRUE if OK was clicked, FALSE if cancel
 */
public class NoticeDialog extends TrustedDialog implements WindowListener
{

  /**
   * Cancel stays null when doCancel is false, which is why every use of it is guarded by that
   * flag.
   */
  CWButton Okay, Cancel;
  TextDisplayPanel Contents;

	/**
	 * Null until OK, Cancel or a window close sets it, always before finished is called.
	 */
	Boolean ret;

	/**
	 * Shows a caller-built panel in the center instead of a text panel.
	 */
	public NoticeDialog(CommerceContext context, Container container, String title, CWPanel panel, boolean doCancel) throws AWTError
	{
		super(container, title, context);

		Okay = new CWButton(" OK ");
		Okay.setFont(new Font("Dialog", 1, 14));
		Okay.setBackground(Color.lightGray);
		Okay.addActionListener(this);
		
		if(doCancel) {
			Cancel = new CWButton("Cancel");
			Cancel.setFont(new Font("Dialog", 1, 14));
			Cancel.addActionListener(this);
		}

		setLayout(new BorderLayout(0,0));
		
		add(panel, "Center");
		
		Container buttons = new CWPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
		buttons.add(Okay);
		if(doCancel) buttons.add(Cancel);
		
		add(buttons, "South");
		// A container that is itself an ActionListener also receives the OK and Cancel clicks,
		// alongside this dialog.
		if(container instanceof ActionListener) {
			Okay.addActionListener((ActionListener)container);
			if(doCancel) Cancel.addActionListener((ActionListener)container);
		}
		
		// Sizes the dialog to its content and button row before it is shown.
		pack();
		addWindowListener(this);
	}
	
	public NoticeDialog(CommerceContext context, Container container, Image image, String title, String msg, boolean doCancel) throws AWTError
	{
		super(container, title, context);

		Okay = new CWButton("Okay!");
		Okay.addActionListener(this);
		
		if(doCancel) {
			Cancel = new CWButton("Cancel");
			Cancel.addActionListener(this);
		}

		// Two newlines are appended to msg, and the text panel also receives the image.
		Contents = new TextDisplayPanel( msg + "\n\n", image, 400, 400 );
		setLayout(new BorderLayout(0,0));
		
		add(Contents, "Center");
		
		Container buttons = new CWPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
		buttons.add(Okay);
		if(doCancel) buttons.add(Cancel);
		
		add(buttons, "South");
		
		pack();
		addWindowListener(this);
	}

	public void show() {
		super.show();
		
		// Called after super.show so focus goes to OK once the dialog is visible.
		Okay.requestFocus();
	}
	
  public NoticeDialog(CommerceContext context, Container container, String title, String msg, boolean doCancel) throws AWTError
  {
  	super(container, title, context);
		Okay = new CWButton("Okay!");
		Okay.addActionListener(this);
		
		if(doCancel) {
			Cancel = new CWButton("Cancel");
			Cancel.addActionListener(this);
		}
		
		// Same layout as the image variant, but the text panel gets no image.
		Contents = new TextDisplayPanel(msg + "\n\n", null, 400, 400 );
		setLayout(new BorderLayout(0,0));
		
		add(Contents, "Center");
		
		Container buttons = new CWPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
		buttons.add(Okay);
		if(doCancel) buttons.add(Cancel);
		
		add(buttons, "South");
		pack();
		addWindowListener(this);
	}

  public NoticeDialog(CommerceContext context, Container container, Component comp, String title, String msg, boolean doCancel) throws AWTError {
  	super(container, title, context);
  	
  	Okay = new CWButton("Okay!");
  	Okay.addActionListener(this);
  	
  	if(doCancel) {
  		Cancel = new CWButton("Cancel");
  		Cancel.addActionListener(this);
  	}
  	
  	//adjust to size of component
  	Contents = new TextDisplayPanel( msg + "\n\n", null, 390 - comp.getSize().width, 400 );
  	setLayout(new GridBagLayout());
  	
  	// comp gets fill NONE with zero weights while the text gets fill BOTH with weights 1.0, so the
  	// text takes any extra space.
  	constrain(this, comp, 0, 0, 1, 1, GridBagConstraints.NONE,
    		GridBagConstraints.WEST, 0.0, 0.0, 2, 5, 2, 5);
    constrain(this, Contents, 1, 0, 1, 1, GridBagConstraints.BOTH,
    		GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
    	
  	Container buttons = new CWPanel();
  	buttons.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
		buttons.add(Okay);
		if(doCancel) buttons.add(Cancel);
	
    // The button row fills only horizontally and takes horizontal weight only.
    constrain(this, buttons, 0, 3, 2, 1, GridBagConstraints.HORIZONTAL,
    		GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
  	
    pack();
    addWindowListener(this);
  	}
  

  public static void display(CommerceContext context, Container parent, Image image, String title, String msg)
  {
  	// No Cancel button here, and the value returned by display is discarded.
  	new NoticeDialog(context, parent, image, title, msg, false).display();
  }
  
  public static void display(CommerceContext context, Container parent, Component comp, String title, String msg)
  {
  	new NoticeDialog(context, parent, comp, title, msg, false).display();
  }

  public static void display(CommerceContext context, Container parent, String title, String msg)
  {
  	new NoticeDialog(context, parent, title, msg, false).display();
  }

  public static boolean ask(CommerceContext context, Container parent, Image image, String title, String msg)
  {
	Boolean ret = (Boolean)new NoticeDialog(context, parent, image, title, msg, true).display();
	// A null result from display counts as false.
	return ret == null ? false : ret.booleanValue();
  }

  public static boolean ask(CommerceContext context, Container parent, Component comp, String title, String msg)
  {
  	Boolean ret = (Boolean)new NoticeDialog(context, parent, comp, title, msg, true).display();
  	return ret == null ? false : ret.booleanValue();
  }

	public boolean getResult() {
		// Valid only after a button press or a window close has set ret.
		return ret.booleanValue();
	}

	//
	// WindowsListener interface
	//
	public void windowOpened(WindowEvent e)
	{
	}

	// expects the "no" answer
	public void windowClosing(WindowEvent e)
	{
		// Closing the window counts as the No answer, the same as Cancel.
		ret = new Boolean(false);

		finished(ret);
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	//
	// ActionListener interface
	//
	public void async_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		// Events with no source are ignored.
		if(source == null)
			return;

		// Only this dialog's own buttons set a result; any other source falls through and changes
		// nothing.
		if(source == Okay) {
			ret = new Boolean(true);

			finished(ret);
			return;
		}

		if(source == Cancel) {
			ret = new Boolean(false);

			finished(ret);
			return;
		}
	}
}
