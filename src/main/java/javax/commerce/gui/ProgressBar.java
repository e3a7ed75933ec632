/*
 * Opens a progress window from inside its constructor, holding a title label, an animated
 * Thermometer, a message label and a Cancel button. Callers report progress through showProgress,
 * which also polls the cancel flag set by the button. Once the flag is seen, the window stops its
 * animation and is disposed, and showProgress returns true. Both done and dispose stop the
 * thermometer animation.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.commerce.beans.CommerceContext;

/**
    A Simple Progress Monitor
    Does Nothing, but displays progress.
 */
public class ProgressBar extends Frame implements ActionListener
{
	private CWBasePanel basePanel;
	private CWLabel botlabel;
	private CWPanel topPanel, botPanel, msgPanel, cnPanel;
	private CWButton cnButton;
	/**
	 * Set only by the Cancel button and read on the next showProgress call.
	 */
	private boolean cancel = false;
	private Thermometer theBar;

  public ProgressBar(CommerceContext context, String txt)
  {
      super("Progress");
      setFont(GUIConstants.DLG_FONT);
      this.setLayout(new BorderLayout(0,0));
      add(basePanel = new CWBasePanel(context), "Center");
      basePanel.setLayout(new BorderLayout(5,5));
      basePanel.add(botPanel = new CWPanel(), "South");
      botPanel.setLayout(new BorderLayout(5,5));
      botPanel.add(msgPanel = new CWPanel(), "North");
      msgPanel.setLayout(new FlowLayout());
      msgPanel.add(botlabel = new CWLabel());
      // The long run of spaces is in place before pack runs, so the packed window size accounts
      // for it.
      botlabel.setParms("                                                                            ", 1);
      botPanel.add(cnPanel = new CWPanel(), "South");
      cnPanel.setLayout(new FlowLayout());
      cnPanel.add(cnButton = new CWButton("Cancel"));
      cnButton.resize(50, 25);
      cnButton.addActionListener(this);
                              
      theBar = new Thermometer();
      theBar.setSize(300, 35);
      basePanel.add(theBar,"Center");
      CWLabel title=new CWLabel();
      title.setParms(txt,1);
      basePanel.add(title,"North");
      // Packing, showing and starting the animation happen here, so creating a ProgressBar
      // displays it immediately.
      this.pack();
      this.show();
      theBar.startAnimation();
  }
   
	/**
	 Branding graphics are not supported; this does nothing.
	 */
  public void setBranding( Component graphic ) {
  }
  	

  public boolean showProgress(int perCmplt, String msg)
  {
      if (cancel)
      {
          // Cancel takes effect only here, on the next progress report after the click, and the
          // caller learns of it from the true result.
          done();
          return true;
      }
      theBar.setPercent(perCmplt);
      botlabel.setText(msg);
      botlabel.repaint();
      return false;
  }

  public void actionPerformed(ActionEvent e)
  {
      if((e.getSource()) == cnButton)
          cancel = true;

  }	
  	
	public void done() {
		theBar.stopAnimation();
		hide();
		dispose();
	}

	public void dispose() {
		// Stopping the animation here as well covers callers that dispose without calling done; a
		// call to done stops it twice.
		theBar.stopAnimation();
		super.dispose();
	}
  
}
