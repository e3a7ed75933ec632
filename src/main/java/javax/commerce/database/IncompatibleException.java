package javax.commerce.database;

/**
 * Thrown for a database file of the wrong kind or version, and for a row
 * handed to a table it does not belong to.
 */
public class IncompatibleException extends DbException {
  /**
   * Also a DbException, so callers that catch IOException see it.
   */
  public IncompatibleException (String s) {
    super(s);
  }

  public IncompatibleException () {
    super();
  }
}
