package javax.commerce.database;

import java.io.IOException;

/**
 * Base of the database exceptions. It is an IOException, so every record,
 * table and row operation declared to throw IOException may throw it.
 */
public class DbException extends IOException {
  /**
   * Subclasses give the meaning; the message is passed unchanged to IOException.
   */
  public DbException (String s) {
    super(s);
  }

  public DbException () {
    super();
  }
}
