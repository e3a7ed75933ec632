/*
 * Declares nothing beyond CWView; CWBorderButton asks it for sizes and painting.
 */
package javax.commerce.gui;

public interface CWBorderButtonView extends CWView {
}
