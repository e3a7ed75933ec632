package javax.commerce.database;

/**
 * Adds nothing beyond the message handling inherited from DbException.
 */
public class TableExistsException extends javax.commerce.database.DbException {

  /** Constucts a new <code>TableExistsException</code> object.
   * @param message - a description of the exception
   */
  public TableExistsException(String message) {
    super(message);
  }
  /** Constucts a new <code>TableExistsException</code> object.
   */
  public TableExistsException() {
    super();
  }
}
