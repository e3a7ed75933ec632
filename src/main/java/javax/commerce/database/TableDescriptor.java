package javax.commerce.database;

import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * Describes the columns of a table. Position 0 always holds the TableID column of LONG_TYPE, so
 * user fields occupy positions 1..n.
 */
public final class TableDescriptor implements Serializable {
  static final long serialVersionUID = 583372560235119857L;

  /**
   * Static string constant TABLEID_FIELDNAME<br>
   */
  public final static String TABLEID_FIELDNAME = "TableID";

  /**
   * Static string constant RECORDID_FIELDNAME<br>
   */
  public final static String RECORDID_FIELDNAME = "RecordID";

  /**
   * Static string array constant TYPE_NAMES<br>
   */
  public final static String[] TYPE_NAMES = {
      "INVALID TYPE", "BOOLEAN", "BYTE", "CHAR", "SHORT", "INTEGER", "LONG", "FLOAT",
      "DOUBLE", "STRING", "BLOB", "ROWID"};

  /**
   * Static Class array constant TYPE_CLASSES<br>
   */
  public final static Class[] TYPE_CLASSES = {
      null, (TableDescriptor.booleanClass != null ? TableDescriptor.booleanClass : (booleanClass = loadClass(
      "java.lang.Boolean"))),
      (TableDescriptor.byteClass != null ? TableDescriptor.byteClass : (byteClass = loadClass("java.lang.Byte"))),
      (TableDescriptor.characterClass != null ? TableDescriptor.characterClass : (characterClass = loadClass(
      "java.lang.Character"))),
      (TableDescriptor.shortClass != null ? TableDescriptor.shortClass : (shortClass = loadClass("java.lang.Short"))),
      (TableDescriptor.integerClass != null ? TableDescriptor.integerClass : (integerClass = loadClass(
      "java.lang.Integer"))),
      (TableDescriptor.longClass != null ? TableDescriptor.longClass : (longClass = loadClass("java.lang.Long"))),
      (TableDescriptor.floatClass != null ? TableDescriptor.floatClass : (floatClass = loadClass("java.lang.Float"))),
      (TableDescriptor.doubleClass != null ? TableDescriptor.doubleClass : (doubleClass = loadClass(
      "java.lang.Double"))),
      (TableDescriptor.stringClass != null ? TableDescriptor.stringClass : (stringClass = loadClass(
      "java.lang.String"))),
      (TableDescriptor.blobClass != null ? TableDescriptor.blobClass : (blobClass = loadClass("javax.commerce.database.Blob"))),
      (TableDescriptor.rowIdClass != null ? TableDescriptor.rowIdClass : (rowIdClass =
                                          loadClass("javax.commerce.database.RowID")))
  };

  /**
   * Static byte constant INVALID_TYPE<br><p>
   */
  public final static byte INVALID_TYPE = 0;

  /**
   * Static byte constant BOOLEAN_TYPE<br><p>
   */
  public final static byte BOOLEAN_TYPE = 1;

  /**
   * Static byte constant BYTE_TYPE<br><p>
   */
  public final static byte BYTE_TYPE = 2;

  /**
   * Static byte constant CHAR_TYPE<br><p>
   */
  public final static byte CHAR_TYPE = 3;

  /**
   * Static byte constant SHORT_TYPE<br><p>
   */
  public final static byte SHORT_TYPE = 4;

  /**
   * Static byte constant INTEGER_TYPE<br><p>
   */
  public final static byte INTEGER_TYPE = 5;

  /**
   * Static byte constant LONG_TYPE<br><p>
   */
  public final static byte LONG_TYPE = 6;

  /**
   * Static byte constant FLOAT_TYPE<br><p>
   */
  public final static byte FLOAT_TYPE = 7;

  /**
   * Static byte constant DOUBLE_TYPE<br><p>
   */
  public final static byte DOUBLE_TYPE = 8;

  /**
   * Static byte constant STRING_TYPE<br><p>
   */
  public final static byte STRING_TYPE = 9;

  /**
   * Static byte constant BLOB_TYPE<br><p>
   */
  public final static byte BLOB_TYPE = 10;

  /**
   * Static byte constant ROW_ID_TYPE<br><p>
   */
  public final static byte ROW_ID_TYPE = 11;

  /**
   * Static byte constant NULL_TYPE<br><p>
   */
  public final static byte NULL_TYPE = -1;

  byte[] fieldTypes;
  String[] fieldNames;

  /**
   * These caches have no initializer, so the values assigned while TYPE_CLASSES is built are not
   * reset by a later default assignment during class initialization.
   */
  static Class booleanClass;
  static Class byteClass;
  static Class characterClass;
  static Class shortClass;
  static Class integerClass;
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;
  static Class stringClass;
  static Class blobClass;
  static Class rowIdClass;

  /**
   * Rejects unequal lengths, null or empty names, and type codes outside 1..11. Field numbers in
   * the messages are counted from 0 in the caller's arrays.
   */
  public TableDescriptor(String[] fieldNames, byte[] fieldTypes) throws InvalidFieldException {
    if (fieldNames.length != fieldTypes.length) {
      throw new InvalidFieldException(
          "Table descriptor construction requires the same number of fieldnames and fieldtypes");
    }

    for (int i = 0; i < fieldNames.length; i++) {
      if (fieldNames[i] == null || fieldNames[i].length() == 0) {
        throw new InvalidFieldException("Field " + i + " has a NULL name");
      }
      if (!validType(fieldTypes[i])) {
        throw new InvalidFieldException(
            "FieldType " + i + " of " + fieldTypes[i] +
            "is invalid");
      }
    }

    // One extra slot for the TableID column. For example, names {"a","b"} with types {9,5} are
    // stored as {"TableID","a","b"} with types {6,9,5}. Empty arrays give a table with only
    // TableID.
    this.fieldTypes = new byte[fieldTypes.length + 1];
    this.fieldNames = new String[fieldNames.length + 1];

    System.arraycopy(fieldNames, 0, this.fieldNames, 1, fieldNames.length);
    System.arraycopy(fieldTypes, 0, this.fieldTypes, 1, fieldTypes.length);

    this.fieldTypes[0] = javax.commerce.database.TableDescriptor.LONG_TYPE;
    this.fieldNames[0] = javax.commerce.database.TableDescriptor.TABLEID_FIELDNAME;
  }

  /**
   * Method getFieldNames<br><p>
   * @return String[]<p>
   */
  public String[] getFieldNames() {
    // Returns a copy, so callers cannot change the stored names.
    String[] rv = new String[fieldNames.length];

    System.arraycopy(fieldNames, 0, rv, 0, fieldNames.length);

    return rv;
  }

  /**
   * Method getFieldName<br><p>
   * This will return RECORDID_FIELDNAME if you send in -1<br><p>
   * This is the user name of the rowid header field<br><p>
   * This will not be used again, it is just a cribbed way of keeping the header information in the row<br><p>
   * @param fieldNumber Parameter [int fieldNumber]<p>
   * @return String<p>
   */
  public String getFieldName(int fieldNumber) {
    // -1 selects the RecordID header. Every other number indexes the stored arrays, where 0 is
    // TableID.
    if (fieldNumber == -1) {
      return javax.commerce.database.TableDescriptor.RECORDID_FIELDNAME;
    }
    else {
      return fieldNames[fieldNumber];
    }
  }

  /**
   * Method getFieldTypeName<br><p>
   * This will return data about the rowid if you send in -1<br><p>
   * This is the user name of the rowid header field<br><p>
   * This will not be used again, it is just a cribbed way of keeping the header information in the row<br><p>
   * @param fieldNumber Parameter [int fieldNumber]<p>
   * @return String<p>
   */
  public String getFieldTypeName(int fieldNumber) {
    if (fieldNumber == -1) {
      return javax.commerce.database.TableDescriptor.TYPE_NAMES[javax.commerce.database.TableDescriptor.LONG_TYPE];
    }
    else {
      return typeName(fieldTypes[fieldNumber]);
    }
  }

  /**
   * Method getFieldType<br><p>
   * This will return this table's rowid type if you send in -1
   * @return byte<p>
   */
  public byte getFieldType(int fieldNumber) {
    if (fieldNumber == -1) {
      return javax.commerce.database.TableDescriptor.LONG_TYPE;
    }
    else {
      return fieldTypes[fieldNumber];
    }
  }

  /**
   * Method getFieldPos<br><p>
   * @param fieldName Parameter [String fieldName]<p>
   * @return short<p>
   */
  public short getFieldPos(String fieldName) {
    // Returns the position in the stored arrays, so user fields start at 1 and "TableID" gives 0.
    // Returns -1 when no name matches, including for a null name.
    for (short i = 0; i < fieldNames.length; i++) {
      if (fieldNames[i].equals(fieldName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Method getSize<br><p>
   * @return int<p>
   */
  public int getSize() {
    // The count includes the TableID column.
    return fieldNames.length;
  }

  /**
   * Method toString<br><p>
   * @return String<p>
   */
  public String toString() {
    String rv = "";

    for (int i = 0; i < fieldNames.length; i++) {
      rv += fieldNames[i] + "(" + typeName(fieldTypes[i]) + ") ";
    }
    return rv;
  }

  /**
   * Method validType<br><p>
   * @param type Parameter [byte type]<p>
   * @return boolean<p>
   */
  public final static boolean validType(byte type) {
    // Excludes INVALID_TYPE and NULL_TYPE (-1).
    if (type < BOOLEAN_TYPE || type > ROW_ID_TYPE) {
      return false;
    }
    return true;
  }

  /**
   * Method typeName<br><p>
   * @param type Parameter [byte type]<p>
   * @return String<p>
   */
  public final static String typeName(byte type) {
    if (!validType(type)) {
      return TYPE_NAMES[INVALID_TYPE];
    }
    return TYPE_NAMES[type];
  }

  /**
   * Method verifyField, this verifies that the object could be cast to the correct db supported type
   * @param fieldNumber Parameter [int fieldNumber]<p>
   * @param object Parameter [Object object]<p>
   * @return boolean<p>
   */
  public final boolean verifyField(int fieldNumber, Object object) {
    // null is accepted for every field. Field -1 is the RecordID header and must be a Long.
    if (object == null) {
      return true;
    }
    if (fieldNumber == -1) {
      if (object instanceof Long) {
        return true;
      }
      else {
        return false;
      }
    }
    else if (javax.commerce.database.TableDescriptor.TYPE_CLASSES[fieldTypes[fieldNumber]].
             isAssignableFrom(object.getClass())) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Method verifyType<br><p>
   * @param type Parameter [int type]<p>
   * @param obj Parameter [Object obj]<p>
   * @return boolean<p>
   */
  public final static boolean verifyType(int type, Object obj) {
    if (obj == null) {
      return true;
    }
    if (javax.commerce.database.TableDescriptor.TYPE_CLASSES[type].isAssignableFrom(obj.
        getClass())) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Method generateKey, this writes out the data of a field to the indexes DataOutput object
   * @param indexDescriptor Parameter [IndexDescriptor indexDescriptor]<p>
   * @param fields Parameter [Object[] fields]<p>
   * @param dos Parameter [DataOutput dos]<p>
   * @throws InvalidFieldException<p>
   * @throws IOException<p>
   */
  void generateKey(IndexDescriptor indexDescriptor, Object[] fields, DataOutput dos) throws
      InvalidFieldException, IOException {
    // fields are given in index order. Position i is written with the type of the table column
    // that the index maps position i to.
    for (int i = 0; i < fields.length; i++) {
      writeKey(fieldTypes[indexDescriptor.getField(i)], fields[i], dos);
    }
  }

  /**
   * Method writeKey, this is a helper method for generateKey that writes out the
   * data of an object to a DataOutputObject so that it can be sorted
   * as a byte array
   *
   * @param type Parameter [int type]<p>
   * @param obj Parameter [Object obj]<p>
   * @param dos Parameter [DataOutput dos]<p>
   * @throws InvalidFieldException<p>
   * @throws IOException<p>
   */
  void writeKey(int type, Object obj, DataOutput dos) throws InvalidFieldException, IOException {
    // A null object passes this check and is then written as a zero-length entry. A non-null value
    // whose class does not match the type throws.
    if (!verifyType(type, obj)) {
      throw new InvalidFieldException("Unhandled type " + obj.getClass().getName());
    }

    // Every entry starts with a 2-byte length, so keys built from several fields can be
    // concatenated and still be read back field by field.
    if (obj == null) {
      dos.writeShort(0);
      return;
    }
    switch (type) {
      case BOOLEAN_TYPE:
        dos.writeShort(1);
        if (((Boolean) obj).booleanValue()) {
          dos.writeByte(1);
        }
        else {
          dos.writeByte(0);
        }
        break;
      case BYTE_TYPE:
        dos.writeShort(1);
        dos.writeByte(((Byte) obj).byteValue());
        break;
      case CHAR_TYPE:
        // char is unsigned, so it already sorts correctly and needs no sign flip.
        dos.writeShort(2);
        dos.writeChar(((Character) obj).charValue());
        break;
      case SHORT_TYPE:
        dos.writeShort(2);
        // Flipping the sign bit makes two's complement values sort correctly as unsigned bytes: -1
        // (0xFFFF) becomes 0x7FFF and 0 becomes 0x8000, so -1 sorts before 0. The same applies to
        // the int and long cases below.
        dos.writeShort(((Short) obj).shortValue() ^ 0x8000);
        break;
      case INTEGER_TYPE:
        dos.writeShort(4);
        dos.writeInt(((Integer) obj).intValue() ^ 0x80000000);
        break;
      case LONG_TYPE:
        dos.writeShort(8);
        dos.writeLong(((Long) obj).longValue() ^ 0x8000000000000000L);
        break;
      case FLOAT_TYPE:
        dos.writeShort(4);
        dos.writeInt(((int) ((Float) obj).floatValue()) ^ 0x80000000);
        break;
      case DOUBLE_TYPE:
        dos.writeShort(8);
        dos.writeLong(((long) ((Double) obj).doubleValue()) ^ 0x8000000000000000L);
        break;
      case STRING_TYPE:
        byte[] data = ((String) obj).getBytes();
        dos.writeShort(data.length);
        dos.write(data);
        break;
      case BLOB_TYPE:
        dos.writeShort(((Blob) obj).size());
        ((Blob) obj).toStreamRaw(dos);
        break;
      case ROW_ID_TYPE:
        dos.writeShort(8);
        dos.writeLong(((RowID) obj).getRecordId());
        break;
    }
  }

  /**
   * Method loadClass
   * @param className Parameter [String className]<p>
   * @return Class<p>
   */
  static Class loadClass(String className) {
    try {
      // Turns the checked ClassNotFoundException into an error so this method can be called from
      // the static initializer of TYPE_CLASSES.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
