package javax.commerce.database;

import java.util.Enumeration;

/**
 * Enumeration of index results that can also report its size.
 */

public interface IndexEnumeration extends Enumeration {

  /**
   * Returns the number of elements in the result set.
   */

  public int getCount();

}
