/*
 * Wraps one message string and exposes it as a new label on each call, as bytes, and under the
 * fixed creator name ExampleOperation.
 */
package example;

import java.awt.Component;

import javax.commerce.beans.TransactionReceipt;
import javax.commerce.gui.CWLabel;

/**
 * The receipt ExampleOperation completes with: the message it showed.
 */
public class ExampleReceipt implements TransactionReceipt {

	private String text;

	public ExampleReceipt(String text) {
		this.text = text;
	}

	public Component getViewer() {
		return new CWLabel(text);
	}

	public byte[] getStandardBytes() {
		// getBytes uses the platform default charset, so non-ASCII text may give different bytes
		// on different platforms; a null text throws NullPointerException here.
		return text.getBytes();
	}

	public String getCreatorBeanName() {
		// The same bean name that ExampleOperationBeanInfo gives the operation.
		return "ExampleOperation";
	}
}
