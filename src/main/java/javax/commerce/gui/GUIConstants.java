/*
 * Holds shared constant text, fonts, colours and one sound file name for the wallet's windows,
 * menus, dialogs, progress messages and error prompts. Every member is a public static final
 * field; there are no methods and no state that changes. The String and boolean fields set from
 * literals are compile-time constants, so Java copies their values into each class that reads
 * them, and an edit only reaches those readers once they are recompiled. The Font fields, the
 * Color fields and the payFeedback array are ordinary static references that are read at run time
 * instead.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * Only static fields live here, so nothing needs an instance, and the shown code never creates
 * one.
 */
public class GUIConstants {

// Constants used in many classes
	public final static int transparentRGB = 0x00FFFF;

//
// String Constants
//
	public final static String passwordLabel = "Password ";
	/**
	 * These title strings are plain text with no formatting codes. A caller can pass one straight
	 * to a frame or thread constructor.
	 */
	public final static String walletWindowTitle = "Wallet";
	public final static String trustedFrameTitle = "JECF Trusted Window";
	public final static String logThreadTitle = "Load Log" ;
	public final static String cardThreadTitle = "Move Card" ;

	/**
	 * Menu and item titles follow, grouped by the menu they head.
	 */
	public final static String fileMenuTitle = "File" ;
	public final static String quitMenuTitle = "Quit" ;

	public final static String editMenuTitle = "Edit" ;

	public final static String cardMenuTitle = "Card Categories" ;

	public final static String profileMenuTitle = "User Profile" ;

	public final static String prefsMenuTitle = "Preferences" ;

	public final static String viewMenuTitle = "Views" ;
	/**
	 * The log and administration views each have a show and a hide title. Keep each pair worded
	 * alike when renaming, so the two states still read as one toggle.
	 */
	public final static String showLogMenuTitle = "Show Log" ;
	public final static String hideLogMenuTitle = "Hide Log" ;
	public final static String showAdminMenuTitle = "Show Administration" ;
	public final static String hideAdminMenuTitle = "Hide Administration" ;

	public final static String helpMenuTitle = "Help" ;
	public final static String aboutBoxMenuTitle = "About..." ;

	public final static String noFeedback = "";
	/**
	 * The loading and hiding texts have no trailing ellipsis, so any progress marker is added by
	 * whoever shows them.
	 */
	public final static String loadingLogFeedback = "Loading Log";
	public final static String hidingLogFeedback = "Hiding Log";
	/**
	 * There are seven payment stages in step order, index 0 to 6, so a caller stepping through
	 * them by index must stop at length 7. Inserting a message shifts every later index. Each
	 * element is made with new String, so it is a separate object from an equal literal, and tests
	 * must use equals rather than ==.
	 */
	public final static String [] payFeedback = {
		new String( "Connecting to financial institution" ),
		new String( "Financial institution contacted" ),
		new String( "Transmitting payment request" ),
		new String( "Processing payment request" ),
		new String( "Payment request accepted" ),
		new String( "Storing Transaction Record" ),
		new String( "Transaction complete" )
		};

	public final static String loadingImagesText = "Loading Images. Please Wait." ;
	public final static String alreadyComplete = "Bill Paid" ;
	public final static String payingBill = "Paying Bill" ;

	/**
	 * Because this boolean is a compile-time constant, flipping it only changes readers after they
	 * are recompiled.
	 */
	public final static boolean MODAL_DIALOG = true;
//
// JECPDialog Settings for Labels
//
	public final static Font DLG_FONT = new Font("Helvetica", Font.BOLD, 14);
	/**
	 * TAB_FONT and TABSEL_FONT share the family and the 14-point size and differ only in style,
	 * plain against bold.
	 */
	public final static Font TAB_FONT = new Font("Dialog", Font.PLAIN, 14);
	public final static Font TABSEL_FONT = new Font("Dialog", Font.BOLD, 14);
	/**
	 * Some of these family names are legacy AWT names. The Font constructor does not throw on a
	 * family it cannot find and falls back to a default face, so a misspelt name fails quietly.
	 */
	public final static Font FINE_PRINT_FONT = new Font("TimesRoman", Font.PLAIN, 10);
	public final static Font BRAND_FONT = new Font("TimesRoman",Font.BOLD,24);

	/**
	 * AWT Color objects are immutable, so one shared instance can back any number of components.
	 */
	public final static Color BKG_COLOR = Color.lightGray;

	public final static Color CAS_COLOR = Color.green;

	public final static Color TXT_COLOR = Color.black;
	/**
	 * DIMTXT_COLOR is a second, darker-grey text shade kept beside the black TXT_COLOR.
	 */
	public final static Color DIMTXT_COLOR = Color.darkGray;
	public final static Color HLT_COLOR = Color.white;

// JECPDialog Button Labels
//
	public final static String ButtonPay = "Pay ";
	/**
	 * ButtonPay, just above, ends in a space, as passwordLabel does, so text appended to it is
	 * already separated. Trimming that space would run the words together.
	 */
	public final static String ButtonAbout = "About";
	public final static String ButtonAddInstrument = "Add Instrument";
	public final static String ButtonAdministration = "Administration";
	public final static String ButtonBackup_Wallet = "Backup Wallet";
	public final static String ButtonCancel = "Cancel";
	public final static String ButtonChange_Password = "Change Password";
	public final static String ButtonClose = "Close";
	public final static String ButtonExit = "Exit";
	public final static String ButtonFindWallet = "Find My Wallet";
	public final static String ButtonHelp = "Help";
	public final static String ButtonInstruments = "Instruments";
	public final static String ButtonNewWallet = "Create New User";
	public final static String ButtonOK = "OK";
	public final static String ButtonPending_Transactions = "Pending Transactions";
	public final static String ButtonPreferences = "Preferences";
	public final static String ButtonRestore_Wallet = "Restore Wallet";
	public final static String ButtonService_Agreements = "Service Agreements";
	public final static String ButtonTransaction_Log = "Transaction Log";
	public final static String ButtonWallet_Information = "Wallet Information";
	public final static String ButtonYes = "Yes";

	// JECPDialog Labels
	//
	public final static String LabelAccount_Number = "Account Number";
	public final static String LabelArea_Code = "Area Code";
	public final static String LabelAsk_for_password_when = "Ask for password when";
	public final static String LabelBank_Account = "Bank Account";
	public final static String LabelBilling_Address = "Billing Address";
	public final static String LabelCity = "City";
	public final static String LabelConfirm_Password = "Confirm Password";
	public final static String LabelConfirmation = "Confirmation";
	public final static String LabelCountry = "Country";
	public final static String LabelCountry_Code = "Country Code";
	public final static String LabelCurrency = "Currency";
	public final static String LabelDescription = "Description";
	public final static String LabelDestination_Drive = "Destination Drive:";
	public final static String LabelDisplay = "Display";
	public final static String LabelDocument_directory = "Document directory";
	public final static String LabelEmergency_Passphrase = "Emergency Passphrase";
	public final static String LabelFindWallet = "Find My Wallet";
	public final static String LabelHTTP_Proxy = "HTTP Proxy";
	public final static String LabelInternet_Email_Address = "Internet Email Address";
	public final static String LabelLanguage = "Language";
	public final static String LabelName = "Name";
	public final static String LabelNew_Password = "New Password";
	public final static String LabelOld_Password = "Old Password";
	/**
	 * LabelPassword and LabelDestination_Drive carry their own colon while the rest do not. Layout
	 * code that adds a colon would double it on these two.
	 */
	public final static String LabelPassword = "Password:";
	public final static String LabelPhone_Number = "Phone Number";
	/**
	 * LabelPlease1 to LabelPlease3 are one sentence broken over three lines. Show them in order
	 * and edit them together so the break points still read well.
	 */
	public final static String LabelPlease1 = "Please backup your Wallet Information and";
	public final static String LabelPlease2 = "Security Keys to a different diskette than the other";
	public final static String LabelPlease3 = "data files for security purposes.";
	/**
	 * LabelPW1 to LabelPW6 form one notice of two paragraphs. LabelPW4 holds no text and sits
	 * between them.
	 */
	public final static String LabelPW1 = "This process may take a minute or two to complete because all";
	public final static String LabelPW2 = "your data files need to be encrypted with your new password.";
	public final static String LabelPW3 = "Please note that this process may not be interrupted.";
	public final static String LabelPW4 = "";
	public final static String LabelPW5 = "Please have two diskettes handy to back up your Wallet";
	public final static String LabelPW6 = "information and data files.";
	public final static String LabelProxy_Port = "Proxy Port";
	/**
	 * The limits written into these captions, 1 to 15 retries and 30 to 600 seconds, are text only
	 * and nothing here enforces them. Whatever validates the fields must be changed alongside
	 * them.
	 */
	public final static String LabelRetries = "Retries (times, 1-15)";
	public final static String LabelRouting_Number = "Routing Number";
	public final static String LabelState = "State";
	public final static String LabelStreet_Address = "Street Address";
	public final static String LabelTime_out = "Time out (seconds, 30-600)";
	public final static String LabelUse_scrollbar = "Use the scroll bar to view the entire agreement.";
	public final static String LabelWallet_ID = "Wallet ID";
	public final static String LabelWalletFilename = "Filename";
	public final static String LabelZIP = "ZIP/Postal Code";
	// Next is for filling empty label cells for formatting purposes
	public final static String Label_blank = "";

	// JECPDialog Checkbox Labels
	//
	public final static String CheckboxDesignate = "Designate as Close-out Account";
	/**
	 * These are checkbox captions. The last field in this group is a plain label despite sitting
	 * among them.
	 */
	public final static String CheckboxWallet_Information = "Wallet Information and Security Keys";
	public final static String CheckboxOther = "Other Data Files (e.g. Credit Cards)";
	public final static String CheckboxAlert_after_logging_in = "Alert after logging in";
	public final static String CheckboxAlert_before_submitting = "Alert before submitting transactions when working offline";
	public final static String CheckboxSoft_Keyboard = "Soft Keyboard when entering a Credit Card number";
	public final static String CheckboxPaying_with_cash = "Paying with cash";
	public final static String CheckboxPaying_with_a_credit_card = "Paying with a credit card";
	public final static String CheckboxCash_is_moved = "Cash is moved TO or FROM your wallet";
	public final static String CheckboxPrompt_to_convert = "Prompt to convert Cash to CyberCoins";
	public final static String LabelAmount_to_convert_to_CyberCoins = "Amount to convert to CyberCoins";

	// Error Messages
	public final static String ErrorNoConfirm = "Confirmation does not match.";
	/**
	 * This message already starts with "Error:", so callers add no further prefix.
	 */
	public final static String ErrorPasswordIncorrect = "Error: Password incorrect.";
	/**
	 * This query ends in a space with no question mark, leaving the item name and closing
	 * punctuation to be appended, for example "... delete " + "My Card" + "?".
	 */
	public final static String QueryDeleteInstrument = "Are you sure you want to delete ";

	// JECPDialog Menu Items
	//
	public final static String ItemCommunications = "Communications";
	public final static String ItemAlerts = "Alerts";
	public final static String ItemSecurity = "Security";
	public final static String ItemCyberCoins = "CyberCoins";
	public final static String ItemGeneral = "General Terms";
	public final static String ItemCredit = "Credit Terms";
	public final static String ItemWallet = "Wallet";
	public final static String ItemAdmin = "Admin";
	public final static String ItemSetup = "Setup";

//
// Filenames
//
	public final static String AudioFileName = "ambient.ping.au";
}
