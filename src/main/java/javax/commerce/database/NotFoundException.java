/*
 * Base class for IndexNotFoundException and NoSuchItemException, with an optional message.
 */
package javax.commerce.database;

public class NotFoundException extends DbException {
  public NotFoundException (String s) {
    super(s);
  }

  public NotFoundException () {
    super();
  }
}
