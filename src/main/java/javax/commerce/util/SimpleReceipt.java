package javax.commerce.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.commerce.beans.TransactionReceipt;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;

/**
 * A simple TransactionReceipt holding its data as a String.
 * Only a generic Panel with a multiline label is returned as viewer.
 */
public class SimpleReceipt implements Serializable, TransactionReceipt
{
	/**
	 * The viewer is transient and is rebuilt on demand after deserialization, so only the receipt
	 * text and creator name are stored.
	 */
	private transient CWPanel panel;
	private String receiptData, creatorBeanName;
	static final long serialVersionUID =  8299944941245207281L;

	/**
	 * Constructs an empty receipt.
	 */
	public SimpleReceipt() {}
	/**
	 * Constructs with the contents of the receipt.
	 * @param receiptData the contents we know how to read
	 * @param creator the JavaBeans name of the entity creating this receipt
	 */
	public SimpleReceipt(String receiptData, String creator) {
		this.receiptData = receiptData;
		this.creatorBeanName = creator;
	}

	/**
	 * Get a displayable component appropriate for viewing the attachment.
	 */
	public Component getViewer() {
		// The panel is built once and reused on every later call.
		if (panel == null) makeViewer();
		return panel;
	}

	private void makeViewer() {
		panel = new CWPanel();
		panel.setLayout(new BorderLayout());
		// A receipt made with the no-arg constructor has null receiptData, and that null is passed
		// straight to the label.
		CWLabel label = new CWLabel(receiptData);
		label.setForeground(Color.black);
		label.setMultiline(true);
		panel.add(label, BorderLayout.CENTER);
	}

	/**
	 * Get the JavaBeans name of the creator.
	 */
	public String getCreatorBeanName() {
		return creatorBeanName;
	}

	/**
	 * Gets the receipt as bytes using a standard encoding.
	 * Always returns null.
	 */
	public byte[] getStandardBytes() {
		return null;
	}
}
