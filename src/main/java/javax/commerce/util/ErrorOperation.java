/*
 * AWT panel operation that reports an error. Its UI, built when setServiceToken is called, holds
 * two progressive-disclosure folders: one shows the description text and one shows the JCM
 * rendered with toString. getDescription and getJCM supply defaults when nothing was set, so
 * setDescription and setJCM must be called before setServiceToken for their values to appear.
 * begin reports completion at once to the registered transacted listeners with an event labelled
 * ERROR; cancel, checkpoint restarts and property changes do nothing.
 */
package javax.commerce.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.commerce.base.JCM;
import javax.commerce.beans.BeanMulticaster;
import javax.commerce.beans.Operation;
import javax.commerce.beans.ServiceUI;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.gates.IPRelations;
import javax.commerce.gui.CWChoice;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.ProgressiveDisclosurePanel;
import javax.commerce.gui.ProgressiveDisclosureWidget;

/**
 *  An operation that shows an error description and the JCM it was given.
 */
public class ErrorOperation extends CWPanel implements Operation, ServiceUI, PropertyChangeListener {
	IPRelations[] currentIPSet;
	IPRelations currentIP;
	private TransactedListener listeners;
	private Font defaultFont, defFont, labelFont, buttonFont;

	private ProgressiveDisclosurePanel folders;
	private CWPanel shortPanel1;
	private CWLabel shortPanel1label;
	private CWPanel longPanel1;
	private CWLabel longPanel1label;
	private ProgressiveDisclosureWidget pdw_top;
	private CWPanel shortPanel2;
	private CWLabel shortPanel2label;
	private CWPanel longPanel2;
	private CWLabel longPanel2label;
	private CWChoice protocolSelector;
	private Component protComponentView;
	private ProgressiveDisclosureWidget pdw_bot;

	boolean havePermits = false;
	private boolean done = false;
	private javax.commerce.base.JCM jcm;
	private String description;
	

	public ErrorOperation() {
		setLayout(new BorderLayout());	
	}
	
	public void initUI() {
		// The folder colour is style 24 from the context's UI factory, so the context must be
		// available before the UI is built.
		Color panelColor = context.getUIFactory().getColorStyle(24);

		folders = new ProgressiveDisclosurePanel();
		folders.setBackground(panelColor);
		folders.setForeground(Color.black);
		
		shortPanel1 = new CWPanel();
		shortPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		// The short views hold only a single-space label, so a collapsed folder shows just its
		// title.
		shortPanel1label = new CWLabel(" ");
		shortPanel1label.setFont(defaultFont);
		shortPanel1.add(shortPanel1label);
		
		longPanel1 = new CWPanel();
		longPanel1.setLayout(new BorderLayout());
		// The description is read once here; setDescription after the UI is built does not change
		// this label.
		longPanel1label = new CWLabel(getDescription());
		longPanel1label.setMultiline(true);
		longPanel1.add(longPanel1label);

		pdw_top = folders.addDisclosureWidget("ERROR DESCRIPTION", shortPanel1, longPanel1);
		
		shortPanel2 = new CWPanel();
		shortPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		shortPanel2label = new CWLabel(" ");
		shortPanel2label.setFont(defaultFont);
		shortPanel2.add(shortPanel2label);
	
		longPanel2 = new CWPanel();
		longPanel2.setLayout(new BorderLayout());
		// getJCM never returns null here because it creates a placeholder JCM when none was set;
		// the text is also echoed to standard output.
		String tmpJCM = getJCM().toString();
		System.out.println(tmpJCM);
		longPanel2label = new CWLabel(tmpJCM);
		longPanel2label.setMultiline(true);
		longPanel2.add(longPanel2label);
		
		// create the bottom (JCM) folder
		pdw_bot = folders.addDisclosureWidget("JCM", shortPanel2, longPanel2);

		
		// Goes in the centre of the BorderLayout set in the constructor, so the folders fill the
		// whole panel.
		add(folders, BorderLayout.CENTER);
	}
	
	public void dispose() {
		super.dispose();
	}

	public void begin() {
		// The event carries this operation as source, the string ERROR and a null payload; with no
		// listeners it is dropped and begin has no effect.
		TransactedEvent te = new TransactedEvent(this,"ERROR",null);
		if(listeners != null)
			listeners.transactionComplete(te);	
	}
	
	public void beginAtCheckpoint(Serializable state) {
	}
	
  public void cancel() {
  }

	public void addTransactedListener(TransactedListener listener) {
		// BeanMulticaster folds every listener into this single field, and removal unfolds it the
		// same way.
		listeners = (TransactedListener)BeanMulticaster.add(listeners,listener);
	}
	
	public void removeTransactedListener(TransactedListener listener) {
		listeners = (TransactedListener)BeanMulticaster.remove(listeners,listener);
	}
	
	public void propertyChange(PropertyChangeEvent p1) {
	}
	
  public synchronized void refreshDependencies() {
  }

     ///////// start ServiceUI stuff ////////////////
  public void setServiceToken(Object serviceToken) {
    // The token value is not used; this call is the one that builds the UI.
    initUI();
  }

  public JCM getJCM() {
    // Lazily creates a placeholder JCM with Operation set to Error and Parameters set to Unknown,
    // which is kept for later calls.
    if(jcm == null) {
      jcm = new JCM(); 
      jcm.put("Operation", "Error");
      jcm.put("Parameters", "Unknown");
    }
    return jcm;
  }

  public void setJCM(JCM newJCM) {
    jcm = newJCM;
  }

  public String getDescription() {
    if(description == null) {
      description = "Unknown error.  Please examine the JCM section.  The most likely cause of this failure is an incompatible, old, or missing Operation.";
    }
    return description;
  }

  public void setDescription(String newDescription) {
    description = newDescription;
  }
     ///////// end ServiceUI stuff ////////////////

	
	private void getPermits() {
		// Only the first call prints the context; later calls return at once.
		if (havePermits) return;
		System.out.println("Context = "+context);
		havePermits=true;
	}
}
