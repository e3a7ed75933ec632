package javax.commerce.gui.html;

import javax.commerce.gui.CWidget;

public abstract class HTMLComponent extends CWidget {
		
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int CENTER = 2;

	/* component types */
	public static final int CELL = 10;
	public static final int TABLE = 20;
	public static final int BITMAP = 30;
	public static final int GRAPH = 40;
	public static final int LINK = 50;
	public static final int PAGE = 60;
	
	/* 'context shift' informs the component that it will be told to 'get/setData' relative
		to a new text context - usually the existing context is 'advanced' one position. */

	public void contextShift() {
	}
		
	/**
	 * Gives the left x for a string of strWidth inside width; any value other than CENTER or RIGHT
	 * counts as LEFT, and text too wide gives a position left of x.
	 */
	static int posFromAlign(int x, int width, int strWidth, int align) {
		int 	px;
		
		if (align == HTMLComponent.CENTER)
			px = ((width - strWidth) / 2) + x;
		else {
			if (align == HTMLComponent.RIGHT)
				px = (width - strWidth) + x;
			else
				px = x;
		}
		return px;
	}
	
	static String strFromAlign(int align) {
		if (align == HTMLComponent.CENTER)
			return new String("CENTER");
		else if (align == HTMLComponent.RIGHT)
			return new String("RIGHT");
		else
			return new String("LEFT");
	}
	
	public abstract boolean selectButton(String context, boolean set);
	public abstract boolean enableButton(String context, boolean set);
}
