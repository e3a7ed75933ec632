/*
 * Supplies a base panel's look: it paints the background and gives the insets.
 */
package javax.commerce.gui;

import java.awt.Graphics;
import java.awt.Insets;

public interface CWBasePanelView {
    public void init(CWBasePanel bp);

    public void paintBackground(CWBasePanel bp, Graphics g);

    public Insets getInsets(CWBasePanel bp);
}
