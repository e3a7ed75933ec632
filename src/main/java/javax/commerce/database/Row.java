package javax.commerce.database;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** 
	Row is a RecordImpl which can be associated with a table. It allows
	maintainance of synchronized indexes. 

*/

public class Row extends RecordImpl implements Externalizable
{
  /**
   * Snapshot of fields taken before the first setField call; it stays null until a change is
   * attempted and is reset to null after writeExternal or readExternal.
   */
  private transient Object oldFields[];

  // The table with which this row is associated
  private transient Table table;

  // Enough storage for all of the fields
  private Object fields[];
  
  static final long serialVersionUID = -2136447629113030114L;
  
  // Empty constructor required by Externalizable interface.
  // Should not be used except to call readExternal()
  public Row() 
  {
    
  }

  // Constructor with number of fields -- The 0th data element is the tableID
  
  Row(RecordManager rman, long tableID, int numFields)
  {
    super(rman);
    fields = new Object[numFields];
    
    // Slot 0 always holds the table id as a Long, so data fields start at index 1 and numFields
    // must count this slot too.
    fields[0] = new Long(tableID);
  }
  
  //Return the tableID of this Row
  public long getTableId()
  {
    return ((Long) fields[0]).longValue();
  }

  //Access to a data field in this row
  public Object getField(int fieldIndex) throws InvalidFieldException
  {
    // A negative index is not checked here, so it fails with an array index exception rather than
    // InvalidFieldException.
    if(fields == null || fieldIndex >= fields.length)
      throw new InvalidFieldException();

    return fields[fieldIndex];
  }
  
  // Set the value of the indexed field. 
  // When a new row is added, it is the responsibility of the caller
  // to put the new data fields into their proper slots. In order to
  // your code more readable, you should put the fields into the named
  // constants representing their position, rather than a literal.
  // 
  // Note that we save a copy of the original set of data fields 
  // before the first change is attempted. 

  public void setField(int fieldIndex, Object fieldValue) 
    throws InvalidFieldException
  {
    // Index 0 is rejected so the table id in slot 0 cannot be overwritten through setField.
    if(fields == null || fieldIndex <=0 || fieldIndex >= fields.length)
      throw new InvalidFieldException();

    // The copy is taken on the first call even if the value turns out to be unchanged or fails
    // verification, so getOldFields reflects the state before any edit attempt.
    if(oldFields == null)
      {
	oldFields = new Object[fields.length];
	System.arraycopy(fields, 0, oldFields, 0, fields.length);
      }

      // A null fieldValue is compared by reference; equal values return early without
      // touching the field.
      if(fieldValue == null ? fields[fieldIndex] == null : fieldValue.equals(fields[fieldIndex])) {
        return;
      }
      // Type checking only happens when the row is bound to a table; an unbound row accepts any
      // value.
      if(table != null) {
        TableDescriptor desc = table.getTableDescriptor();
        if(!desc.verifyField(fieldIndex, fieldValue)) {
          throw new InvalidFieldException("Data \""+fieldValue+"\" is not of type "+desc.getFieldTypeName(fieldIndex)+" for field "+desc.getFieldName(fieldIndex));
        }
      }
      fields[fieldIndex] = fieldValue;
  }
  
  // Returns a copy of the current data fields.
  public Object[] getFields()
  {
    Object theFields[] = new Object[fields.length];
    System.arraycopy(fields, 0, theFields, 0, theFields.length);
    return theFields;
  }

  public RowID getRowID()
  {
    return new RowID(((Long) fields[0]).longValue(), getRecordId());
  }
  
  public Object[] getOldFields()
  {
    if(oldFields == null) 
      {
	return null;
      }
    // The returned copy is sized from fields, so it assumes oldFields has the same length.
    Object theFields[] = new Object[fields.length];
    System.arraycopy(oldFields, 0, theFields, 0, theFields.length);
    return theFields;
  }

  /*
    This sets the Table reference to help create this row.
  */
  protected void setTable(Table table)
  {
    this.table = table;
  }
  
  public long create() throws IOException, FieldVetoException
  {
    // Rows without a table fall back to plain record storage and skip index maintenance.
    if(table == null) {
      return super.create();
    }
    table.createRow(this);
    return getRecordId();
  }

  public void delete() throws IOException, TriggerVetoException
  {
    if(table == null) {
      super.delete();
      return;
    }
    table.deleteRow(this);
  }

  public void write() throws IOException, FieldVetoException
  {
    if(table == null) {
      super.write();
      return;
    }
    table.updateRow(this);
  }

  public String toString() 
  {
    String strValue = getRowID().toString() + " : ";
    
    for(int i=1; i < fields.length; i++)
      strValue += "\""+fields[i]+"\", ";
    return strValue;
  }

  // Serialization of polymorphic data fields
  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    // Field type codes come from the table descriptor, so an unbound row cannot be serialized.
    if(table == null) {
      throw new DbException("Cannot locate table definition");
    }
    TableDescriptor desc = table.getTableDescriptor();
    out.writeInt(fields.length);
    for(int i = 0; i<fields.length;i++) {
      writeField(desc.getFieldType(i), fields[i], out);
    }
    // A successful write makes the current values the new baseline for change tracking.
    oldFields = null;
  }

  public void readExternal(ObjectInput in) 
    throws IOException, ClassNotFoundException
  {
    // No table is needed to read back, because each field carries its own type byte.
    fields = new Object[in.readInt()];
    for(int i = 0; i < fields.length; i++) {
      fields[i] = readField(in);
    }
    oldFields = null;
  }

  // Note that this method must be used in conjunction with the getFieldType()
  // of the TableDescriptor for the data being serialized. 
  void writeField(byte type, Object field, ObjectOutput out)
    throws InvalidFieldException, IOException
  {
    if(field == null) {
      out.writeByte(-1); // null marker
      return;
    }

    else {
      // The type byte is written before the value so readField can decode without a descriptor; a
      // code outside 1..11 writes only this byte.
      out.writeByte(type);
      switch(type) {
      case 1: // boolean
	if(((Boolean)field).booleanValue() == true) {
	  out.writeByte(1);
	} else {
	  out.writeByte(0);
	}
	break;
      case 2: // byte
	out.writeByte(((Byte)field).byteValue());
	break;
      case 3: // char
	out.writeChar(((Character) field).charValue());
	break;
      case 4: // short
	out.writeShort(((Short) field).shortValue());
	break;
      case 5: // int
	out.writeInt(((Integer) field).intValue());
	break;
      case 6: // long
	out.writeLong(((Long) field).longValue());
	break;
      case 7: // float
	out.writeFloat(((Float) field).floatValue());
	break;
      case 8: // double
	out.writeDouble(((Double) field).doubleValue());
	break;
      case 9: // String
	String str = (String) field;
	// Uses the platform default charset, so writer and reader must share that charset for the
	// round trip to hold.
	byte utf8[] = str.getBytes();
	out.writeInt(utf8.length);
	out.write(utf8);
	break;
      case 10: // Blob
	Blob blob = (Blob) field;
	blob.toStream(out);
	break;
      case 11: // RowID
	RowID rid = (RowID) field;
	rid.writeExternal(out);
	break;
      }
    }
  }

  Object readField(ObjectInput in) 
    throws IOException, ClassNotFoundException
  {
    byte field_type = in.readByte();
    switch(field_type) {
    case -1: // null marker
      return null;
    case 1: // boolean
      byte val = in.readByte();
      if(val == 1) {
	return new Boolean(true);
      } else {
	return new Boolean(false);
      }
    case 2: // byte
      return new Byte(in.readByte());
    case 3: // char
      return new Character(in.readChar());
    case 4: // short
      return new Short(in.readShort());
    case 5: // int
      return new Integer(in.readInt());
    case 6: // long
      return new Long(in.readLong());
    case 7: // float
      return new Float(in.readFloat());
    case 8: // double
      return new Double(in.readDouble());
    case 9: // String
      byte utf8[] = new byte[in.readInt()];
      in.readFully(utf8);
      String str = new String(utf8);
      return str;

    case 10: // Blob
      return Blob.fromStream(in);

    case 11: // RowID
      RowID rid = new RowID();
      rid.readExternal(in);
      return rid;
    // Unknown type codes read no payload and yield null.
    default:
      return null;
    }
  }
}
