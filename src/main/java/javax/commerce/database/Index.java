package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An index is a record mapping byte keys to record ids. The enumerations
 * all return Long record ids.
 *
 * @see IndexDescriptor
 * @see IndexImpl
 */
public interface Index extends Record {

  public void setUniqueness(boolean unique) throws IOException;

  public boolean isUniqueIndex();

  /**
   * Returns the record id stored under exactly this key.
   * @throws NoSuchElementException if the key is not in the index
   */
  public long get(byte key[]) throws IOException, NoSuchElementException;

  /**
   * Record ids of all entries equal to the key.
   */
  public Enumeration iterate(byte key[]) throws IOException;

  /**
   * Record ids from the first entry equal to the key to the end.
   */
  public Enumeration iterateFrom(byte key[]) throws IOException;

  /**
   * Record ids from the start up to the entries equal to the key.
   */
  public Enumeration iterateTo(byte key[]) throws IOException;

  /**
   * Record ids of the entries in the ranges.
   */
  public Enumeration iterate(RangeList ranges, boolean descending)
      throws IOException;

  /**
   * On a unique index, adding a key that is already present throws DuplicateEntryException.
   */
  public void add(byte key[], long id)
      throws IOException, DuplicateEntryException;

  /**
   * Takes both key and id, so one entry among equal keys can be removed. NoSuchElementException if
   * that pair is absent.
   */
  public void remove(byte key[], long id)
      throws IOException, NoSuchElementException;
}
