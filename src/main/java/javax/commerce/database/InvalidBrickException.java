/*
 * Database exception for an invalid brick, carrying an optional message.
 */
package javax.commerce.database;

public class InvalidBrickException extends DbException {
  public InvalidBrickException (String s) {
    super(s);
  }

  public InvalidBrickException () {
    super();
  }
}
