/*
 * Database exception for a locked condition, carrying an optional message.
 */
package javax.commerce.database;

public class LockedException extends DbException {
  public LockedException (String s) {
    super(s);
  }

  public LockedException () {
    super();
  }
}
