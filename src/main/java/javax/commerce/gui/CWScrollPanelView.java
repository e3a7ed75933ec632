package javax.commerce.gui;

/**
 * The view handling CWScrollPanels.
 *
 * @see CWScrollPanel
 */

public interface CWScrollPanelView extends CWView {
}
