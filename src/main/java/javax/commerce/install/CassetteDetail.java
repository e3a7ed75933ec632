/*
 * HTML page showing details for one cassette descriptor: its identifier, then either its
 * description, size and vendor link or an error block with the first locator, then lists of
 * required and optional components when the descriptor is an install target. setDescriptor builds
 * a fresh table each time and swaps it in; contextShift reloads font styles and forces that
 * rebuild for the current descriptor. A missing help URL is reported to the shared InstallInfo
 * panel.
 */
package javax.commerce.install;

import java.awt.Color;
import java.net.URL;

import javax.commerce.base.FontStyle;
import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.cassette.InstallTarget;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

class CassetteDetail extends HTMLPage {
	FontStyle titleSmall, textFont, textDefault;
	HTMLTable table;
	CassetteDescriptor currentDescriptor;
	private InstallInfo infoPanel;

	CassetteDetail(InstallInfo infoPanel) {
		this.infoPanel = infoPanel;
		titleSmall = context.getUIFactory().getFontStyle(11);
		textFont = context.getUIFactory().getFontStyle(15);
		textDefault = context.getUIFactory().getFontStyle(14);
		// Placeholder table, removed and replaced by the first setDescriptor call.
		table = new HTMLTable(1, 2, 90, InstallOperation.OPTIONS_FONT, textFont.getColor(), 2, 4, 2);
	}

	public void contextShift() {
		super.contextShift();

		titleSmall = context.getUIFactory().getFontStyle(11);
		textFont = context.getUIFactory().getFontStyle(15);
		textDefault = context.getUIFactory().getFontStyle(14);
		// Clearing currentDescriptor first defeats the equality shortcut in setDescriptor, so the
		// table is rebuilt with the new font styles.
		CassetteDescriptor tempDesc = currentDescriptor;
		currentDescriptor = null;
		if (tempDesc != null) {
			setDescriptor(tempDesc);
		}
	}


	void setDescriptor(CassetteDescriptor cd) {

		// Redisplaying the same descriptor is skipped; cd must not be null since equals is called
		// on it.
		if (cd.equals(currentDescriptor)) {
			return;
		}

		currentDescriptor = cd;
		InstallTarget id = null;
		if (cd instanceof InstallTarget) {
			id = (InstallTarget)cd;
		}

		// Rows are 7 for the error layout or 9 for the normal one, plus, for an install target, 4
		// extra rows and one per required or optional entry. Example: no error, 2 requireds and 1
		// optional give 9 + 4 + 3 = 16 rows.
		int componentCount = id == null ? 0 : 4 + id.getRequiredCount() + id.getOptionalCount();
		int errorFlag = cd.getErrorInInstall() == null ? 0 : 1;
		int rows = errorFlag != 0 ? 7 + componentCount : 9 + componentCount;
		HTMLTable newTable = new HTMLTable(rows, 1, 90, InstallOperation.OPTIONS_FONT, textFont.getColor(), 2, 4, 2);

		newTable.setColumnPercentWidth(0, 100);

		// header button
		newTable.setCell(0, 0, 1, "Go back ..", InstallOperation.OPTIONS_FONT, titleSmall.getColor());
		newTable.defineTextLink(0, 0, 0, 0, "_top");

		// Title
		newTable.setCell(1, 0, 2, cd.getIdentifier(), InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
		newTable.setCellComponent(2, 0, 2, new Line()); //hrule

		if (errorFlag == 0) {
			// Description
			newTable.setCell(3, 0, 0, "Description:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
			newTable.setCell(4, 0, 0, cd.getDescription(), InstallOperation.OPTIONS_FONT, titleSmall.getColor());

			// Size
			newTable.setCell(5, 0, 0, "Download Size:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
			newTable.setCell(6, 0, 0, new StringBuffer().append(cd.getCassetteSize()).append(" bytes").toString(), InstallOperation.OPTIONS_FONT, titleSmall.getColor());

			// Vendor
			newTable.setCell(7, 0, 0, "Vendor Web Page:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
			if (cd.getHelpURL() == null) {
				infoPanel.addErrorMessage(cd, "Missing help URL. Error ignored");
				newTable.setCell(8, 0, 0, "none", InstallOperation.OPTIONS_FONT, Color.red);
			}
			else {
				newTable.setCell(8, 0, 0, cd.getHelpURL().toString(), InstallOperation.OPTIONS_FONT, titleSmall.getColor());
				newTable.defineTextLink(8, 0, 0, 0, cd.getHelpURL().toString());
			}
		}
		else {
			newTable.setCell(3, 0, 0, "Error:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
			newTable.setCell(4, 0, 0, new StringBuffer("Cannot locate cassette.  Internal Error: ").append(cd.getErrorInInstall()).toString(), InstallOperation.OPTIONS_FONT, titleSmall.getColor());
			newTable.setCell(5, 0, 0, "Location:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());

			URL[] urls = cd.getLocators();
			newTable.setCell(6, 0, 0, (urls != null && urls.length >= 1 && urls[0] != null) ? urls[0].toString() : "Unknown", InstallOperation.OPTIONS_FONT, titleSmall.getColor());
		}

		if (id != null) {

			// Component lists start right after the fixed block: with 16 rows and componentCount
			// 7, listing starts at row 9.
			int laststart = rows - componentCount;
			CassetteDescriptor[] descs;

			int r = laststart;

			descs = id.getRequireds();
			// Each non-empty list takes a heading row plus one linked row per identifier, with the
			// identifier itself as the link target.
			if (descs != null && descs.length > 0) {
				newTable.setCell(r, 0, 0, "Requirements:", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
				r++;
				for (int k = 0; k < descs.length; k++) {
					newTable.setCell(r, 0, 0, descs[k].getIdentifier(), InstallOperation.OPTIONS_FONT);
					newTable.defineTextLink(r, 0, 0, 0, descs[k].getIdentifier());
					r++;
				}
			}
			descs = id.getOptionals();
			if (descs != null && descs.length > 0) {
				newTable.setCell(r, 0, 0, "Options (Enhancements):", InstallOperation.OPTIONS_TITLE_FONT, titleSmall.getColor());
				r++;
				for (int k = 0; k < descs.length; k++) {
					newTable.setCell(r, 0, 0, descs[k].getIdentifier(), InstallOperation.OPTIONS_FONT);
					newTable.defineTextLink(r, 0, 0, 0, descs[k].getIdentifier());
					r++;
				}
			}

		}

		// The old table is detached before the new one is added, so the page holds only the new
		// table.
		remove(table);
		table = newTable;
		addComponents(table, null);
		table.validateAll();
	}

}
