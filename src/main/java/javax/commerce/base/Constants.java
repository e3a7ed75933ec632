/*
 * Holds string constants shared across the wallet code: user-facing error and status messages,
 * field labels, progress texts for the SET exchange, and the names of wallet database tables, each
 * qualified with the JECF schema prefix. Every member is a public static final String initialised
 * with a literal, so Java copies the value into each class that uses it; changing a value here
 * takes effect there only after those classes are recompiled too.
 */
package javax.commerce.base;

/**
 * Constants used throughout JECF.There are two main groups -- 
 * GUI strings and SQL/Database stuff.
 * GUI strings in turn are divided in several categories 
 * (error messages, SET string etc.).
 */

public class Constants {
    
    ////////////////////////////////////////////////////////////////////////
    //////////////////////    GUI       ////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    //////////////////////    Error Msgs ////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    public final static String ErrorBadURL="Bad URL: ";
    /**
     * Error prefixes such as this one end with a colon and a space, so the offending value can be
     * appended straight after them and still read cleanly.
     */
    public final static String ErrorBadUserID=
    "Wallet database user ID incorrect: ";
    public final static String ErrorBadVersion=
    "Wallet database version incorrect: ";
    public final static String ErrorClassNotFound="Class not found: ";
    /**
     * Ends with "of type " and no colon, so the appended instrument type reads as the end of the
     * sentence.
     */
    public final static String ErrorMissingInstrument=
    "No instrument in wallet of type ";
    public final static String ErrorMissingParam="Missing Parameter ";
    /**
     * Keeps two trailing spaces before the appended class name; trimming them changes the printed
     * message.
     */
    public final static String ErrorNoInstance=
    "Unable to make instance of class  ";
    public final static String ErrorNoUser="User name not found: ";
    /**
     * The text speaks of a file rather than a wallet, so the value appended to it reads as a file
     * name.
     */
    public final static String ErrorNoWallet="File not found: ";
    /**
     * Ends with a period and a space rather than a colon, so any appended text follows as a new
     * sentence.
     */
    public final static String
    ErrorPasswordIncorrect="Password Incorrect. ";
    /**
     * A complete sentence with no trailing space, unlike the prefixes above it.
     */
    public final static String ErrorPleaseLogin="Please log in.";

    ////////////////////////////////////////////////////////////////////////
    //////////////////////    SET specific //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    public final static String WalletUserID="Wallet User ID:";
    /**
     * Label text for the password field; like WalletUserID it ends with a colon.
     */
    public final static String LabelPassword="Password:";
    
    /**
     * Progress texts 1 to 10 step through the SET exchange in order; several share the same text
     * (2 and 7, 3 and 8, 4 and 9, 5 and 6), but each is its own constant, so editing one leaves
     * its twin unchanged.
     */
    public final static String SETProgress1="Initiating communications";
    public final static String SETProgress2="Sending request";
    public final static String SETProgress3="Receiving..";
    public final static String SETProgress4="Decoding";
    /**
     * Same text as SETProgress6, so these two steps look identical to the user.
     */
    public final static String SETProgress5="Preparing message";
    public final static String SETProgress6="Preparing message";
    public final static String SETProgress7="Sending request";
    public final static String SETProgress8="Receiving..";
    public final static String SETProgress9="Decoding";
    /**
     * Last step of the sequence, reporting that the SET exchange is finished.
     */
    public final static String SETProgress10="Done with SET";

 

    ////////////////////////////////////////////////////////////////////////
    /////////////////////    SQL                   ///////////////////////// 
    ////////////////////////////////////////////////////////////////////////

    public final static String TABLE_GI="JECF.GeneralInfo";          
    /**
     * Table names carry the JECF schema prefix and must match the tables the database holds;
     * changing a value here points every user of the constant at a different table.
     */
    public final static String TABLE_INSTRUMENTS="JECF.Instruments";
    public final static String TABLE_ACTIONS="JECF.Actions";
    public final static String TABLE_BRANDINGIMAGES="JECF.BrandingImages";
    public final static String TABLE_ADMINWINDOW="JECF.AdminWindow";
    public final static String TABLE_TRANSACTIONLOG="JECF.TransactionLog";
    public final static String TABLE_PREFERENCES="JECF.Preferences";
    public final static String TABLE_CASSETTEREGISTRY="JECF.CassetteRegistry";
    /**
     * The constant's name mentions actions, but its value names the OperationRegistry table, and
     * the code goes by the value.
     */
    public final static String TABLE_ACTIONBREGISTRY="JECF.OperationRegistry";
    public final static String TABLE_INSTRUMENTREGISTRY=
    "JECF.InstrumentRegistry";
    /**
     * InstProtRelationCursor opens this table; its rows pair an instrument row ID with a protocol
     * row ID.
     */
    public final static String TABLE_INSTPROTRELATION=
    "JECF.InstProtRelation";
    public final static String TABLE_PROTOCOLREGISTRY=
    "JECF.ProtocolRegistry";
    public final static String TABLE_PROTABRELATION=
    "JECF.ProtABRelation";
    /**
     * Singular name, distinct from TABLE_INSTRUMENTS above; the two values name different tables.
     */
    public final static String TABLE_INSTRUMENT=
    "JECF.Instrument";
    public final static String TABLE_WALLETUIREGISTRY =
    "JECF.WalletUIRegistry";    
    public final static String TABLE_SERVICEREGISTRY=
    "JECF.ServiceRegistry";
    public final static String TABLE_WUIOPRELATION=
    "JECF.WUIOpRelation";
    public final static String TABLE_PREFERENCEREGISTRY=
    "JECF.PreferenceRegistry";
    /**
     * NeverDownload and NotDownloaded are separate tables with similar names, so take care not to
     * swap these two constants.
     */
    public final static String TABLE_NEVERDOWNLOAD=
    "JECF.NeverDownload";
    public final static String TABLE_NOTDOWNLOADED=
    "JECF.NotDownloaded";
    public final static String TABLE_BEANREGISTRY=
    "JECF.BeanRegistry";

    // Default language and currency
    public final static String DFT_LANGUAGE="USEnglish";
    /**
     * Currency is given as a three-letter code, while the language default is a single word rather
     * than a locale tag.
     */
    public final static String DFT_CURRENCY="USD";

    // Default value for some string fields
    public final static String DFT_EMAIL="(no email address)";
    /**
     * Like DFT_EMAIL, a parenthesised placeholder text rather than an empty string.
     */
    public final static String DFT_PASSPHRASE="(no passphrase)";

    /**
     * The database version is held as a string, not a number, so any comparison against it
     * compares text.
     */
    public final static String WalletDBVersion="1";
    /**
     * Each record kind gets a pair of messages, one for a missing row and one for a duplicate; the
     * same pattern follows for actions, brands and admin windows.
     */
    public final static String Instrument_NotInTable=
    "Instrument not in Wallet database";
    public final static String Instrument_AlreadyInTable=
    "Instrument already in Wallet database";
    public final static String Action_NotInTable=
    "Action not in Wallet database";
    public final static String Action_AlreadyInTable=
    "Action already in Wallet database";
    public final static String Brand_NotInTable=
    "Brand not in Wallet database";
    public final static String Brand_AlreadyInTable=
    "Brand already in Wallet database";
    /**
     * Ends with a trailing space so a wallet name can follow it.
     */
    public final static String ErrorWalletOpen=
    "Error opening wallet ";
    public final static String ErrorWalletDatabase=
    "Error locating database";
    public final static String ErrorDatabaseOpen=
    "Error opening database";
    /**
     * These messages write the GeneralInfo table name without the JECF prefix that TABLE_GI
     * carries.
     */
    public final static String ErrorGITable=
    "Error opening GeneralInfoTable";
    public final static String ErrorGIRow=
    "Error initializing default row in GeneralInfo table";
    public final static String ErrorGITableDef=
    "Unable to set up table definition for GeneralInfo";
    public final static String ErrorGITableRead=
    "error reading GeneralInfo table";
    public final static String ErrorInstTable=
    "Error opening Instruments table";
    public final static String ErrorInstTableDesc=
    "Error setting up Instrument table descriptor";
    public final static String ErrorActionsTable=
    "Error opening Actions table";
    public final static String ErrorActionsTableDesc=
    "Error setting up Actions table descriptor";
    public final static String ErrorBrandingTable=
    "Error opening Branding table";
    public final static String ErrorBrandingTableDesc=
    "Error setting up Branding table descriptor";
    public final static String ErrorTxLogTable=
    "Error opening Transaction log table";
    public final static String ErrorTxLogTableDesc=
    "Error setting up Transaction log table descriptor";
    /**
     * A general message that names no particular table and covers both opening and creating one.
     */
    public final static String ErrorOpenTable=
    "Error opening or creating a table.";
    public final static String ErrorGIUpdate=
    "Error updating GeneralInfo";
    /**
     * Despite the Col suffix, the text speaks of setting up the Instruments table as a whole.
     */
    public final static String ErrorInstCol=
    "Error setting up Instruments table";
    public final static String ErrorInstRowRead=
    "Error reading Instrument row";
    public final static String ErrorInstRowAdd=
    "Error adding Instrument row";
    public final static String ErrorInstRowUpdate=
    "Error updating Instrument row";
    public final static String ErrorInstRowDelete=
    "Error deleting Instrument row";
    public final static String ErrorActionsCol=
    "Error setting up Actions table";
    public final static String ErrorActionsRowRead=
    "Error reading Actions row";
    public final static String ErrorActionsRowAdd=
    "Error adding Action row";
    public final static String ErrorActionsRowUpdate=
    "Error updating Actions row";
    public final static String ErrorActionsRowDelete=
    "Error deleting Actions row";
    public final static String ErrorBrandingCol=
    "Error setting up Branding table";
    public final static String ErrorBrandingRowRead=
    "Error reading Branding row";
    public final static String ErrorBrandingRowAdd=
    "Error adding Branding row";
    public final static String ErrorBrandingRowUpdate=
    "Error updating Branding row";
    public final static String ErrorBrandingRowDelete=
    "Error deleting Branding row";    

    /**
     * Admin window messages follow the same read, add, update and delete pattern as the
     * instrument, actions and branding messages above.
     */
    public final static String AdminWindow_NotInTable=
    "Admin Window not in Wallet database";
    public final static String AdminWindow_AlreadyInTable=
    "Admin Window already in Wallet database";
    public final static String ErrorAdminWindowTable=
    "Error opening AdminWindow table";
    public final static String ErrorAdminWindowTableDesc=
    "Error setting up AdminWindow table descriptor";
    public final static String ErrorAdminWindowCol=
    "Error setting up AdminWindow table";
    public final static String ErrorAdminWindowRowRead=
    "Error reading AdminWindow row";
    public final static String ErrorAdminWindowRowAdd=
    "Error adding AdminWindow row";
    public final static String ErrorAdminWindowRowUpdate=
    "Error updating AdminWindow row";
    public final static String ErrorAdminWindowRowDelete=
    "Error deleting AdminWindow row";

    // Error messages
    public final static String ErrorNotYetImplemented=
    "Not Yet implemented";
    /**
     * The name speaks of a security violation, but the text reports a cassette role violation.
     */
    public final static String ErrorSecurityViolation=
    "Cassette Role Violation";    
}
