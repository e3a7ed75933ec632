package javax.commerce.database;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An index which is based on a SortedVector.
 * 
 * @see SortedVector
 */

public class IndexImpl extends RecordImpl implements Index, Externalizable {

  /**
   * Uniqueness of the index.
   */

  private boolean unique = false;
  /**
   * Ordered vector of entries. Each entry is an object array with two elements:
   * The index key field is element 0, and the value (always a Long) is element
   * 1.
   */

  private SortedVector vector;
  /**
   * Cached reference to an array, reused to avoid allocating a new one on
   * each call.
   */

  private transient Object pair[] = new Object[2];

  /**
   * Create an Empty index.
   */

  public IndexImpl() {
    // A new index starts non-unique. setUniqueness switches the vector's mode.
    this.vector = new SortedVector(false);
  }

  /**
   * The index holds no extra resources, so there is nothing to release.
   */

  public synchronized void delete() throws IOException {
  }

  /**
   * Set the uniqueness of the index.
   */

  public synchronized void setUniqueness(boolean unique) throws IOException {
    // Nothing is written when the uniqueness is unchanged. The write happens only once a manager
    // is attached, so an index from makeNakedIndex can be configured before it is stored.
    if (unique == this.unique)
      return;
    this.vector.setUnique(unique);
    this.unique = unique;
    if (mgr != null)
      write();
  }

  /**
   * Returns the uniqueness of the index.
   */

  public boolean isUniqueIndex() {
    return unique;
  }

  /**
   * Get exact item; throws an exception if not found.
   * 
   * @throws NoSuchElementException if the key could not be found
   */

  public synchronized long get(byte key[]) throws IOException,
      NoSuchElementException {
    // pair is transient, so it is null after deserialization and recreated here. Reusing it
    // depends on these methods being synchronized.
    if (pair == null)
      pair = new Object[2];
    pair[0] = key;
    Object entry[] = (Object[]) vector.get(pair);
    if (entry == null)
      throw new NoSuchElementException();
    return ((Long) entry[1]).longValue();
  }

  /**
   * Enumerate through all objects which exactly equal the search key.
   */

  public synchronized Enumeration iterate(byte key[]) throws IOException {
    Vector list = new Vector();

    // Entries with equal keys sit next to each other in the sorted vector. Scanning forward from
    // the first match until the key differs collects all of them.
    int firstkey = vector.firstIndexOf(key);
    if (firstkey < 0)
      return list.elements();
    Object o[];
    for (int i = firstkey; i < this.vector.size(); i++) {
      o = (Object[]) this.vector.elementAt(i);
      byte testkey[] = (byte[]) o[0];
      if (i == firstkey) {
        // ... the first entry is known to match
      } else if (Blob.equals(key, testkey)) {
        // ... same key as the search key
      } else {
        break;
      }

      list.addElement((Long) o[1]);
    }
    return list.elements();
  }

  /**
   * Return all record ids from the first entry matching the key to the end
   * of the index.
   */

  public synchronized Enumeration iterateFrom(byte key[]) throws IOException {
    Vector list = new Vector();
    int firstkey;
    // A two-byte key, the length of NULLKEY, is placed by insertion point rather than exact match,
    // so iteration can start even when no entry equals it.
    if (key.length == 2) {
      firstkey = vector.insertionPoint(key);
    } else {
      firstkey = vector.firstIndexOf(key);
    }

    if (firstkey < 0)
      return list.elements();

    for (int i = firstkey; i <this.vector.size(); i++) {
      Object o[] = (Object[]) this.vector.elementAt(i);
      list.addElement((Long) o[1]);
    }
    return list.elements();
  }

  /**
   * Return all Record ids up to and including the entries equal to the
   * index key.
   */

  public synchronized Enumeration iterateTo(byte key[]) throws IOException {
    Vector list = new Vector();
    boolean equals = false;
    
    // Entries are added from the start until the run of entries equal to the key ends. If no entry
    // equals the key, every entry is returned.
    for(int i = 0; i <this.vector.size(); i++) {
      Object o[] = (Object[])this.vector.elementAt(i);
      byte temp[] = (byte[]) o[0];

      if (Blob.equals(key, temp)) {
        equals = true;
      } else if (equals == true) {
        break;
      }
      
      list.addElement((Long) o[1]);
    }
    return list.elements();
  }

  /**
   * Use a range list to extract sorted record ids.
   */

  public synchronized Enumeration iterate(RangeList ranges, boolean descending)
      throws IOException {
    Vector list = new Vector();
    Enumeration it = ranges.ranges(!descending);
    while (it.hasMoreElements()) {
      Object pair[] = (Object[]) it.nextElement();
      byte lowestkey[] = (byte[]) pair[0];
      byte highestkey[] = (byte[]) pair[1];

      // A null bound leaves that side open: low becomes 0, high becomes size. high is exclusive
      // and is moved past the entries equal to the highest key.
      int low = lowestkey == null ? 0 : this.vector.insertionPoint(lowestkey);
      int high = (highestkey == null) ? this.vector.size() : this.vector
          .insertionPoint(highestkey);

      // ... include every entry equal to the highest key
      if (highestkey != null && high < this.vector.size()) {
        Object obj[] = (Object[]) this.vector.elementAt(high);
        byte objkey[] = (byte[]) obj[0];
        while ( Blob.equals(highestkey, objkey) && ++high < this.vector.size() ) {
          obj = (Object[]) this.vector.elementAt(high);
          objkey = (byte[]) obj[0];
        }
      }
      if (!descending) {
        for (int i = low; i < high; i++) {
          list.addElement(this.vector.valueAt(i));
        }
      } else {
        for (int i = high - 1; i >= low; i--) {
          list.addElement(this.vector.valueAt(i));
        }
      }
    }
    return list.elements();
  }

  /**
   * Add the completely formed byte key to the index.
   */

  public synchronized void add(byte key[], long vectorid)
      throws IOException, DuplicateEntryException {
    if (pair == null)
      pair = new Object[2];

    pair[0] = key;
    pair[1] = new Long(vectorid);

    this.vector.put(pair);
    write();
  }

  /**
   * Remove an object that is associated with the key.
   * 
   * @throws NoSuchElementException
   */

  public synchronized void remove(byte key[], long id) throws IOException,
      NoSuchElementException {
    int firstItem = vector.firstIndexOf(key);

    if (firstItem < 0)
      throw new NoSuchElementException();

    boolean moreLeft = true;
    for (; moreLeft;) {
      // Among entries that share the key, only the one whose value equals id is removed. Others
      // with the same key stay.
      if (((Long) vector.valueAt(firstItem)).longValue() == id) {
        vector.removeElementAt(firstItem);
        write();
        return;
      }
      firstItem++;
      moreLeft = Blob.equals(key, (byte[]) vector.keyAt(firstItem));
    }
    throw new NoSuchElementException();
  }

  /**
   * Returns the growth ratio of the index.
   */

  public float getGrowthRatio() {
    return 2.0f;
  }

  /**
   * Represent the index as a string (for debugging).
   */

  public synchronized String toString() {
    String rep = "";
    for (int i = 0; i < vector.size(); i++) {
      Object data[] = (Object[]) vector.elementAt(i);
      byte entry[] = (byte[]) data[0];
      rep += ("KEY=" + Blob.toHex(entry) + " RECORDID="
          + Long.toHexString(((Long) data[1]).longValue()) + "\n");
    }
    return rep;
  }

  /**
   * Serialize the index to the RecordManager.
   */

  public void writeExternal(ObjectOutput out) throws IOException {
    // The layout is the uniqueness flag, the entry count, then for each entry the key length, key
    // bytes and record id. readExternal must read in this order.
    out.writeBoolean(unique);
    final int size = vector.size();
    out.writeInt(size);

    for (int i = 0; i < size; i++) {
      Object o[] = (Object[]) vector.elementAt(i);
      byte key[] = (byte[]) o[0];
      out.writeInt(key.length);
      out.write(key);
      out.writeLong(((Long) o[1]).longValue());
    }
  }

  /**
   * Read the index back from the disk.
   */

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    unique = in.readBoolean();
    final int size = in.readInt();
    // The vector is presized and filled by position, relying on the written order already being
    // sorted. Entries are not re-sorted.
    vector = new SortedVector(unique);
    vector.setSize(size);
    for (int i = 0; i < size; i++) {
      Object o[] = new Object[2];
      byte key[] = new byte[in.readInt()];
      in.readFully(key);
      o[0] = key;
      o[1] = new Long(in.readLong());
      vector.setElementAt(o, i);
    }
  }

}
