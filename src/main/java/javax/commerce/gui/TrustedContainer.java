package javax.commerce.gui;

/**
 * A container that can lose its trusted state.
 */
public interface TrustedContainer {
	/**
	 * Called when we have lost our trusted state.
	 */
	void untrusted();
}
