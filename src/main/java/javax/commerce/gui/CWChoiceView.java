/*
 * Marker interface extending CWView, declaring no members of its own.
 */
package javax.commerce.gui;

public interface CWChoiceView extends CWView
{
}
