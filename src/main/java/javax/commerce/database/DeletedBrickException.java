package javax.commerce.database;

/**
 * Thrown by the record manager when a record id names a free (deleted or
 * never written) brick.
 */
public class DeletedBrickException extends DbException {
  /**
   * DBConnectImpl takes this to mean that record 0 was never created.
   */
  public DeletedBrickException (String s) {
    super(s);
  }

  public DeletedBrickException () {
    super();
  }
}
