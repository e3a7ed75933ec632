/*
 * Paints a link's selected, enabled and pressed states, each as a background pass and a foreground
 * pass, with a boolean choosing the on or off look.
 */
package javax.commerce.gui.html;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface HTMLDecorator {
	
	public void paintSelectedBackground(Graphics g, Rectangle r, boolean selected);
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean enabled);
	public void paintPressedBackground(Graphics g, Rectangle r);

	public void paintSelected(Graphics g, Rectangle r, boolean selected);
	public void paintEnabled(Graphics g, Rectangle r, boolean enabled);
	public void paintPressed(Graphics g, Rectangle r);
	
}
