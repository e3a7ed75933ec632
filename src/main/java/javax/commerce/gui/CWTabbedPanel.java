package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.html.DecoratorTab;
import javax.commerce.gui.html.HTMLDecorator;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
  * An extension of page that holds multiple tabbed panels
  */

public class CWTabbedPanel extends HTMLPage implements ActionListener {

	private FontStyle titleFont;
	private FontStyle titleDefault;
	private FontStyle textFont;
	private FontStyle smallHead;
	private int rows;
	private int cols;
	private HTMLDecorator tabDecorator;
	private Color eraseColor;
	private Color clean2;
	private Color bannerColor;
	private Color selectColor;
	private Color dselectColor;
	private Hashtable tabs;
	private String title;
	private int numTabs;
	private HTMLTable tabsContainer;
	private Component shownPanel;
	private String selected = "";
	private transient ActionListener actionListener;
				
	/**
  	 * Create a Tab panel
  	 */
  	
  	public CWTabbedPanel() {
  		titleFont = context.getUIFactory().getFontStyle(10);
  		titleDefault = context.getUIFactory().getFontStyle(11);
  		textFont = context.getUIFactory().getFontStyle(20);
  		eraseColor = context.getUIFactory().getColorStyle(24);
  		smallHead = context.getUIFactory().getFontStyle(12);
  		bannerColor = context.getUIFactory().getColorStyle(50);
  		clean2 = context.getUIFactory().getColorStyle(28);
  		selectColor = context.getUIFactory().getColorStyle(41);
  		dselectColor = context.getUIFactory().getColorStyle(42);
		tabDecorator = new DecoratorTab(selectColor, dselectColor, clean2);
  		setBackground(selectColor);
  		tabs = new Hashtable(3);
  		title = "";
		setLayout(new BorderLayout(0, 1));
 	}
 	
	/**
     * register an action listener with us.
	 *	 
	 * @param al the listener
	 * @seealso #addActionListener
	 * @seealso #removeActionListener
	 */ 
	public void addActionListener(ActionListener al) {
		actionListener = AWTEventMulticaster.add(actionListener, al);
	}
    
	/**
	 * Remove an action listener from us.  Attempts to
	 * remove listeners which are not already listeners
	 * has no effect.
	 * 
	 * @param al the listener
	 * @see #addActionListener
	 * @see #removeActionListener
	 */     
	public void removeActionListener(ActionListener al) {
		actionListener = AWTEventMulticaster.remove(actionListener, al);
	}
	
	/**
  	 * Initdisplay and table with n cols.  The first column holds the label.  Columns 2-n contain buttons
  	 *
  	 * @param label the label shown in the first column
  	 * @param tabs the number of tabs in this panel
  	 * @param labelWeight the percent width of the label column
  	 */
  	 
  	public void init(String label, int tabs, int labelWeight) {
  		// One row with a column for the label plus one column per tab. The table is sized at 95
  		// percent.
  		tabsContainer = new HTMLTable(1, tabs + 1, 95, textFont.getFont(), Color.black, 2, 0, 0);
  		tabsContainer.setColumnPercentWidth(0, labelWeight);
  		tabsContainer.setBackground(bannerColor);
  		// This panel listens to its own page buttons. Calling init twice registers it twice and
  		// adds a second table.
  		super.addActionListener(this);
  		CWLabel labelfill = new CWLabel();
		labelfill.setText(label);
		labelfill.setFont(titleFont.getFont());
  		labelfill.setForeground(Color.black);
  		tabsContainer.setCellComponent(0, 0, 0, labelfill);
  		add(tabsContainer, BorderLayout.NORTH);
  		// numTabs counts the label column, so valid tab indexes run from 0 to tabs - 1.
  		numTabs = tabs + 1;
  		repaint();
	}	
	
  	public void setTab(int index, String tab, Component panel, int pcentWidth) {
  		// A panel is stored under its name even when the index is out of range; it can then be
  		// selected by name but has no button.
  		tabs.put(tab, panel);
  		// The index is shifted by one because column 0 holds the label.
  		index++;
  		if (index < numTabs) {
  			tabsContainer.setCell(0, index, 1, tab, titleDefault.getFont(), titleDefault.getColor());
  			tabsContainer.setColumnPercentWidth(index, pcentWidth);
  			tabsContainer.defineButton(0, index, tabDecorator, this, tab, 0);
  		}
  	}
  	
  	public void selectTab(String tab) {
  		tabsContainer.selectButton(tab, true);
  		repaint();
  	}

	private void selectPanel(String panel) {
		Component how = (Component) tabs.get(panel);
  		// A name that is unknown or already shown changes nothing.
  		if (how != null && how != shownPanel) {
  			if (shownPanel != null) remove(shownPanel);
  			shownPanel = how;
  			add(shownPanel, BorderLayout.CENTER);
  			validateAll();
  		}
	}
	
	private void reloadPanel() {
		if (shownPanel != null) {
			remove(shownPanel);
  			// The shown panel is removed and added back in the same center position.
  			add(shownPanel, BorderLayout.CENTER);
		}
	}
	
	public String getSelected() {
		return selected;
	}
	
	public void refresh() {
		validateAll();
	}
  	
  	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		// The command is recorded as selected even when it names no known panel.
		selected = action;
  		selectPanel(action);
		if (actionListener != null) actionListener.actionPerformed(evt);	
 	}
  		  	
}
