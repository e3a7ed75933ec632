/*
 * Builds an About panel out of two HTML-style pages registered under the names "_top" and "_team".
 * Text links in table cells switch between them by those names: row 11 of the main page leads to
 * "_team", and the team page's first row leads back to "_top". Fonts and colours come from the
 * context's UI factory by numeric style index, and contextShift fetches them again.
 */
package javax.commerce.base;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.html.CWSimpleHTMLPanel;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 * General About Box
 */

public class FormAboutBox extends CWSimpleHTMLPanel {

    // members
    FontStyle smallHead;
    FontStyle smallText;
    FontStyle textFont;
    Color eraseColor;
    Color bannerColor;

    public FormAboutBox(CommerceContext context) {

	super(10, 0);

	smallHead = context.getUIFactory().getFontStyle(12);
	smallText = context.getUIFactory().getFontStyle(15);
	textFont = context.getUIFactory().getFontStyle(13);
	eraseColor = context.getUIFactory().getColorStyle(24);
	bannerColor = context.getUIFactory().getColorStyle(50);
	setBackground(eraseColor);

	HTMLPage top = new HTMLPage();
	// A failure to load the background image is swallowed, so the page is still built, just
	// without the image.
	try {
	    top.setBackgroundImage(context.getImage(this, "graphics/about.gif"), false);
	} catch(Exception e) {}

	HTMLTable table = new HTMLTable(14, 2, 95, textFont.getFont(), Color.black, 0, 0, 5);

	// Column 0 is left empty as a narrow 5 percent margin, and all text goes into column 1.
	table.setColumnPercentWidth(0, 5);
	table.setColumnPercentWidth(1,95);

	table.setCell(6, 1, 0, 
"The Java Commerce Client (Java Wallet) is Acme Systems' client side solution for secure electronic commerce transactions.",
		  textFont.getFont(), null);

	ResourceBundle info = JECF.getReleaseBundle();
	table.setCell(8, 1, 0, "Version: "+info.getString("LONG_JECF_VERSION_NAME"), null);

	table.setCell(10, 1, 0, "Java commerce web pages", null);
	// Row 10 links to an external page, while row 11 links to "_team", the same name under which
	// addComponent registers the team page below.
	table.defineTextLink(10,1, 0, 0, "http://vendor.example/products/commerce");

	table.setCell(11, 1, 0, "Java commerce team", null);
	table.defineTextLink(11, 1, 0, 0, "_team");

	table.setCell(13, 1, 0, info.getString("COPYRIGHT"), 
	    smallText.getFont(), Color.gray);

	top.addComponents(table, null);

	// The link names used in the tables resolve only because both pages are registered under
	// exactly these strings.
	addComponent("_top", top);
	addComponent("_team", getTeam());

	validateAll();
    }
    
    /**
     * Redraw current display
     */
    public void refresh() {
	// Switching to "_top" brings the panel back to the main page even if the team page is showing.
	setLink("_top");
	validateAll();
    }

    /**
     * Build the team page
     */
    HTMLPage getTeam() {

	HTMLTable table = new HTMLTable(14, 2, 95, textFont.getFont(), Color.black, 0, 0, 5);

	table.setColumnPercentWidth(0, 5);
	table.setColumnPercentWidth(1,95);
	table.setCell(1, 1, 0, "Go back ..", null);
	// The first row's link targets "_top", returning to the main page.
	table.defineTextLink(1, 1, 0, 0, "_top");

	table.setCell(3, 1, 0, "JAVA COMMERCE TEAM", 
	    textFont.getFont(), Color.red);
	table.setCell(5, 1, 0, "Alex Rowan", null);
	table.setCell(6, 1, 0, "Jamie Fell", null);
	table.setCell(7, 1, 0, "Chris Dale", null);
	table.setCell(8, 1, 0, "Pat Quill", null);
	table.setCell(9, 1, 0, "Robin Shaw", null);
	table.setCell(10, 1, 0, "Kim Lowe", null);
	table.setCell(11, 1, 0, "Drew Marsh", null);
	table.setCell(12, 1, 0, "Casey Vane", null);
	table.setCell(13, 1, 0, "Morgan Pike", null);
	return new HTMLPage(table);
    }

    public void contextShift() {
	// Fetches the same style indices as the constructor, except that textFont now uses index 14
	// where the constructor used 13.
	smallHead = context.getUIFactory().getFontStyle(12);
	smallText = context.getUIFactory().getFontStyle(15);
	textFont = context.getUIFactory().getFontStyle(14);
	eraseColor = context.getUIFactory().getColorStyle(24);
	bannerColor = context.getUIFactory().getColorStyle(50);
    }
}
