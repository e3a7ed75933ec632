/*
 * Renders a single-line text field and maps clicks back to character positions. paint() measures
 * the area inside the insets and calls calcTextWindow to choose the visible slice of the echo text
 * around the caret. It draws the framed background, then the text, and then the caret when the
 * field is focused and nothing is selected. Selected text is drawn in up to three colored pieces.
 * The window fields startTextIndex, endTextIndex and showChars carry over between paints, as do
 * displayText and fontMetrics, which caretPositionFromPoint reads, so it depends on an earlier
 * paint.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWBorderDecorator;
import javax.commerce.gui.CWTextField;
import javax.commerce.gui.CWTextFieldView;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

/**
 * This is the default UI implementation of text fields.
 */

public class DefaultTextFieldView implements CWTextFieldView {

	/**
	 * Used both as the inset on every side and as the frame thickness passed to the border
	 * decorator.
	 */
	public static final int border = 4;

	Insets insets;
	CommerceContext ccontext;
	Dimension txtsz;
	/**
	 * Starts as the shared standard array; setBackground swaps in a private array before writing
	 * any colors.
	 */
	Color shades[] = CWBorderDecorator.STANDARDCOLORS;

	// backing text (doc)
	String text;

	// index of the first visible character
	int startTextIndex;

	// index of the last visible character
	int endTextIndex;

	// number of visible characters
	int showChars;
	/**
	 * fontMetrics and displayText are set by paint; until the first paint they are null.
	 */
	FontMetrics fontMetrics;
	String displayText;
	boolean firstTime = true;
	protected Color selectionFgnd;
	protected Color selectionBgnd;
	protected Color shadowColor = Color.black;
	protected Color txtColor = Color.white;
	protected Color hiColor = new Color(255, 250, 100);
	private boolean plainMode = false;

	public DefaultTextFieldView(CommerceContext context) {
		this.ccontext = context;
		insets = new Insets(border, border, border, border);
		selectionFgnd = new Color(50, 50, 50);
		selectionBgnd = Color.white;
	}

	/**
	 * Adds up the width of each displayed character and returns the absolute index of the first
	 * one whose right edge passes p.x. For example, with startTextIndex 10, every character 7 wide
	 * and p.x 15, the edges are 7, 14 and 21, so it returns 12.
	 */
	public int caretPositionFromPoint(CWTextField widget, Point p) {
		int lastPosition = 0;

		int len = displayText.length();
		if (len == 0) {
			// zero-relative
			return 0;
		}
		// A point left of the text while the window is scrolled gives the index just before the
		// window.
		if (p.x < 0 && startTextIndex > 0) {
			// if we went off to the left, step one character back
			return startTextIndex - 1;
		}
		for (int i = 0; i < len; i++) {
			int width = fontMetrics.charWidth(displayText.charAt(i));
			lastPosition += width;
			if (p.x < lastPosition)
				// zero-relative
				return startTextIndex + i;
		}
		// A point past every displayed character puts the caret after the last visible one.
		return endTextIndex + 1;
	}

	/**
	 * Sets the plain text mode toggle.
	 */
	public void setPlainMode() {
		plainMode = true;
	}

	public void drawBackground(Graphics g, CWTextField textField,
			Rectangle bounds) {
		ccontext.getUIFactory().getBorderDecorator().drawFrame(g, bounds.x,
				bounds.y, bounds.width, bounds.height, border, shades); 

	}

	/**
	 * Initialize the default look for the text field.
	 */
	public void init(CWTextField widget) {
		// Clearing showChars makes the next calcTextWindow rebuild the window from index 0.
		startTextIndex = 0;
		endTextIndex = 0;
		showChars = 0;
	}

	public void paint(Graphics g, CWidget widget) {
		CWTextField textField = (CWTextField) widget;

		fontMetrics = textField.getFontMetrics(textField.getFont());
		int fontDisplayValue = 0;

		text = textField.getEchoCharText();
		Dimension d = textField.getSize();
		// Inner area with the insets and one more pixel removed; a 100x24 field gives x 4, y 4,
		// width 91, height 15.
		Rectangle bounds = new Rectangle(insets.left, insets.top, d.width
				- insets.left - insets.right - 1, d.height - insets.top
				- insets.bottom - 1);

		// With no usable width the window is left as it is and nothing is shown.
		displayText = (bounds.width <= 0) ? "" : calcTextWindow(text, bounds.width, fontMetrics, textField
				.getCaretPosition());

		int len = displayText.length();

		// The frame is drawn before the size check, so even a field too small for text still gets
		// its border.
		drawBackground(g, textField, new Rectangle(0, 0, d.width, d.height));

		if ((bounds.width <= 0) || (bounds.height <= 0)) {
			return;
		}

		// These are color codes for drawText: 30 uses txtColor, 20 uses hiColor and 10 uses the
		// selection colors.
		if (!textField.isFocused()) {
			fontDisplayValue = 30;
		} else {
			fontDisplayValue = 20;
		}

		if (textField.getSelectedTextLength() > 0) {

			// Paint a selection-colored background
			int selStart = textField.getSelectedTextIndex();
			// selEnd is inclusive; the next two checks clip the selection to the visible window.
			int selEnd = (selStart + textField.getSelectedTextLength() - 1);

			if (selEnd > endTextIndex)
				selEnd = endTextIndex;
			if (selStart < startTextIndex)
				selStart = startTextIndex;

			// Calc the relative #chars of the
			// pre, selection and post pieces
			int te = selStart - startTextIndex;
			int sc = selEnd - selStart + 1;
			int pc = endTextIndex - (selEnd + 1) + 1;

			if (te > 0)
				paintText(g, textField, fontMetrics, bounds, displayText, 0, te,
						fontDisplayValue);

			if (sc > 0)
				paintText(g, textField, fontMetrics, bounds, displayText,
						(selStart - startTextIndex), sc, 10);

			if (pc > 0)
				paintText(g, textField, fontMetrics, bounds, displayText,
						(selEnd + 1 - startTextIndex), pc, fontDisplayValue);

		} else {
			// Dump
			paintText(g, textField, fontMetrics, bounds, displayText, -1, len,
					fontDisplayValue);
			if (textField.isFocused()) {
				paintCaret(g, fontMetrics, bounds, displayText, textField);
			}
		}

	}

	public void drawText(Graphics g, CWTextField textField, Rectangle bounds,
			String s, int cindex) {

		// Metrics come from the Graphics object, not from the field's metrics used to build the
		// window.
		FontMetrics metrics = g.getFontMetrics();
		try {
			if (cindex == 20) {
				g.setColor(hiColor);
			} else if (cindex == 30) {
				g.setColor(txtColor);
			} else if (cindex == 10) {
				// For the selection code, a filled box the width of the string, centered
				// vertically, is painted behind it before switching to the foreground color.
				if (selectionBgnd != null) {
					g.setColor(selectionBgnd);
					int y = bounds.y + ((bounds.height - metrics.getHeight()) / 2);
					g.fillRect(bounds.x, y, metrics.stringWidth(s), metrics
							.getHeight());
					g.setColor(selectionFgnd);
				}
			}

			TextDrawMetrics.drawSingleLine(g, metrics, s, bounds, 0,
					bounds.x, 0);

		} catch (Exception e) {
			// Any drawing exception is printed and swallowed, so a single paint failure does not
			// propagate.
			System.out.println(e);
		}
	}

	public Dimension getMinimumSize(CWidget widget) {
		try {
			CWTextField textField = (CWTextField) widget;

			FontMetrics metrics = ((Component) textField).getFontMetrics(textField.getFont());
			Dimension d = new Dimension();

			// Minimum width is only the two insets (8); height is the insets plus one font line.
			d.width = insets.left + insets.right;
			d.height = insets.top + insets.bottom + metrics.getHeight();
			return d;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure is printed and null is returned.
		return null;

	}

	public Dimension getPreferredSize(CWidget widget) {
		try {
			CWTextField textField = (CWTextField) widget;
			textField.getEchoCharText();

			FontMetrics metrics = textField.getFontMetrics(textField.getFont()); 
			Dimension d = new Dimension();

			// Width -1 is returned as the preferred width; only the height is computed.
			d.width = -1;
			d.height = insets.top + insets.bottom + metrics.getHeight();
			return d;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Insets getInsets(CWidget widget) {
		// Returns the field itself, so changes a caller makes to it alter this view's insets.
		return insets;
	}

	public void setSelectionForeground(CWTextField textField, Color c) {
		selectionFgnd = c;
	}

	public void setSelectionBackground(CWTextField textField, Color c) {
		selectionBgnd = c;
	}

	public void setForeground(CWTextField texField, Color c) {
		txtColor = c;

		// set a 'shadow' color opposite
		int g = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
		if (g > 128)
			shadowColor = Color.black;
		else
			shadowColor = Color.white;

	}

	public void setBackground(CWTextField textField, Color c) {
		if (shades == null || shades == CWBorderDecorator.STANDARDCOLORS) {
			shades = new Color[5];
		}
		// Index 2 holds the base color, indexes 1 and 0 step brighter, and indexes 3 and 4 step
		// darker.
		shades[2] = c; // main
		shades[1] = c.brighter();
		shades[0] = shades[1].brighter();
		shades[3] = c.darker();
		shades[4] = shades[3].darker();

		// Also, some other automatic type settings:
		hiColor = inversePlus(c);
	}

	/**
	 * Not a standard property but we'll allow for settable hilight colors.
	 */
	public void setHilight(CWTextField textField, Color c) {
		hiColor = c;
	}

	/**
	 * Insert mode draws a one-pixel bar; overwrite mode draws a three-pixel-wide bar.
	 */
	public void drawCaret(Graphics g, Rectangle r, boolean ins) {
		g.setColor(hiColor);
		g.drawLine(r.x, r.y, r.x, r.y + r.height + 1);
		if (!ins) {
			g.drawLine(r.x + 1, r.y, r.x + 1, r.y + r.height + 1);
			g.drawLine(r.x + 2, r.y, r.x + 2, r.y + r.height + 1);

		}
	}

	protected Color inversePlus(Color c1) {
		int r = c1.getRed();
		int g = c1.getGreen();
		int b = c1.getBlue();

		// 128 color shift, wrapping at 255
		r = (r + 128) % 255;
		g = (g + 128) % 255;
		b = (b + 128) % 255;

		return new Color(r, g, b);
	}

	protected void paintCaret(Graphics g, FontMetrics fm, Rectangle bounds,
			String displayText, CWTextField textField) {

		int len = displayText.length();
		int offset = textField.getCaretPosition();

		// This is the index within displayText of the character just before the caret, or -1 when
		// the caret is at the window start. Caret 3 with start 0 gives 2, so the caret sits after
		// three characters.
		int caretPosInText = (len == 0) ? 0
				: ((startTextIndex == 0) ? offset - 1
						: offset - startTextIndex - 1);

		int startX = fm.stringWidth(substringPro(displayText, len, 0,
				caretPosInText));

		int top = 0;

		// vertically center the caret, slightly lowered
		top = (int) ((bounds.height - fm.getHeight()) / 2) + 2;
		drawCaret(g, new Rectangle(bounds.x + startX, top,
				bounds.width, fm.getHeight()), textField.getInsertMode());
	}

	protected String calcTextWindow(String displayStt, int t1, FontMetrics fm,
			int currentOffset) {

		int t0 = displayStt.length();

		if (t0 == 0) {
			// blank.
			this.startTextIndex = 0;
			endTextIndex = 1;
			return "";
		}

		// When the text has shrunk below the shown count, the window end is pulled back to the
		// last character.
		if ((t0 < showChars) && (endTextIndex != (t0 - 1))) {
			endTextIndex = (t0 - 1);
		}

		// If the caret is left of the window, the window starts at the caret and is filled
		// rightward.
		if (currentOffset < startTextIndex) {
			this.startTextIndex = currentOffset;
			showChars = getDispNumChars(fm, displayStt, t0, t1,
					this.startTextIndex, true);
			endTextIndex = this.startTextIndex + showChars - 1;
		}

		else if (currentOffset > endTextIndex) {
			// If the caret is past the end, the window is counted backward so that it ends at the
			// caret. Math.min keeps the end within the text when the whole string fits.
			showChars = getDispNumChars(fm, displayStt, t0, t1, currentOffset,
					false);
			this.startTextIndex = Math.max(0, currentOffset - showChars + 1);
			endTextIndex = this.startTextIndex + Math.min(showChars, t0) - 1;
		}

		else if (showChars == 0) {
			this.startTextIndex = 0;
			showChars = getDispNumChars(fm, displayStt, t0, t1,
					this.startTextIndex, true);
			endTextIndex = this.startTextIndex + showChars - 1;
		}

		return substringPro(displayStt, t0, this.startTextIndex, endTextIndex);
	}

	protected void paintText(Graphics g, CWTextField textField,
			FontMetrics fontMetrics, Rectangle bounds, String displayText,
			int offset, int rightIndex, int cindex) {

		Rectangle bounds1 = bounds;

		String txt = "";

		if (offset == -1) {
			txt = displayText;

		} else {
			txt = substringPro(displayText, displayText.length(), offset,
					offset + rightIndex - 1);

			if (offset > 0) {
				bounds1 = new Rectangle(bounds);
				bounds1.x += fontMetrics.stringWidth(substringPro(displayText,
						displayText.length(), 0, offset - 1));
			}
		}

		drawText(g, textField, bounds1, txt, cindex);

	}

	protected int getDispNumChars(FontMetrics fm, String displayStt, int t0,
			int t1, int currentOffset, boolean isRightShift) {
		// The first estimate divides the width by the width of 'n'. If the text fits, that
		// estimate is returned unchanged, even when it exceeds the text length.
		int shownChars = t1 / fm.charWidth('n');

		if (t0 > shownChars) {

			if (isRightShift) {
				String txt = substringPro(displayStt, t0, currentOffset,
						currentOffset + shownChars - 1);

				int width = fm.stringWidth(txt);
				// Characters are added until the width is filled or the text runs out, and then
				// the count is reduced by one.
				while ((width < t1) && (currentOffset + shownChars < t0)) {
					width += fm.charWidth(displayStt.charAt(currentOffset + shownChars));
					shownChars++;
				}
				shownChars--;

			} else {

				// backward (reverse) shift to get #char off start of text
				int i = Math.max(-1, currentOffset - shownChars);

				// The run from i+1 to the offset is measured with a 5-pixel margin, and characters
				// are then added leftward while space remains.
				int wl = t1 - 5
						- fm
								.stringWidth(substringPro(displayStt, t0,
										(1 + i), currentOffset));
				while ((wl > 0) && (i > 0)) {
					wl -= fm.charWidth(displayStt.charAt(i));
					i--;
					shownChars++;
				}
			}
		}

		return (shownChars);
	}

	protected String substringPro(String str, int strLen, int currentOffset,
			int endOffset) {

		// End indexes are inclusive and are clamped to the string length; the start index must be
		// valid.
		if (endOffset >= strLen)
			return str.substring(currentOffset);

		return str.substring(currentOffset, endOffset + 1);
	}

}
