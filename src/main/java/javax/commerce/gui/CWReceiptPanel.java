/*
 * Scrolling panel that stacks up to three receipt components on an inner BorderLayout panel. Each
 * addReceipt call grows the component array by one and applies the foreground colour if one was
 * given. It then rebuilds the inner panel's layout from the array and adds that panel to the
 * scroll panel again.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.commerce.base.FontStyle;

public class CWReceiptPanel extends CWScrollPanel {
  
	Component[] content; // max. 3
	int max = 1;  
	int numComp ;
	Color bgColor, fgColor;
	CWPanel master;
	FontStyle font;
  
	public CWReceiptPanel() {
		this(5,5,null,null);
	}

	public CWReceiptPanel(int hgap, int vgap, Color bg, Color fg) {
	
		if (bg != null) setBackground(bg);
		if (fg != null) setForeground(fg);
    
		font = context.getUIFactory().getFontStyle(11);
		 
		bgColor = bg;
		fgColor = fg;
    
		master = new CWPanel();
		master.setLayout(new BorderLayout(hgap, vgap));
	}

	public void addReceipt(Component seg) {
  
		// A fourth component is refused with a console message. On the first call content is null
		// and the check is skipped.
		if ( (content != null) && (content.length == 3) )
		{
			System.out.println("Can't add more than 3 components.");
			return;
		}
    
		if (fgColor != null)
		{
			seg.setForeground(fgColor);
		}
    
		if (content == null) {
		
			content = new Component[1];

		} else {
			
			// Copies the old entries into an array one slot larger; the new component goes in the
			// last slot.
			Component[] temp = new Component[content.length+1];
			getContents(temp, content);
			content = temp;
		}
    
   		int index = content.length-1;
    	content[index] = seg;
    	refresh();
	}
  
	private void refresh() {
    	master.removeAll();
    	// Placement by count: one component goes in CENTER; two go NORTH and CENTER; three go
    	// NORTH, CENTER and SOUTH.
    	if(content.length==1) master.add(content[0], BorderLayout.CENTER);
    	if (content.length==2) {
			master.add(content[0], BorderLayout.NORTH);
			master.add(content[1], BorderLayout.CENTER);
		}
    	if(content.length==3) {
			master.add(content[0], BorderLayout.NORTH);
			master.add(content[1], BorderLayout.CENTER);
			master.add(content[2], BorderLayout.SOUTH);
		}
		// The inner panel is emptied and laid out again on each add, so earlier components keep
		// their order but may move region.
		master.doLayout();
		addComponent(master);
	}
  
	private void getContents(Component[] temp, Component[] txt) {
    	for(int index=0; index<txt.length; index++)	temp[index] = txt[index];
	}
  
}
