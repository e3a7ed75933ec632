/*
 * Contract for drawing separators, sections, blocks and frames with a five-entry palette, which
 * callers pick by the COLOR_ constants.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Graphics;

public interface CWBorderDecorator {
	final int COLOR_LIGHTEST = 0;
	final int COLOR_LIGHT = 1;
	final int COLOR_NEUTRAL = 2;
	final int COLOR_DARK = 3;
	final int COLOR_DARKEST = 4;
	/**
	 * Both palettes below have NUMCOLORS entries, ordered from white to black.
	 */
	final int NUMCOLORS = 5;
	/**
	 * Named values for the boolean side arguments of the draw methods: true picks top or left,
	 * false picks bottom or right.
	 */
	final boolean hbar_top = true;
	final boolean hbar_bottom = false;
	final boolean vbar_left = true;
	final boolean vbar_right = false;
	/**
	 * In the standard palette the light and neutral slots share lightGray, while the dark palette
	 * moves neutral and dark one shade darker.
	 */
	final Color[] STANDARDCOLORS = {Color.white, Color.lightGray, Color.lightGray, 
							  Color.gray, Color.black};
	final Color[] DARKCOLORS = {Color.white, Color.lightGray, Color.gray, 
							  Color.darkGray, Color.black};

	void drawVSeperator(Graphics g, int x, int start_y, int width, int height, boolean left, Color colors[]);

	void drawHSeperator (Graphics g, int start_x, int y, int width, int height, boolean top, Color colors[]);

	void drawHSection (Graphics g, int start_x, int y, int width, int height, boolean top, Color colors[]);

	void drawVSection (Graphics g, int x, int start_y, int width, int height, boolean left, Color colors[]); 

	void drawBlock (Graphics g, int start_x, int start_y, int width, int height, Color colors[]); 

	void drawBlock (Graphics g, int start_x, int start_y, int width, int height, boolean down, Color colors[]);

	void drawFrame (Graphics g, int start_x, int start_y, int width, int height, int borderWidth, Color colors[]);

	void drawFrame (Graphics g, int start_x, int start_y, int width, int height, int borderWidth, boolean down, Color colors[]);
}
