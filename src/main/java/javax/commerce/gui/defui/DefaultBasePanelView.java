/*
 * Gives base panels a fixed 2-pixel inset and no drawing; setup and background painting do
 * nothing, and the context is discarded.
 */
package javax.commerce.gui.defui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWBasePanel;
import javax.commerce.gui.CWBasePanelView;

public class DefaultBasePanelView implements CWBasePanelView {

    public DefaultBasePanelView(CommerceContext mediaCompatibilityContext) {
    }
    public void init(CWBasePanel panel) {
    }
    public void paintBackground(CWBasePanel panel, Graphics g) {
    }
    public java.awt.Insets getInsets(CWBasePanel panel) {
	// A new Insets object on each call, so callers may change it freely.
	return new java.awt.Insets(2,2,2,2);
    }
}
