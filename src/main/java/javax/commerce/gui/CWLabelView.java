package javax.commerce.gui;

/**
 * Label-specific view type made by the UI factory; it adds nothing to CWView.
 */
public interface CWLabelView extends CWView {

}
