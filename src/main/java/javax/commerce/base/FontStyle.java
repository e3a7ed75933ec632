package javax.commerce.base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * FontStyle wraps a color and a font so that both can be conveniently 
 * associated together.
 */

public class FontStyle {

    Font font;
    Color color;
    /**
     * Set by the last getDrawDimension call; null before then.
     */
    FontMetrics fm;

    public FontStyle(Font f, Color c) {
	font = f;
	color = c;
    }

    public Font getFont() { return font; }
    public Color getColor() { return color; }

    public Dimension getDrawDimension(Graphics g, String s) {
	// Measures with this style's font, whatever font g currently has.
	fm = g.getFontMetrics(font);
	return new Dimension(fm.stringWidth(s), fm.getHeight());
    }
    public void drawString(Graphics g, String s, int x, int y) {
	// The color and font are applied, so the text is drawn in the same font as the
	// one measured.
	g.setColor(color);
	g.setFont(font);
	g.drawString(s, x, y);
    }
}
