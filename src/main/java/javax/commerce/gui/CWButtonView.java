/*
 * Declares nothing beyond CWView; CWButton asks it for sizes and painting.
 */
package javax.commerce.gui;

public interface CWButtonView extends CWView {
}
