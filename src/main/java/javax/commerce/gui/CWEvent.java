/*
 * AWT event subtype carrying a source and numeric id, with id constants for tree, image-loader and
 * card events.
 */
package javax.commerce.gui;

import java.awt.AWTEvent;

public class CWEvent extends AWTEvent
{
    public static final int CWTREE_ID = 2000;
    public static final int IMAGELOADER_ID = 2009;
    public static final int CARD_ID = 2019;

    public CWEvent(Object source, int id)
    {
        super(source, id);
    }
}
