package javax.commerce.install;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.commerce.base.FontStyle;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.gui.html.CWSimpleHTMLPanel;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 * A cassette presentation for install operation results.
 * <br>InstallInfo manages the following:
 * <ul>
 * <li>Splash layout - While waiting for an install operation
 * this 'intro' is displayed.
 * <li>Completion result layout - Once a successful download and
 * install is complete this page is displayed.
 * <li>Info Page layout - This page is displayed in response to
 * a user click on 'Error' button.
 * </ul>
 */

public class InstallInfo implements Serializable, TransactionReceipt
{
	/** This message is displayed when the user is prompted to
	install resources. */
	public static final transient String INTRO_MESSAGE =
	"The Java Wallet is made up of components that provide a variety of "
		+ "capabilities. These components are installed directly "
		+ "from the Internet. Components will only be installed "
		+ "if their authenticity is established.\n"
		+
		"\nFrom the components listed on the right, select the "
		+ "ones that you desire then click the Install button below.";

	private transient FontStyle textSmall;
	private transient FontStyle textDefault;
	private transient FontStyle title;
	private transient HTMLTable infoTab;
	private transient HTMLTable errTab;
	/**
	 * Row where the first message goes in the info page. Rows before it hold headings;
	 * getRecsPage() resets both bases to 2.
	 */
	private transient int infoTabBase = 2;
	/**
	 * In the info page, row 1 holds "Go Back" and row 3 holds "Errors Detected", so error messages
	 * start at row 4.
	 */
	private transient int errTabBase = 4;
	private transient InstallOperation install;
	private transient CWSimpleHTMLPanel mainPanel;
	transient HTMLPage resultInfoPage;
	transient CommerceContext context;
	transient boolean fatalError = false;
	static final long serialVersionUID = 6772638188803187034L;

	/**
	 * Only infoTable and errTable are serialized. Every view field above is transient, so after
	 * deserialization resultInfoPage is null and getViewer() rebuilds the page from these two
	 * tables.
	 */
	Hashtable infoTable; // CassetteDescriptor to info string table
	Hashtable errTable; // CassetteDescriptor to error string table

	public InstallInfo(InstallOperation install)
	{
		HTMLTable introPage;

		this.install = install;
		infoTable = new Hashtable(3);
		errTable = new Hashtable(3);

		// Must run before the intro table is built, because it creates mainPanel and the
		// textDefault font used below.
		init();

		introPage =
			new HTMLTable(
				6,
				1,
				90,
				textDefault.getFont(),
				textDefault.getColor(),
				2,
				0,
				2);

		introPage.setCell(5, 0, 0, INTRO_MESSAGE, null);

		HTMLPage topPage = new HTMLPage(introPage);
		topPage.setBackgroundImage(
			null,
			"/graphics/install_img.jpg",
			false);

		mainPanel.addComponent("_top", topPage);
		// getInfoPage() creates the infoTab and errTab that addResultMessage and addErrorMessage
		// write into, so this must happen before any message is logged.
		mainPanel.addComponent("_info", getInfoPage());
		mainPanel.setLink("_top");
	}

	private void init()
	{
		mainPanel = new CWSimpleHTMLPanel(10, 0);
		context = mainPanel.getContext();

		textSmall = context.getUIFactory().getFontStyle(15);
		textDefault = context.getUIFactory().getFontStyle(14);
		title = context.getUIFactory().getFontStyle(10);
	}

	public Component getViewer()
	{
		if (resultInfoPage == null)
		{
			// Replaces mainPanel and the fonts, which are null after deserialization.
			init();

			resultInfoPage = getRecsPage();

			resultInfoPage.setBackgroundImage(
				null,
				"/graphics/install.gif",
				false);

			// Must follow getRecsPage(), because it fills the errTab and infoTab created there.
			fillMessages();
		}

		return resultInfoPage;
	}

	public Component getComponent()
	{
		return mainPanel;
	}

	public String getCreatorBeanName()
	{
		return "install";
	}

	public byte[] getStandardBytes()
	{
		return null;
	}

	public void showInfo()
	{
		if (mainPanel != null)
		{
			mainPanel.setLink("_info");
		}
	}

	public HTMLPage getRecsPage()
	{
		HTMLPage resultPage = new HTMLPage();

		// In the receipt, the heading is in row 1 and messages start at row 2.
		infoTabBase = 2;
		errTabBase = 2;

		// errTab is created only when errors exist. fillMessages() touches errTab only under the
		// same condition.
		if (errTable.size() > 0)
		{
			errTab =
				new HTMLTable(
					errTabBase,
					1,
					90,
					textDefault.getFont(),
					textDefault.getColor(),
					1,
					0,
					2);
			resultPage.addComponents(errTab, null);
		}
		infoTab =
			new HTMLTable(
				infoTabBase,
				1,
				90,
				textDefault.getFont(),
				textDefault.getColor(),
				1,
				0,
				2);

		if (errTable.size() > 0)
		{
			resultPage.addComponents(errTab, infoTab);
		}
		else
		{
			resultPage.addComponents(infoTab, null);
		}

		return resultPage;
	}

	public HTMLPage getInfoPage()
	{
		HTMLPage resultPage = new HTMLPage();

		infoTab =
			new HTMLTable(
				infoTabBase,
				1,
				95,
				textDefault.getFont(),
				textDefault.getColor(),
				2,
				0,
				2);

		errTab =
			new HTMLTable(
				errTabBase,
				1,
				95,
				textDefault.getFont(),
				textDefault.getColor(),
				2,
				0,
				2);

		errTab.setCell(1, 0, 1, "Go Back", title.getFont(), Color.blue);
		errTab.defineTextLink(1, 0, 0, 0, "_top");

		resultPage.addComponents(errTab, infoTab);

		return resultPage;
	}

	/** Return true if the descriptor belongs to an errored cassette. */
	public boolean isError(CassetteDescriptor cd)
	{
		// Lookup uses the descriptor's equals and hashCode as the key.
		if (errTable.get(cd) == null)
		{
			return false;
		}
		return true;
	}

	/** Return true if ANY errors have been logged. */
	public boolean hasErrors()
	{
		if (errTable.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Return true if ANY fatal errors have been logged.
	 * A fatal error means that the installation of resources
	 * filed with this object should be aborted immediately.
	 */
	public boolean hasFatalError()
	{
		return fatalError;
	}

	/** Add the already stored messages. */
	private void fillMessages()
	{
		Enumeration items;
		CassetteDescriptor descriptor;
		String msg;
		int i = 0;

		// Hashtable enumeration order is unspecified, so rows need not follow logging order.
		if (errTable.size() > 0)
		{
			errTab.setCell(
				1,
				0,
				0,
				"Errors Detected",
				title.getFont(),
				Color.red);
			// Rows equal messages plus base. For example, 3 errors with base 2 give 5 rows, with
			// messages in rows 2 to 4.
			errTab.setNumberOfRows(errTable.size() + errTabBase);
			fillErrorRows();
		}
		if (infoTable.size() > 0)
		{
			infoTab.setCell(
				1,
				0,
				0,
				"Installation Result",
				title.getFont(),
				Color.green.darker());
			infoTab.setNumberOfRows(infoTable.size() + infoTabBase);
			i = 0;
			items = infoTable.keys();
			while (items.hasMoreElements())
			{
				descriptor = (CassetteDescriptor) items.nextElement();
				msg = (String) infoTable.get(descriptor);
				infoTab.setCell(
					i + infoTabBase,
					0,
					0,
					infoLine(descriptor, msg),
					null);
				i++;
			}
		}
	}

	/**
	 * Log a fatal message.
	 * A cassette being installed had an error severe enough
	 * to prompt an abort.
	 * The top level message for logging presentation should
	 * be brief.
	 * @param msg Usually a description of the error. Should not
	 * contain detailed exception trace (very large).
	 */
	public void fatalErrorMessage(CassetteDescriptor cd, String msg)
	{
		String installStop;

		// Set before the message is logged and never cleared by this class.
		fatalError = true;
		installStop =
			msg + "\nBecause of the cassette being required, " + "\nTHE INSTALLATION CANNOT PROCEED AT THIS TIME.";

		addErrorMessage(cd, installStop + "\n\nClick 'Dismiss' to exit.\n");
		showInfo();
		install.freezeUI();
	}

	/**
	 * Log a message.
	 * One cassette was installed successfully.
	 */
	public void addResultMessage(CassetteDescriptor cd, String msg)
	{
		int n;

		if (infoTable.size() == 0)
		{
			infoTab.setCell(
				1,
				0,
				0,
				"Installation Result",
				title.getFont(),
				Color.green.darker());
		}
		// A repeated descriptor replaces its message without growing the table, so n and the row
		// count stay the same.
		infoTable.put(cd, msg);
		n = infoTable.size();
		// For example, the first result with base 2 gives 3 rows and is written to row 2.
		infoTab.setNumberOfRows(n + infoTabBase);
		infoTab.setCell(
			n + infoTabBase - 1,
			0,
			0,
			infoLine(cd, msg),
			null);
		mainPanel.doLayout();

	}

	/**
	 * Log a message.
	 * A cassette being installed had an error.
	 * The top level message for logging presentation should
	 * be brief.
	 * @param msg Usually a description of the error. Should not
	 * contain detailed exception trace (very large).
	 */
	public void addErrorMessage(CassetteDescriptor cd, String msg)
	{
		int n;
		if (errTable.size() == 0)
		{
			errTab.setCell(
				3,
				0,
				0,
				"Errors Detected",
				title.getFont(),
				Color.red);
		}
		// Hashtable rejects null keys, so a descriptor named and described as "unknown" takes its
		// place (a descriptor without a name cannot be hashed).
		if (cd == null)
		{
			cd = new CassetteDescriptor();
			cd.setName("unknown");
			cd.setDescription("unknown");
		}
		Object previous = errTable.put(cd, msg);
		n = errTable.size();
		errTab.setNumberOfRows(n + errTabBase);
		if (previous == null)
		{
			errTab.setCell(
				n + errTabBase - 1,
				0,
				0,
				errLine(cd, msg),
				null);
		}
		else
		{
			// A repeated descriptor has no known row, so all error rows are rewritten.
			fillErrorRows();
		}

		// The button shows the running count, for example "2 Errors".
		install.setInfoButton(errTable.size() + " Errors");
		mainPanel.doLayout();

	}

	/** Writes one row per stored error, from row errTabBase on. */
	private void fillErrorRows()
	{
		int i = 0;
		Enumeration errors = errTable.keys();
		while (errors.hasMoreElements())
		{
			CassetteDescriptor descriptor = (CassetteDescriptor) errors.nextElement();
			errTab.setCell(
				i + errTabBase,
				0,
				0,
				errLine(descriptor, (String) errTable.get(descriptor)),
				null);
			i++;
		}
	}

	/**
	 * The cassette line depends on CassetteDescriptor.toString().
	 */
	public String errLine(CassetteDescriptor cd, String msg)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Cassette: ").append(cd).append("\n");
		sb.append(msg);
		return sb.toString();
	}

	public String infoLine(CassetteDescriptor cd, String msg)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Cassette: ").append(cd).append("\n");
		sb.append(msg);
		return sb.toString();
	}

}
