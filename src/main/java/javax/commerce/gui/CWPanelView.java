/*
 * View for CWPanel that also receives background colour changes.
 */
package javax.commerce.gui;

import java.awt.Color;

public interface CWPanelView extends CWView {
	void setBackground(CWPanel panel, Color c);
}
