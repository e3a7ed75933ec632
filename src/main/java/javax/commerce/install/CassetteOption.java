/*
 * HTML page listing required and optional cassettes for installation, each with its identifier as
 * a link and its description, and for optional ones an Install checkbox stored back into the
 * caller's OptionData. setOptions must supply the InstallInfo panel before fill runs, because fill
 * reports errors through it and drops failing optional entries from the shared options table.
 */
package javax.commerce.install;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.commerce.base.FontStyle;
import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.gui.CWCheckbox;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

class CassetteOption extends HTMLPage {
	public static final String REQUIRED_TITLE = "Required Components",
		REQUIRED_MESSAGE = "The following components are required.",
		OPTIONAL_TITLE = "Optional Components",
		OPTIONAL_MESSAGE = "The following components are available for installation.";

	FontStyle titleSmall, textFont, textDefault;
	InstallInfo infoPanel;
	Hashtable optionsTable;
	HTMLTable table;

	Image imgChecked, imgUnchecked;

	CassetteOption(Image imgChecked, Image imgUnchecked)
		{
		this.imgChecked = imgChecked;
		this.imgUnchecked = imgUnchecked;

		titleSmall = context.getUIFactory().getFontStyle(11);
		textFont = context.getUIFactory().getFontStyle(15);
		textDefault = context.getUIFactory().getFontStyle(14);
		table = new HTMLTable(1, 2,  90, InstallOperation.OPTIONS_FONT,
			textDefault.getColor(), 2, 0, 2);
		addComponents(table, null);
		}

	public void contextShift(){
		super.contextShift();
	}

	public void setMessage(String message)
		{
		}

	void setOptions(Hashtable required, Hashtable options, InstallInfo
			infoPanel) {

		this.infoPanel = infoPanel;
		this.optionsTable = options;
		remove(table);
		// Row budget: 3 per required entry, 4 per optional entry, plus 11 for the header link and
		// the two section headings; 2 required and 3 optional give 6 + 12 + 11 = 29 rows.
		table = new HTMLTable(required.size()*3 + options.size()*4 + 11,
			2,  90, InstallOperation.OPTIONS_FONT, textDefault.getColor
			(), 2, 0, 2);

		table.setCell(0, 0, 1, "Installation Progress...", InstallOperation.OPTIONS_FONT, titleSmall.getColor());
		table.defineTextLink(0, 0, 0, 0, "_progress");

		// The required section starts at row 2, and the optional section starts one row after
		// where the required section ends.
		fill(OPTIONAL_TITLE, OPTIONAL_MESSAGE, options, true, fill(REQUIRED_TITLE, REQUIRED_MESSAGE, required, false, 2) + 1);
		addComponents (table,null);
	}




	/**
	 * Writes a title, a rule and a help line, then for each entry an identifier row, a description
	 * row, a checkbox row when asked and a blank spacer row; returns the next free row.
	 */
	int fill(String title, String help, Hashtable cds, boolean includeCheckboxes, int start) {

		table.setColumnPercentWidth(0, 100);

		int r = start;
		table.setCell(r++, 0, 0, title, InstallOperation.MAIN_TITLE_FONT, titleSmall.getColor());

		table.setCellComponent(r++, 0, 2, new Line()); //hrule
		table.setCell(r++, 0, 0, help, InstallOperation.MAIN_FONT, titleSmall.getColor());

		Enumeration e = cds.elements();
		while (e.hasMoreElements()) {
			OptionData od = null;
			CassetteDescriptor cd;

			// Optional tables hold OptionData values, while required tables hold descriptors
			// directly.
			if (includeCheckboxes) {
				od = (OptionData)e.nextElement();
				cd = od.cid;
			}
			else {
				cd = (CassetteDescriptor)e.nextElement();

			}

			int errorFlag = cd.getErrorInInstall() != null ? 1 : 0;
			boolean iserror = infoPanel.isError(cd);

			table.setCell(r, 0, 0, cd.getIdentifier(),        InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
			if (iserror) {
				table.defineTextLink(r, 0, 0, 0,  cd.getIdentifier(), "_top", Color.red);

			}
			else {
				table.defineTextLink(r, 0, 0, 0,  cd.getIdentifier());
			}
			r++;

			table.setCell(r, 0, 0, errorFlag != 0 ? "** Error getting cassette information **" : cd.getDescription(),        InstallOperation.OPTIONS_FONT, errorFlag != 0 ? Color.red : titleSmall.getColor());
			if (errorFlag != 0) {
				// An error in an optional entry is recorded and that entry removed from the
				// options table; an error in a required entry is reported as fatal.
				if (optionsTable.get(cd) != null) {
					infoPanel.addErrorMessage(cd, "Can't get cassette info. Bad URL/proxy settings. Cassette ignored");
					optionsTable.remove(cd);
				}
				else {
					infoPanel.fatalErrorMessage(cd, "Can't get cassette info. Bad URL/proxy settings");
				}
			}
			r++;
			// Errored optional entries receive no new checkbox and take one row fewer.
			if (includeCheckboxes && errorFlag == 0) {
				od.selectedCB = new CWCheckbox("Install", false, imgChecked, imgUnchecked);
				od.selectedCB.setAlign(0);
				od.selectedCB.setUserData(cd);
				table.setCellComponent(r, 0, 1, od.selectedCB);
				r++;
			}
			r++;
		}
		return r;
	}

}
