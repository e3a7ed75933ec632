/*
 * Builds a vertical form from the public fields of an arbitrary object, using reflection and a
 * GridBagLayout. createForm keeps only fields whose names start with a known prefix, in the order
 * getFields returns them. Label and text fields become CWLabel rows and field_ fields become
 * CWTextField editors. Style prefixes change the fonts, colors and alignment used for components
 * laid out after them. Each created component is stored by field name, so getValues and
 * focusOnFirstField can find the editors again, and getValues writes the edited text back into the
 * same object.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Form to handle the layout of a vertical list of attributes */
public class CWForm extends CWPanel {
	/**
	 * Pairs a reflected field with its prefix index. glued is set on a label that a field_ field
	 * follows, so the two share one row.
	 */
	public class FieldAdapter {
		public Field field;
		public int type;
		public boolean glued;
		
		public FieldAdapter(Field f, int t) {
			field = f;
			type = t;
			glued = false;
		}
	}
	
	/**
	 * Array positions must match the constants below. getPrefix returns the first match, and
	 * labelcolor_ is not caught by label_ because the character after "label" differs.
	 */
	protected static final String [] prefixes = {
		"label_",
		"font_",
		"color_",
		"text_",
		"field_",
		"labelcolor_",
		"labelfont_",
		"textcolor_",
		"textfont_",
		"fieldcolor_",
		"fieldfont_",
		"labelalign_",
		"textalign_"
	};
	protected static final int 	LABELFIELD =	0,
		FONT =		1,
		COLOR =		2,
		TEXTFIELD =	3,
		FIELDFIELD =	4,
		LABELCOLOR =	5,
		LABELFONT =	6,
		TEXTCOLOR =	7,
		TEXTFONT =	8,
		FIELDCOLOR =	9,
		FIELDFONT =	10,
		LABELALIGN =	11,
		TEXTALIGN =	12;

	protected Object form;
	protected Dimension size;
	protected Vector fields;
	protected Hashtable components;
	protected Font labelFont, textFont, fieldFont;
	protected Color labelColor, textColor, fieldColor;
	protected int labelAlign, textAlign;
	/**
	 * Next GridBag row to fill. handleField advances it only when nextRow is true.
	 */
	protected int row;
	
	public CWForm(Object form, Dimension size) 
		throws IllegalAccessException, IllegalArgumentException
	{
		this.form = form;
		this.size = size;
		setSize(size);
		createForm();
	}
	
	/**
	 * Example: "label_name" gives 0, and a name with no known prefix gives -1.
	 */
	protected int getPrefix(String name) {
		for (int i=0; i<prefixes.length; i++) {
			if (name.startsWith(prefixes[i])) {
				return i;
			}
		}
		return -1;
	}
	
	protected void createForm() 
		throws IllegalAccessException, IllegalArgumentException
	{
		Field[] fields = form.getClass().getFields();
		this.fields = new Vector();
		// prev stays true from a label until a text field, an unprefixed field or the glued field
		// resets it. Style prefixes leave it alone, so label_a, font_b, field_c glues label_a to
		// field_c. index is the label's position in this.fields.
		boolean prev = false;
		int index = -1, prefix;
		
		for (int i=0; i<fields.length; i++) {
			prefix = getPrefix(fields[i].getName());
			if (prefix >= 0) {
				if (prefix == FIELDFIELD && prev) {
					((FieldAdapter) this.fields.elementAt(index)).glued = true;
					prev = false;
				} else if (prefix == LABELFIELD) {
					prev = true;
					index = this.fields.size();
				} else if (prefix == TEXTFIELD) {
					prev = false;
				}
				this.fields.addElement(new FieldAdapter(fields[i], prefix));
			} else {
				prev = false;
			}
		}
		
		// With no usable fields the panel shows only a placeholder and components stays null.
		if (this.fields.size() == 0) {
			setLayout(new BorderLayout());
			add(new CWLabel("No data"), BorderLayout.CENTER);
			return;
		}
		
		components = new Hashtable();
		setLayout(new GridBagLayout());
		
		labelFont = textFont = fieldFont = getFont();
		labelColor = textColor = fieldColor = getForeground();
		// Labels and texts default to alignment 1 until a labelalign_ or textalign_ field
		// overrides it.
		labelAlign = textAlign = 1;
		
		for (Enumeration e = this.fields.elements(); e.hasMoreElements();) 
		{
			FieldAdapter adapter = (FieldAdapter) e.nextElement();
			if (adapter.glued) {
				boolean flag = false;
				// Consumes the adapters between the glued label and its edit field. Style adapters
				// in between are applied first, so they affect both the label and the field.
				while (!flag) {
					FieldAdapter next = (FieldAdapter) e.nextElement();
					if (next.type == FIELDFIELD) {
						handleGluedFields(adapter, next);
						flag = true;
					} else {
						handleField(next, 0, 2, -1, -1., -1., true);
					}
				}
			} else {
				handleField(adapter, 0, 2, -1, -1., -1., true);
			}
		}
		
	}
	
	/**
	 * Either adds one component at (xLoc, row) or updates the current style state. A negative fill
	 * or weight means the per-type default is used. Anchor 17 is GridBagConstraints.WEST.
	 */
	protected void handleField(
		FieldAdapter adapter, 
		int xLoc,
		int numCols,
		int fill,
		double Xwt,
		double Ywt,
		boolean nextRow
	) throws IllegalAccessException, IllegalArgumentException {
		Component component;
		switch (adapter.type) {
		case LABELFIELD:
			String label = (String) adapter.field.get(form);
			component = new CWLabel();
			((CWLabel) component).setParms(label, labelAlign);
			((CWLabel) component).setFont(labelFont);
			((CWLabel) component).setForeground(labelColor);
			components.put(adapter.field.getName(), component);
			
			// Labels default to horizontal fill with no vertical weight, so they keep one line of
			// height.
			if (fill < 0) fill = 2;
			if (Xwt < 0.) Xwt = 1.;
			if (Ywt < 0.) Ywt = 0.;
			constrain(this, component, xLoc, row, numCols, 1, fill, 17, Xwt, Ywt, 2, 2, 2, 2);
			
			if (nextRow == true) {
				row++;
			}
			break;
		// FONT and COLOR reset all three component kinds at once. The specific prefixes below
		// change only one kind.
		case FONT:
			labelFont = (Font) adapter.field.get(form);
			textFont = labelFont;
			fieldFont = labelFont;
			break;
		case COLOR:
			labelColor = (Color) adapter.field.get(form);
			textColor = labelColor;
			fieldColor = labelColor;
			break;
		case TEXTFIELD:
			String text = (String) adapter.field.get(form);
			component = new CWLabel();
			((CWLabel) component).setParms(text, textAlign);
			((CWLabel) component).setFont(textFont);
			((CWLabel) component).setForeground(textColor);
			((CWLabel) component).setMultiline(true);
			((CWLabel) component).setSize(size.width - 10, 20);
			components.put(adapter.field.getName(), component);
			
			// Text rows default to fill BOTH with vertical weight 1, so multiline text takes up
			// spare height.
			if (fill < 0) fill = 1;
			if (Xwt < 0.) Xwt = 1.;
			if (Ywt < 0.) Ywt = 1.;
			constrain(this, component, xLoc, row, numCols, 1, fill, 17, Xwt, Ywt, 2, 2, 2, 2);
			
			if (nextRow) {
				row++;
			}
			break;
		case FIELDFIELD:
			component = newEditField(adapter);
			((CWTextField) component).setFont(fieldFont);
			((CWTextField) component).setForeground(fieldColor);
			components.put(adapter.field.getName(), component);
			
			if (fill < 0) fill = 2;
			if (Xwt < 0.) Xwt = 1.;
			if (Ywt < 0.) Ywt = 0.;
			constrain(this, component, xLoc, row, numCols, 1, 2, 17, 1., 0., 2, 2, 2, 2);
			
			if (nextRow == true) {
				row++;
			}
			break;
		case LABELCOLOR:
			labelColor = (Color) adapter.field.get(form);
			break;
		case LABELFONT:
			labelFont = (Font) adapter.field.get(form);
			break;
		case TEXTCOLOR:
			textColor = (Color) adapter.field.get(form);
			break;
		case TEXTFONT:
			textFont = (Font) adapter.field.get(form);
			break;
		case FIELDCOLOR:
			fieldColor = (Color) adapter.field.get(form);
			break;
		case FIELDFONT:
			fieldFont = (Font) adapter.field.get(form);
			break;
		case LABELALIGN:
			// The field must hold an Integer, or a primitive int, which Field.get boxes.
			labelAlign = ((Integer) adapter.field.get(form)).intValue();
			break;
		case TEXTALIGN:
			textAlign = ((Integer) adapter.field.get(form)).intValue();
			break;
		} 
	}
	
	protected CWTextField newEditField (
		FieldAdapter adapter
	) throws IllegalAccessException {
		// A null value leaves the editor empty.
		String value = (String) adapter.field.get(form);
		CWTextField edit = new CWTextField();
		if (value != null) edit.setText(value);
		return edit;
	}
	
	protected void handleGluedFields (
		FieldAdapter adapter,
		FieldAdapter adapter2
	) throws IllegalAccessException, IllegalArgumentException {
		// The label takes column 0 without fill or weight and stays on the row. The editor takes
		// column 1 and then advances the row.
		handleField(adapter, 0, 1, GridBagConstraints.NONE, 0., 0., false);
		handleField(adapter2, 1, 1, -1, -1., -1., true);
	}
	
	/**
	 * Copies each editor's text into its String field on the form object and returns that same
	 * object.
	 */
	public Object getValues() 
		throws IllegalAccessException, IllegalArgumentException
	{
		for (Enumeration e = fields.elements(); e.hasMoreElements();)
		{
			setValue((FieldAdapter) e.nextElement());
		}
		return form;
	}
	
	protected void setValue(FieldAdapter adapter) throws IllegalAccessException {
		if (adapter.type == FIELDFIELD) {
			String value = ((CWTextField) components.get(adapter.field.getName())).getText();
			adapter.field.set(form, value);
		}
	}
	
	/**
	 * Ensure that the first field is set to accept user input.
	 */
	public void focusOnFirstField() {
		// Focuses the editor of the first field_ field, in createForm's order.
		for (Enumeration e = fields.elements(); e.hasMoreElements();)
		{
			FieldAdapter adapter = (FieldAdapter) e.nextElement();
			if (adapter.type == FIELDFIELD) {
				((CWTextField) components.get(adapter.field.getName())).requestFocus();
				break;
			}
		}
	}
	
	public void constrain(
		Container container,
		Component component,
		int gridx,
		int gridy,
		int gridwidth,
		int gridheight,
		int fill,
		int anchor,
		double weightx,
		double weighty,
		int top,
		int left,
		int bottom,
		int right
	) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		// Insets are set only when the four margins sum above zero. Otherwise the
		// GridBagConstraints default is kept.
		if (top + bottom + left + right > 0) {
			gbc.insets = new Insets(top, left, bottom, right);
		}
		
		((GridBagLayout) container.getLayout()).setConstraints(component, gbc);
		// The container must already use a GridBagLayout, or the cast above fails.
		container.add(component);
	}
}
