package example;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;

/**
 * The card type of the example cassette: a name, a description and a card number, kept in the
 * wallet as the serialized bean. The Cards service creates, changes (through the bean's
 * properties) and deletes it.
 */
public class ExampleInstrument implements Instrument {

	/**
	 * Transient, so the context is not stored with the bean in the wallet. A bean read back has no
	 * context until setContext is called.
	 */
	private transient CommerceContext context;
	private String name;
	private String description;
	/**
	 * The number starts empty, while name and description stay null until set.
	 */
	private String number = "";

	public void setContext(CommerceContext context) {
		this.context = context;
	}

	public CommerceContext getContext() {
		return context;
	}

	/**
	 * Only the context is dropped; the card data stays.
	 */
	public void dispose() {
		context = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
