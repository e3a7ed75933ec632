/*
 * Thrown by IndexDescriptor for unknown, out-of-range or repeated fields, or an unusable indexing
 * class.
 */
package javax.commerce.database;

public class InvalidFieldException extends DbException {
  public InvalidFieldException (String s) {
    super(s);
  }

  public InvalidFieldException () {
    super();
  }
}
