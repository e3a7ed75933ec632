package javax.commerce.gates;

import java.io.IOException;

import javax.commerce.base.DataStore;
import javax.commerce.base.InstrumentListener;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.database.RowID;

/**
 * Everyday wallet access for the user role. WalletAdminPermit extends it, so an admin permit works
 * wherever this one is expected.
 */
public interface WalletUserPermit {

    // preferences
    // -----------

    
    /**
     * get the DataStore that contains the preferences for nameSpace
     * @param nameSpace the name of the namespace
     * @return null if there is no such store
     * @exception IllegalArgumentException parameter is null
     * @exception IOException
     */
    public DataStore getPreferenceDataStore( String nameSpace) throws IOException;
    
    /**
     * @return wallet id.
     */
    public String getID();

    /**
     * @return mail address of owner
     */
    public String getMail();
    /**
     * @return the emergency passphrase - empty string if none - which must be accepted in case the wallet's
     * passphrase gets lost
     */
    public String getEmergencyPassphrase();
    /**
     * @return the wallet language
     */
    public String getWalletLanguage();
    /**
     * @return the wallet owner's currency
     */
    public String getWalletCurrency();

    public void addInstrumentListener( InstrumentListener iList);
    public void removeInstrumentListener( InstrumentListener iList);
    /**
     * The context is passed in, so the Instrument may belong to a context other than getContext().
     */
    public Instrument getInstrument( CommerceContext context, RowID id) throws InvalidCommerceBeanException;

    /**
     * @return the context in which this permit was created.
     */
    public CommerceContext getContext();
}
