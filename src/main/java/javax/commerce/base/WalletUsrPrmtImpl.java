/*
 * Narrower counterpart of the admin permit. It wraps a Wallet and forwards only queries:
 * preference stores, identity, mail, language, currency, context, instrument lookup and listener
 * registration. It has no setters and no change notifications. Like the admin permit, only this
 * package can construct it.
 */
package javax.commerce.base;

import java.io.IOException;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.database.RowID;
import javax.commerce.gates.WalletUserPermit;

public final class WalletUsrPrmtImpl implements WalletUserPermit {

    /**
     * Every method forwards to this wallet. A null wallet fails on first use.
     */
    private Wallet wallet;

    /**
     * Instantiate a WalletUserPermit.
     */
    WalletUsrPrmtImpl(Wallet wallet) {
        this.wallet = wallet;
    }

    public DataStore getPreferenceDataStore(String serial)
	throws IOException {
	return wallet.getPreferenceDataStore(serial);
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

}
