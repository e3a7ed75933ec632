/*
 * Unchecked exception with an optional detail message, so callers need not declare it.
 */
package javax.commerce.connection;

class WalletConnectionException extends RuntimeException {
  WalletConnectionException() {
    super();}
  WalletConnectionException(String s) {
    super(s);}
}
