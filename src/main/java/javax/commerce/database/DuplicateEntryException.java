package javax.commerce.database;

/**
 * Thrown when a key is added twice to a unique index.
 */
public class DuplicateEntryException extends DbException {
  /**
   * Thrown by Index.add; callers also get it as an IOException.
   */
  public DuplicateEntryException (String s) {
    super(s);
  }

  public DuplicateEntryException () {
    super();
  }
}
