package javax.commerce.database;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Like a <code>NoSuchElementException</code>, but can carry the exception
 * that caused the item not to be found; e.g. a <code>SecurityException</code>,
 * <code>ClassNotFoundException</code>, etc.
 */

public class NoSuchItemException extends NotFoundException {
  Exception e;

  public NoSuchItemException() {
    super();
  }

  public NoSuchItemException(String desc) {
    super(desc);
  }

  /**
   * The cause is kept in e and shown by toString and printStackTrace. The message stays unset.
   */
  public NoSuchItemException(Exception e) {
    super();
    this.e = e;
  }

  public String toString() {
    if (e == null)
      return super.toString();

    return super.toString() + " : " + e.toString();
  }

  public void printStackTrace() {
    // The cause's stack trace prints first, then this exception's own.
    if (e != null) {
      e.printStackTrace();
    }
    super.printStackTrace();
  }

  public void printStackTrace(PrintStream s) {
    if (e != null) {
      e.printStackTrace(s);
    }
    super.printStackTrace(s);
  }

  public void printStackTrace(PrintWriter s) {
    if (e != null) {
      e.printStackTrace(s);
    }
    super.printStackTrace(s);
  }
}
