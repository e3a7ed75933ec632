package javax.commerce.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a stack of progressive disclosure widgets, top to bottom in the
 * order they were added, each as wide as the container.  At most one widget
 * is disclosed: the enclosed ones keep the height of their short panel and
 * the disclosed one takes the rest.  All title plates get the width of the
 * widest one, so that they line up.
 */
public class ProgressiveDisclosureLayoutManager implements LayoutManager {

	public ProgressiveDisclosureLayoutManager() {
	}

	/**
	 * Discloses the given widget, encloses every other one in the
	 * container and marks the container invalid; the widget's
	 * validateAll() then lays it out and repaints it.
	 */
	public void clientDisclosed(Container parent, ProgressiveDisclosureWidget w) {
		Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] != w && comps[i] instanceof ProgressiveDisclosure)
				((ProgressiveDisclosure)comps[i]).setDisclosed(false);
		}
		w.setDisclosed(true);
		// Only invalidates; layout and repaint wait for a validate.
		parent.invalidate();
	}

	/**
	 * Components are read from the container on each call, so nothing is tracked here.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	// The height a widget needs in its current state.
	int heightOf(Component c, boolean preferred) {
		// The preferred height counts only when asked for, so the minimum layout uses the larger
		// of the minimum size and getMinHeight().
		int h = Math.max(c.getMinimumSize().height, preferred ? c.getPreferredSize().height : 0);
		if (c instanceof ProgressiveDisclosure)
			h = Math.max(h, ((ProgressiveDisclosure)c).getMinHeight());
		return h;
	}

	// The widest title plate among the widgets.
	int controlWidth(Container parent) {
		int w = 0;
		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponent(i);
			if (c instanceof ProgressiveDisclosure)
				w = Math.max(w, ((ProgressiveDisclosure)c).getControlWidth());
		}
		return w;
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			// Starts at the widest title plate, so the plates fit even when a widget reports less.
			Dimension dim = new Dimension(controlWidth(parent), 0);
			int n = parent.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				// Only the preferred size lets the widest panel widen the container.
				int w = preferred ? c.getPreferredSize().width : c.getMinimumSize().width;
				if (preferred && c instanceof ProgressiveDisclosure)
					w = Math.max(w, ((ProgressiveDisclosure)c).getMaxPanelWidth());
				dim.width = Math.max(dim.width, w);
				dim.height += heightOf(c, preferred);
			}
			Insets insets = parent.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			return dim;
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Dimension size = parent.getSize();
			int width = size.width - insets.left - insets.right;
			int height = size.height - insets.top - insets.bottom;
			// The plates never get wider than the inner width.
			int cw = Math.min(controlWidth(parent), width);
			int n = parent.getComponentCount();

			// the enclosed widgets first, so the disclosed one gets what is left
			int[] h = new int[n];
			int used = 0;
			Component open = null;
			// Only the first disclosed widget is stretched; a later disclosed one gets its
			// preferred height like the enclosed ones.
			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				// Invisible widgets are neither sized nor placed.
				if (!c.isVisible())
					continue;
				if (open == null && c instanceof ProgressiveDisclosure
						&& ((ProgressiveDisclosure)c).getDisclosed()) {
					open = c;
					continue;
				}
				h[i] = heightOf(c, true);
				used += h[i];
			}

			int y = insets.top;
			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				if (c instanceof ProgressiveDisclosure)
					((ProgressiveDisclosure)c).setControlWidth(cw);
				if (c == open)
					h[i] = Math.max(height - used, heightOf(c, false));
				c.setBounds(insets.left, y, width, h[i]);
				y += h[i];
			}
		}
	}
}
