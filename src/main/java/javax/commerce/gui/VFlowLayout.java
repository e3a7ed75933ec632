package javax.commerce.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A vertical flow layout: the children are stacked top to bottom, in the
 * order they were added, each at its preferred size.  Within the column
 * each child is placed at the left, in the centre or at the right.
 * Between the children, and above the first one, there is a vertical gap;
 * on each side of the column there is a horizontal gap.
 */
public class VFlowLayout implements LayoutManager {

	/**
	 * Any other align value leaves children at the left, since layoutContainer tests only CENTER
	 * and RIGHT.
	 */
	public static final int LEFT	= 0;
	public static final int CENTER	= 1;
	public static final int RIGHT	= 2;

	int align;
	int hgap;
	int vgap;

	/** centred, with gaps of 5 pixels */
	public VFlowLayout() {
		this(CENTER, 5, 5);
	}

	/** centred, with the given gap both ways */
	public VFlowLayout(int gap) {
		this(CENTER, gap, gap);
	}

	/**
	 * @param align		LEFT, CENTER or RIGHT
	 * @param hgap		pixels on each side of the column
	 * @param vgap		pixels between the children
	 */
	public VFlowLayout(int align, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	// One column: the widest child by the sum of the heights and gaps.
	Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			int n = target.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component c = target.getComponent(i);
				// Invisible children take neither space nor a gap.
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				dim.width = Math.max(dim.width, d.width);
				dim.height += d.height + vgap;
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + 2 * hgap;
			dim.height += insets.top + insets.bottom + vgap;
			return dim;
		}
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			Dimension size = target.getSize();
			int left = insets.left + hgap;
			int width = size.width - insets.left - insets.right - 2 * hgap;
			int y = insets.top + vgap;
			int n = target.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component c = target.getComponent(i);
				// Invisible children are skipped here too, so they keep their old bounds.
				if (!c.isVisible())
					continue;
				// Children always get their preferred size, even when the container was sized by
				// minimumLayoutSize.
				Dimension d = c.getPreferredSize();
				int x = left;
				if (align == CENTER)
					x = left + (width - d.width) / 2;
				else if (align == RIGHT)
					x = left + width - d.width;
				c.setBounds(x, y, d.width, d.height);
				y += d.height + vgap;
			}
		}
	}

	public String toString() {
		return getClass().getName() + "[align=" + align + ",hgap=" + hgap + ",vgap=" + vgap + "]";
	}
}
