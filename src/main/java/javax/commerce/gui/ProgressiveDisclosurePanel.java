package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * This class implements a stack of widgets where each widget acts like a button
 * that can be "pressed" down onto the stack.  On pressing, a panel baloons
 * out from underneath the widget, showing more and possibly editable data.
 *
 * Widgets are registered with the panel, but the panel gets to layout all the
 * widgets.
 */

public class ProgressiveDisclosurePanel extends CWPanel implements ActionListener {
	/**
	 * Widgets are keyed by title. A second widget with the same title replaces the entry, but the
	 * first stays in the panel and still reports to it.
	 */
	Hashtable widgets = new Hashtable();
	ProgressiveDisclosureLayoutManager pdlm;
	ActionListener actionListener;
	
	public ProgressiveDisclosurePanel() {
		super(0,0);
		setLayout(pdlm = new ProgressiveDisclosureLayoutManager());
	}
	
	/**
	 * Add a disclosure widget built from the given panels to the stack
	 */
	public ProgressiveDisclosureWidget addDisclosureWidget(String title,
																												 CWPanel shortPanel,
																												 CWPanel longPanel) {
		ProgressiveDisclosureWidget pdw = new ProgressiveDisclosureWidget(title,
																																			shortPanel,
																																			longPanel);
		widgets.put(title, pdw);
		add(pdw);
		pdw.addActionListener(this);
		return pdw;
	}

	/**
	 * Remove the PD Widget
	 */
	public void removeDisclosureWidget(ProgressiveDisclosureWidget pdw) {
		// Removal uses getTitle(), so it finds the map entry only while that matches the title
		// given at add time.
		widgets.remove(pdw.getTitle());	
		remove(pdw);
		pdw.removeActionListener(this);
	}
	
	/**
	 * Request to have a widget disclosed
	 */
	public void requestDisclosure(String title) {
		ProgressiveDisclosureWidget pdw = (ProgressiveDisclosureWidget)widgets.get(title); 
		// Unknown titles are ignored.
		if (pdw == null) return;
				
		pdw.requestDisclosure();	
		}
	
	/**
	 * Widget events are passed on unchanged, so listeners see the widget as the source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (actionListener != null) actionListener.actionPerformed(e);
	}
	
	/**
	 * Register an ActionListener to catch disclosure events
	 */
  public void addActionListener(ActionListener e) {
  	// The multicaster handles an empty start and keeps any number of listeners.
  	actionListener = AWTEventMulticaster.add(actionListener, e);
  }
  
	/**
	 * Remove registered ActionListener
	 */
  public void removeActionListener(ActionListener e) {
  	actionListener = AWTEventMulticaster.remove(actionListener, e);
  }
	
}
