package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
Native emulation of java.awt.Checkbox.
Implemented for better customizability.
Allows graphical components for checked/unchecked.
Also, action event listeners can be added for this component.
**/
public class CWCheckbox extends CWidget
	implements MouseListener, ImageLoaderListener {


	public static final int CENTER = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 2;

	public static final int HGAP = 4;

	public static final Font dFont = new Font("GilSans", Font.PLAIN, 11); // used as default font

	// the state of the checkbox
	boolean selected;
	/**
	 * checked is the stored state. selected only means the mouse is pressed inside the box.
	 */
	boolean checked;

	// label
	String label;

	// label align
	int align = CENTER;

	transient ActionListener actionListener;

	Image imgChecked;
	Image imgUnchecked;

	Dimension szCheck;
	Dimension szUncheck;


	/**
	* userData - miscellaneous data to associate with this checkbox.
	**/
	transient Object userData;

	/**
	* Constructor taking the checked and unchecked images.
	**/
	public CWCheckbox(String label, boolean checked, Image imgChecked, Image imgUnchecked) {
		init(label, checked, imgChecked, imgUnchecked);
	}

	/**
	* Constructor loading the checked and unchecked images by name.
	*/
	public CWCheckbox(String label, boolean checked, Object context, String imgChecked, String imgUnchecked) {
		Image ic = null;
		Image iu = null;

		try {
			// this.context is the widget's field. The context parameter shadows it and is only
			// used as an argument.
			ic = this.context.getImage(context, imgChecked);
			iu = this.context.getImage(context, imgUnchecked);
		} catch (Exception e) {
			dbg(e);
		}
		init(label, checked, ic, iu);
	}

	/**
	 * Constructor using the default checkmark images.
	*/
	public CWCheckbox(String label, boolean checked) {
		this(label, checked, null, "graphics/checkmark_sm.gif", "graphics/checkmark_empty_sm.gif");
	}

	transient TextDrawMetrics metrics;

	public TextDrawMetrics getTextDrawMetrics() {
		if (metrics == null)
			metrics = new TextDrawMetrics(label,
				-1,
				2,
				0, align);
		return metrics;
	}

	void init(String label, boolean checked, Image imgChecked, Image imgUnchecked) {

		this.imgChecked = imgChecked;
		this.imgUnchecked = imgUnchecked;

		this.selected = false;
		this.checked = checked;
		this.label = label;

		addMouseListener(this);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		try {
			ImageLoader l;

			// getWidth(null) returns -1 until the size is known. An exception here, for example
			// from a null image, is only logged, and the sizes stay null.
			szCheck = new Dimension(imgChecked.getWidth(null), imgChecked.getHeight(null));
			szUncheck = new Dimension(imgUnchecked.getWidth(null), imgUnchecked.getHeight(null));

			// When both sizes are already known, nothing is left to wait for.
			if (szCheck.width > 0 && szCheck.height > 0 && szUncheck.width > 0 && szUncheck.height > 0) {
			} else {
				// wait until the image sizes are known
				l = new ImageLoader(this);
				l.addImageLoaderListener(this);
				l.addImage(imgChecked);
				l.addImage(imgUnchecked);
				// This blocks until both sizes arrive. imageSizeLoaded fills in the real
				// dimensions.
				l.waitForAllSizes();
				l.removeImageLoaderListener(this);
			}
		} catch (Exception e) {
			dbg(e);
		}

		setFont(dFont);
	}

	public void contextShift() {
	}

	public void setAlign(int a) {
		align = a;
		if (metrics != null)
			metrics.setAlignment(a);
	}

	public int getAlign() {
		return align;
	}



	/**
	* setUserData - attach miscellaneous data to this checkbox.
	*/
	public void setUserData(Object data) {
		this.userData = data;
	}

	/**
	* getUserData - retrieve miscellaneous data associated with this checkbox.
	*/
	public Object getUserData() {
		return userData;
	}

	public void imageLoadError(ImageLoaderEvent ev) {
	}

	public void imageSizeLoaded(ImageLoaderEvent ev) {
		Image img;
		Rectangle bnds;
		Dimension sz;

		img = ev.getImage();
		bnds = ev.getImageBounds();
		sz = new Dimension(bnds.width, bnds.height);
		// Images are matched by reference, so the same Image for both states updates both sizes.
		if (img == imgChecked)
			szCheck = sz;
		if (img == imgUnchecked)
			szUncheck = sz;
	}

	public void imageLoaded(ImageLoaderEvent ev) {
	}

	public void allImageSizesLoaded(ImageLoaderEvent ev) {
	}

	public void allImagesLoaded(ImageLoaderEvent ev) {
	}

	/**
	* set the state of the checkbox.
	* sets checked state & fires ActionEvent.
	* bizzarely enough, does not send ItemEvent.
	*/
	public void setStateWithEvent(boolean b) {

		if (checked == b)
			return;
		// When disabled, the state is not changed at all, not just left silent.
		if (!isEnabled())
			return;
		checked = b;
		repaint();
		// The event ID is 0, and the command string is the label.
		processActionEvent(new ActionEvent(this, 0, label));
	}

	/**
	* set the state of the checkbox.
	* sets checked state & returns.
	*/
	public void setState(boolean b) {
		// This never fires an event and works even when disabled.
		if (checked == b)
			return;
		checked = b;
		repaint();
	}

	public boolean getState() {
		return checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getLabel() {
		return label;
	}

	/**
	* set the label of the checkbox, and
	* refresh the component.
	*/
	public synchronized void setLabel(String l) {
		label = l;
		if (metrics != null)
			metrics.setText(label);
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (selected)
			return;
		if (contains(e.getPoint())) {
			selected = true;
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!selected)
			return;
		selected = false;
		// The state toggles only if the release lands inside the box. Dragging out cancels the
		// toggle.
		if (contains(e.getPoint())) {
			checked = !checked;
			repaint();
			processActionEvent(new ActionEvent(this, 0, label));
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		if (!selected)
			return;
		selected = false;
		repaint();
	}

	/**
	* add action event listener.
	* These listeners only hear "actionPerformed",
	* when the user toggles the checkmark or setStateWithEvent changes the state.
	*/
	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	protected void processActionEvent(ActionEvent e) {
		// Disabled checkboxes send no events, even when setStateWithEvent bypasses its own check.
		if (!isEnabled() || actionListener == null)
			return;
		actionListener.actionPerformed(e);
	}

	protected String paramString() {
		return super.paramString() + ",label=" + label;
	}

	public void setEnabled(boolean b) {

		// The early return stops the mouse listener from being added twice.
		if (b == isEnabled())
			return;

		if (b) {
			addMouseListener(this);
		} else {
			removeMouseListener(this);
		}
		super.setEnabled(b);
	}

	public Dimension getMinimumSize() {

		try {
			int w;
			int h;
			Dimension dim;

			w = Math.max(szCheck.width, szUncheck.width);
			h = Math.max(szCheck.height, szUncheck.height);
			dim = TextDrawMetrics.measureString(getFontMetrics(getFont()), label);
			// The width is the wider image plus HGAP plus the label. The height is whichever of
			// the two is taller.
			dim.width += w + HGAP;
			dim.height = Math.max(dim.height, h);
			return dim;
		} catch (Exception e) {
			dbg(e);
		}
		return super.getMinimumSize();
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void paint(Graphics g) {

		try {
			Image img;
			Dimension sz;
			Dimension dim;

			dim = getSize();

			// draw image
			img = selected ^ checked? imgChecked : imgUnchecked;
			sz = selected ^ checked? szCheck : szUncheck;
			if (sz.width > 0 && sz.height > 0)
				g.drawImage(img, 0, (dim.height - sz.height) / 2, this);

			// draw label
			g.setColor(getForeground());
			g.setFont(getFont());

			if (metrics == null)
				getTextDrawMetrics();
			// The label fills the space to the right of the image and HGAP, centered vertically.
			metrics.drawCentered(g, new Rectangle(sz.width + HGAP, 0, dim.width - sz.width - HGAP, dim.height));
		} catch (Exception e) {
			dbg(e);
		}
	}
}
