/*
 * Database exception for an invalid id, carrying an optional message.
 */
package javax.commerce.database;

public class InvalidIDException extends DbException {
  public InvalidIDException (String s) {
    super(s);
  }

  public InvalidIDException () {
    super();
  }
}
