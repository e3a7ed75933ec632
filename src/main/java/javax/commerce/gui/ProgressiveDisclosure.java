package javax.commerce.gui;

import java.awt.event.ActionListener;

/**
	A mix-in control to supply progressive disclosure functionality.
	When "disclosed" the mix-in is responsible for switching from a short/compact
	display mode to a long/fuller display mode.  
 */
public interface ProgressiveDisclosure {
	/**
		Get the current disclosure title string.
		@return		The name of the item as shown in the disclosure list
	 */
	public String getTitle();

	/**
		Sets the title string.
		@param		s		The name of the item to be shown in the disclosure list
	 */
	public void setTitle(String s);

	/**
		Get the current disclosure state.
		@return		Whether or not the disclosure panel is currently disclosed
	 */
	public boolean getDisclosed();

	/**
		Set the current disclosure state.
		@param		disclosed		The desired disclosure state
	 */
	public void setDisclosed(boolean disclosed);

	/**
		Sets the current short panel.
		@param		short_panel				The panel to be used when the disclosure state is false
	 */
	public void setShortPanel(CWPanel short_panel);

	/**
		Sets the current long panel.
		@param		long_panel				The panel to be used when the disclosure state is true
	 */
	public void setLongPanel(CWPanel long_panel);

	/**
		Sets the fixed width of the control in pixels.
		@param			width		The width of the control
	 */
	public void setControlWidth(int width);

	/**
		Gets the minimum height of the control in pixels.
		@return			The minimum height of the control
	 */
	public int getMinHeight();

	/**
		Gets the width of the title in pixels.
		@return			The width of the text
	 */
	public int getTitleWidth();

	/**
		Gets the width of the current disclosed panel.
		@return			The preferred width of the panel.
	 */
	public int getMaxPanelWidth();

	/**
		Gets the width of the whole control in pixels.
		@return			The width of the control
	 */
	public int getControlWidth();
	
	/**
		Adds an ActionListener to the button.
		@param l the ActionListener
	 */
	public void addActionListener(ActionListener l);
	
	/**
		Removes an ActionListener from the button.
		@param l the ActionListener
	 */
	public void removeActionListener(ActionListener l);
}
