package javax.commerce.gates;

import javax.commerce.database.RowID;
import javax.commerce.gui.image.GenericImage;

/**
 * Adds owner-only operations to the user permit: settings, brands, passphrase and code of trust,
 * and instrument change notices.
 */
public interface WalletAdminPermit extends WalletUserPermit {

    // Preferences
    // -----------

    public void setPrefs( String filename, String location, String language, String currency) throws Exception;
    
    // JECF
    // ----

    public void setJecfProperty( String nameAndType, String value);
    /**
     * Index i of nameAndType goes with index i of values, so both arrays are read by the same
     * index.
     */
    public void setJecfProperties( String[] nameAndType, String[] values);
    public void setSystemProperty( String nameAndType, String value);
    public void setSystemProperies( String[] nameAndType, String[] values);
    /**
     * Reads back a value set by setSystemProperty, keyed by the same nameAndType string.
     */
    public String getSystemProperty( String nameAndType);

    // Additional Brands
    // -----------------

    public void addBrand( String brandName, GenericImage brandLogo);
    /**
     * Brands are identified by brandName, so updateBrand and deleteBrand take the name given to
     * addBrand.
     */
    public void updateBrand( String brandName, GenericImage brandLogo);
    public void deleteBrand( String brandName);

    // Passphrases and codes of trust
    // ------------------------------
    public boolean changeWalletPassword( String oldPassphrase, String newPassphrase);
    public String getCodeOfTrust();
    /**
     * Stored separately from the wallet passphrase, which only changeWalletPassword alters.
     */
    public void setCodeOfTrust( String codeOfTrust);
    

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentAdded( RowID instid);

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentRemoved( RowID instid);

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentChanged( RowID instid);

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentTypeAdded( RowID instid);

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentTypeRemoved( RowID instid);

    /**
     * If you insert, delete or change an Instrument in any other way than
     * throug your WaletAdminPermit, you are responsible to notify the wallet
     * through this method so that all active components know about the change.
     */
    public void instrumentTypeChanged( RowID instid);

}
