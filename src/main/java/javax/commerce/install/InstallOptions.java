package javax.commerce.install;

import javax.commerce.gui.html.CWSimpleHTMLPanel;

/**
 * A view of install options.
 */

public class InstallOptions extends CWSimpleHTMLPanel
{
    /**
     * Only fixes the panel's construction arguments; it adds no content of its own.
     */
    public InstallOptions()
    {
	super(15, 0);
    }

}
