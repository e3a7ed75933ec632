package javax.commerce.database;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that describes a unique or non-unique index on the fields of a table.
 * The default index is keyed on the row id of each record.
 *
 * @see Table
 * @see Index
 * @see IndexImpl
 */

public final class IndexDescriptor implements Serializable {
  /**
   * JECF specific system property naming the class that implements the
   * indexing strategy. When it is not set, javax.commerce.database.IndexImpl,
   * an index based on a sorted vector, is used.
   */
  public static final String PROPERTY_INDEX_STRATEGY = "jecf.indexing.strategy";
  
  /**
   * Index key returned when no field values are supplied.
   */

  public final static byte NULLKEY[] = new byte[2];

  /**
   * Serialization field.
   */

  static final long serialVersionUID = -5918511399290554247L;

  /**
   * List of index fields in the index, in the order in which they were
   * given.
   */

  private short indexfields[];
  /**
   * Indicates whether or not the index is unique or not.
   */

  private boolean unique = false;
  /**
   * Real identity of the index.
   */

  private long indexRecordId;
  /**
   * Java classname of class which defines the indexing strategy
   * used by the index.
   */

  private String indexClassname;
  /**
   * Cached <code>Index</code> interface class.
   */

  static Class indexClass;

  /**
   * Cached default indexing strategy class.
   */

  static Class indexImplClass;

  /**
   * Create an <code>IndexDescriptor</code> for default index
   */

  IndexDescriptor(TableDescriptor td) throws InvalidFieldException {
    // The default index has the single pseudo-field -1, meaning the row id, and is always unique.
    // isDefaultIndex and makeKey test for exactly this one-element shape.
    init(td, new short[] { -1 }, true);
  }

  /**
   * Create an <code>IndexDescriptor</code>
   */

  public IndexDescriptor(TableDescriptor td, short indexfields[], boolean unique)
      throws InvalidFieldException {
    init(td, indexfields, unique);
  }

  /**
   * Create an <code>IndexDescriptor</code>
   */

  public IndexDescriptor(TableDescriptor td, String indexfields[],
      boolean unique) throws InvalidFieldException {
    // Names are turned into field positions first, so an unknown name fails before init runs.
    init(td, toFieldIds(td, indexfields), unique);
  }

  /**
   * Create an <code>IndexDescriptor</code> from a comma-delimited string of
   * field names.
   *
   * @throws InvalidFieldException if a field does not exist in the table
   */

  public IndexDescriptor(TableDescriptor td, String indexfields, boolean unique)
      throws InvalidFieldException {
    init(td, toFieldIds(td, indexfields), unique);
  }

  /**
   * Converts a comma-delimited string of field names into field positions.
   *
   * @throws InvalidFieldException if a field does not exist in the table
   */

  public static short[] toFieldIds(TableDescriptor td, String indexfields)
      throws InvalidFieldException {
    if (indexfields == null)
      throw new InvalidFieldException();

    String separate[];
    Vector fields = new Vector();
    int n = 0, m = 0;
    while ((n = indexfields.indexOf(',', m)) > 0) {
      fields.addElement(indexfields.substring(m, n).trim());
      m = n + 1;
    }

    // The text after the last comma, or the whole string when there is no comma, is the final
    // name. For example, "a, b" yields "a" and "b".
    fields.addElement(indexfields.substring(m).trim());

    separate = new String[fields.size()];
    fields.copyInto(separate);
    return toFieldIds(td, separate);
  }

  public static short[] toFieldIds(TableDescriptor td, String fieldnames[])
      throws InvalidFieldException {
    int fieldcount = td.getSize();
    // Too many names is rejected before any lookup. A name listed twice is caught later, in init.
    if (fieldnames.length > fieldcount)
      throw new InvalidFieldException(
          "Trying to index more fields than are in the table");

    short returns[] = new short[fieldnames.length];
    for (int i = 0; i < fieldnames.length; i++) {
      short pos = td.getFieldPos(fieldnames[i]);
      // getFieldPos signals an unknown name with a negative position.
      if (pos < 0) {
        throw new InvalidFieldException("Field " + fieldnames[i]
            + " does not exist in table");
      }
      returns[i] = pos;
    }
    return returns;
  }

  /**
   * Returns true if it is a unique index. Non-unique indices are allowed to
   * have duplicated index field values.
   */

  public boolean isUniqueIndex() {
    return unique;
  }

  /**
   * Returns true for the default ordered index which is generated internally.
   */

  public boolean isDefaultIndex() {
    // Only the exact array {-1} counts as the default index. A composite index that contains -1
    // among other fields is not the default.
    if (indexfields.length == 1 && indexfields[0] == -1)
      return true;
    return false;
  }

  /**
   * Remember the record where this index and the indexing strategy are
   * maintained.
   */

  void setIndexId(long indexRecordId) {
    this.indexRecordId = indexRecordId;
  }

  /**
   * Get the actual index where this Index is being stored. The
   * IndexDescriptor is the interface to the Index, so Tables
   * just pass around IndexDescriptors for index management.
   */

  Index getIndex(RecordManager mgr) throws IOException {
    // Inside a Transaction the index record is read through the transaction. Otherwise it comes
    // from the manager's cache, keyed by a Long record id.
    if (mgr instanceof Transaction) {
      return (Index) mgr.readRecord(indexRecordId);
    } else {
      return (Index) mgr.cachedRead(new Long(indexRecordId));
    }
  }

  /**
   * Returns the names of the index fields as a comma-delimited string.
   */

  public String getName(TableDescriptor td) {
    String indexname = "";
    for (int i = 0; i < indexfields.length; i++)
      indexname += td.getFieldName(indexfields[i])
          + ((i == indexfields.length - 1) ? "" : ",");
    return indexname;
  }

  /**
   * Return the field number at a requested position.
   */

  public short getField(int position) throws InvalidFieldException {
    // Position indexes the list of key parts and is not a field number.
    if (position < 0 || position >= indexfields.length)
      throw new InvalidFieldException();
    return indexfields[position];
  }

  private String findIndexingClassname() {
    // The system property overrides the strategy. IndexImpl is looked up only when the property is
    // unset, and its Class is cached in a static field.
    String classname = System.getProperty(PROPERTY_INDEX_STRATEGY);
    if (classname == null) {
      if (indexImplClass == null) {
        indexImplClass = IndexDescriptor.loadClass("javax.commerce.database.IndexImpl");
      }
      classname = indexImplClass.getName();
    }
    return classname;
  }

  /**
   * Check the index fields and make sure the indexing class can be found and
   * implements Index. The classname comes from the system property
   * PROPERTY_INDEX_STRATEGY, defaulting to javax.commerce.database.IndexImpl.
   */

  private void init(TableDescriptor td, short indexfields[], boolean unique)
      throws InvalidFieldException {
    this.unique = unique;

    int fieldcount = td.getSize();
    if (indexfields.length > fieldcount)
      throw new InvalidFieldException(
          "Trying to index more fields than are in the table");

    // ... make sure there are no duplicates in the list of fields to be
    // indexed
    Hashtable t = new Hashtable();
    for (int i = 0; i < indexfields.length; i++) {
      // -1 is accepted as the row-id pseudo-field. Anything below -1, or at or above the table's
      // field count, is out of range.
      if (indexfields[i] < -1 || indexfields[i] >= fieldcount) {
        throw new InvalidFieldException("Field #" + indexfields[i]
            + " is out of range");
      }
      // The table of field numbers already seen rejects a field listed twice, e.g. {2, 0, 2}.
      if (t.get(new Short(indexfields[i])) != null) {
        throw new InvalidFieldException("Trying to add field \""
            + td.getFieldName(indexfields[i])
            + "\" more than once in one index");
      }
      t.put(new Short(indexfields[i]), new Integer(i));
    }

    // ... copy the indexfields array
    this.indexfields = new short[indexfields.length];
    // The array is copied, so later changes to the caller's array cannot change this index's key
    // layout.
    System.arraycopy(indexfields, 0, this.indexfields, 0, indexfields.length);

    // ... make sure classname is accessible and may be instantiated
    indexClassname = findIndexingClassname();
    // The strategy class is checked here, so a bad property fails at construction with
    // InvalidFieldException rather than later in makeNakedIndex.
    try {
      Class indexingClass = Class.forName(indexClassname);
      if (indexClass == null) {
        indexClass = IndexDescriptor.loadClass("javax.commerce.database.Index");
      }
      if (!indexClass.isAssignableFrom(indexingClass)) {
        throw new InvalidFieldException(indexClassname
            + " is not a valid indexing strategy");
      }
    } catch (ClassNotFoundException cnf) {
      throw new InvalidFieldException(indexClassname + " cannot be located");
    }

  }

  /**
   * For bootstrapping, the Index of this object must be created. After the
   * Index exists, it is installed into the system by setIndexId() which
   * remembers the Record where the logical Index is being stored.
   */

  Index makeNakedIndex() throws DbException {
    try {
      Index createdIndex = (Index) Class.forName(indexClassname).newInstance();
      // The new index takes this descriptor's uniqueness before it is returned.
      createdIndex.setUniqueness(this.unique);
      return createdIndex;
    } catch (ClassNotFoundException cnf) {
      cnf.printStackTrace();
      throw new DbException("Cannot find indexing strategy " + indexClassname);
    } catch (InstantiationException cnf) {
      cnf.printStackTrace();
      throw new DbException("Cannot create indexing strategy " + indexClassname);
    } catch (IllegalAccessException cnf) {
      cnf.printStackTrace();
      throw new DbException("Cannot create indexing strategy " + indexClassname);
    } catch (DbException de) {
      // DbException is passed through unchanged and keeps its own type and message.
      throw de;
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw new DbException(ioe.toString());
    }
  }

  /**
   * Does index need to be updated? Return true if any of the key fields have
   * been changed. Returns false as soon as a row id key part is reached.
   */

  boolean requiresUpdate(Object[] oldframe, Object[] newframe) {
    // Identical references, including both null, count as unchanged. One null and one non-null
    // counts as changed; otherwise equals decides. Reaching -1 stops the scan with false, so parts
    // after a row-id part are never compared.
    boolean nochange = true;
    for (int i = 0; i < indexfields.length; i++) {
      short fieldid = indexfields[i];
      if (fieldid == -1) {
        return false;
      } else if (oldframe[fieldid] != newframe[fieldid]) {
        if (oldframe[fieldid] != null && newframe[fieldid] != null) {
          if (!oldframe[fieldid].equals(newframe[fieldid])) {
            return true;
          } else {
            continue;
          }
        }
        return true;
      } else {
        continue;
      }
    }
    return false;
  }

  /**
   * Create the representative key value for a composite index.
   */

  byte[] makeKey(TableDescriptor td, RowID rowid, Object[] frame)
      throws IOException {
    // The default index ignores the frame and keys on the row id. A null rowid, as passed in the
    // uniqueness checks, yields RowID.NULL_KEY.
    if (indexfields.length == 1 && indexfields[0] == -1) {
      // ... the default index's key field is the rowid
      if (rowid == null)
        return RowID.NULL_KEY;
      return rowid.makeKey();
    }

    // A null frame gives the shared two-byte NULLKEY.
    if (frame == null) {
      return NULLKEY;
    }

    ByteArrayOutputStream byteOstream = new ByteArrayOutputStream();
    DataOutputStream dataOstream = new DataOutputStream(byteOstream);
    // Parts are written in indexfields order, so the order of fields in the descriptor fixes the
    // key's sort order. A -1 part needs a non-null rowid here.
    for (int i = 0; i < indexfields.length; i++) {
      short index = indexfields[i];
      if (index == -1) {
        // ... this index is built on the record, not on a particular field
        dataOstream.write(rowid.makeKey());
      } else {
        // ... need to convert the key field to a byte array
        td.writeKey(td.getFieldType(index), frame[index], dataOstream);
      }
    }

    // Flushing before toByteArray ensures every written part is in the returned array.
    dataOstream.flush();
    byte ret[] = byteOstream.toByteArray();
    dataOstream.close();
    byteOstream.close();
    return ret;
  }

  /**
   * Unlike makeKey, the frame here holds only the key values in index order: frame[i] goes with
   * indexfields[i] and is not the full record.
   */
  byte[] makeKeyFromKeyFields(TableDescriptor td, RowID rowid, Object[] frame)
      throws IOException {
    if (indexfields.length == 1 && indexfields[0] == -1) {
      // ... the default index's key field is the rowid
      if (rowid == null)
        return RowID.NULL_KEY;
      return rowid.makeKey();
    }

    if (frame == null) {
      return NULLKEY;
    }

    ByteArrayOutputStream byteOstream = new ByteArrayOutputStream();
    DataOutputStream dataOstream = new DataOutputStream(byteOstream);
    for (int i = 0; i < indexfields.length; i++) {
      short index = indexfields[i];
      if (index == -1) {
        // ... this index is built on the record, not on a particular field
        dataOstream.write(rowid.makeKey());
      } else {
        // ... need to convert the key field to a byte array
        td.writeKey(td.getFieldType(index), frame[i], dataOstream);
      }
    }

    dataOstream.flush();
    byte ret[] = byteOstream.toByteArray();
    dataOstream.close();
    byteOstream.close();
    return ret;
  }

  public String toString(TableDescriptor td) {
    String indexMembers = "Indexing Strategy=\"" + indexClassname
        + "\" Indexed on ";
    // ... interpret the indexfields vector and show a friendlier result
    for (int i = 0; i < indexfields.length; i++) {
      indexMembers += td.getFieldName(indexfields[i])
          + ((i == indexfields.length - 1) ? "" : ",");
    }
    if (unique)
      indexMembers += " (UNIQUE)";
    return indexMembers;
  }

  /**
   * Without a table descriptor only field numbers can be shown, so the row-id part appears as
   * "field -1".
   */
  public String toString() {
    String indexMembers = "";
    // ... interpret the indexfields vector and show a friendlier result
    for (int i = 0; i < indexfields.length; i++) {
      indexMembers += ("field " + indexfields[i])
          + ((i == indexfields.length - 1) ? "" : ",");
    }
    if (unique)
      indexMembers += " (UNIQUE)";
    return indexMembers;
  }
  
  /**
   * Load a class.
   *
   * @param className the name of the class to load.
   */
  static Class loadClass(String className) {
      // A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no
      // catch.
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException cnf) {
          throw new NoClassDefFoundError(cnf.getMessage());
      }
  }


}
