/*
 * Marks a commerce bean as a wallet user interface with a no-argument init hook.
 */
package javax.commerce.beans;

public interface WalletUI extends CommerceBean {
	public void init();	
}
