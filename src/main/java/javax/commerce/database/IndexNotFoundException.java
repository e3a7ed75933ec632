/*
 * Database exception for an index that cannot be found, optionally with a message.
 */
package javax.commerce.database;

public class IndexNotFoundException extends NotFoundException {
  public IndexNotFoundException(String s) {
    super(s);
  }

  public IndexNotFoundException() {
    super();
  }
}
