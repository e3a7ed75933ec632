/*
 * Wraps a Wallet and hands most owner-level calls straight to it: property setters, preference
 * stores, identity and currency queries, instrument lookup, listener registration and instrument
 * change notifications. The constructor is package-private, so only code in this package can
 * create the permit. The code-of-trust getter and setter are the only methods with logic of their
 * own. Both go through the one preference DataStore named by CODE_OF_TRUST. The getter turns a
 * stored null or a read failure into an empty string.
 */
package javax.commerce.base;

import java.io.IOException;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.database.RowID;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gui.image.GenericImage;

/**
 * An implementation of the WalletAdminPermit gate. It grants permission
 * of all the methods that need a wallet's owner capabilities.
 *
 **/

public final class WalletAdmPrmtImpl implements WalletAdminPermit {

    /**
     * Target of every delegated call, set once in the constructor. It is never checked for null,
     * so a null wallet fails with a NullPointerException on the first delegated call.
     */
    private Wallet wallet;

    /**
     * Instantiate a WalletAdminPermit.
     */
    WalletAdmPrmtImpl(Wallet wallet) {
        this.wallet = wallet;
    }

    public DataStore getPreferenceDataStore(String serial)
	throws IOException {
	return wallet.getPreferenceDataStore(serial);
    }

    public void setJecfProperty(String name, String value) {
	wallet.setJecfProperty(name,value);
    }

    public void setJecfProperties(String names[], String values[]) {
	wallet.setJecfProperties(names,values);
    }

    public void setSystemProperty(String name, String value) {
	wallet.setSystemProperty(name,value);
    }

    public void setSystemProperies(String names[], String values[]) {
	wallet.setSystemProperties(names,values);
    }

    public String getSystemProperty(String name) {
	return(wallet.getSystemProperty(name));
    }

    public String getID() {
        return wallet.getID();
    }

    public String getMail() {
        return wallet.getMail();
    }

    public String getEmergencyPassphrase() {
        return wallet.getEmergencyPassphrase();
    }

    public String getWalletLanguage() {
        return wallet.getWalletLanguage();
    }

    public String getWalletCurrency() {
        return wallet.getWalletCurrency();
    }

    public CommerceContext getContext() {
        return wallet.getContext();
    }

    public void addInstrumentListener(InstrumentListener listener) {
        wallet.addInstrumentListener(listener);
    }

    public void removeInstrumentListener(InstrumentListener listener) {
        wallet.removeInstrumentListener(listener);
    }

    public Instrument getInstrument(CommerceContext context,RowID instrumentId)
        throws InvalidCommerceBeanException {
        return wallet.getInstrument(context,instrumentId);
    }

    public void setPrefs(String ID,String mail,String emg,String curr)
      throws Exception {
    }

    public void addBrand(String name, GenericImage gim) {
    }

    public void updateBrand(String name, GenericImage gim) {
    }

    public void deleteBrand(String name) {
    }

    public boolean changeWalletPassword(String oldPassword,String newPassword) {
      return true;
    }

    /**
     * The code is kept in this wallet's preferences; it is empty until setCodeOfTrust stores one.
     */
    public String getCodeOfTrust() {
      try {
        // The stored object is cast to String. Anything else stored under this key raises a
        // ClassCastException, which is not caught here.
        String code = (String) wallet.getPreferenceDataStore(CODE_OF_TRUST).getObject();
        return (code == null) ? "" : code;
      }
      catch (IOException e) {
        // A read failure gives the same empty string as a code that was never set, so callers
        // cannot tell the two apart.
        return "";
      }
    }
    public void setCodeOfTrust(String ecode) {
      try {
        DataStore ds = wallet.getPreferenceDataStore(CODE_OF_TRUST);
        // setObject only changes the store's value. The commit that follows is what writes it out.
        ds.setObject(ecode);
        ds.commit();
      }
      catch (IOException e) {
        // The exception is printed and dropped, so the caller is not told that the save failed.
        e.printStackTrace();
      }
    }
    /**
     * The one preference key that getCodeOfTrust and setCodeOfTrust both use.
     */
    private static final String CODE_OF_TRUST = "jecf.codeoftrust";
    /**
     * The instrument and instrument-type notifications below pass the RowID to the wallet
     * unchanged.
     */
    public void instrumentAdded(RowID instrumentId)
    {
	wallet.instrumentAdded(instrumentId);
    }
    public void instrumentRemoved(RowID instrumentId)
    {
	wallet.instrumentRemoved(instrumentId);
    }
    public void instrumentChanged(RowID instrumentId)
    {
	wallet.instrumentChanged(instrumentId);
    }
    public void instrumentTypeAdded(RowID instrumentCatagoryId)
    {
	wallet.instrumentTypeAdded(instrumentCatagoryId);
    }
    public void instrumentTypeRemoved(RowID instrumentCategorId)
    {
	wallet.instrumentTypeRemoved(instrumentCategorId);
    }
    public void instrumentTypeChanged(RowID instrumentCategorId)
    {
	wallet.instrumentTypeChanged(instrumentCategorId);
    }

}
