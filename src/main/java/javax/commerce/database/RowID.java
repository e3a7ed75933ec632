/*
 * Holds a table id and a record id as two longs, and compares, hashes, prints, parses and
 * serializes them as one value. toString writes each long as its signed high and low 32-bit halves
 * in the form "TABLE[h:l]RECORD[h:l]", and the String constructor reads back that exact layout.
 * makeKey encodes only the record id.
 */
package javax.commerce.database;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
	A RowID uniquely identifies a row, spanning tables.
	Actually, it uniquely identifies a record; however, the most
	practical use of this is to identify a row within a table.
*/

public class RowID implements Externalizable
{
  public static final RowID NULL = null;
  // This is used by parsers. Keys of this type are not generally sent across
  // the wire. 
  public static final byte NULL_KEY[] = {0,0};

  private long tableId;
  private long recordId;
  
  public RowID() {}
  
  public RowID(long tableID, long recordID)
    {
      tableId = tableID;
      recordId = recordID;
    }

  /**
   * Example: from "TABLE[1:5]RECORD[0:-1]" the table part is "1:5", taken after the six-character
   * "TABLE[". The record part is "0:-1", taken after "]" plus the seven-character "RECORD[" and
   * without the final "]". Any other layout throws NumberFormatException, including from parseInt.
   */
  public RowID(String stringRepresentation) throws NumberFormatException
    {
      if(!stringRepresentation.startsWith("TABLE[")) {
	throw new NumberFormatException("Invalid RowID String: "+stringRepresentation);
      }

      int tablePos = stringRepresentation.indexOf(']');
      String table = stringRepresentation.substring(6, tablePos);
      String record = stringRepresentation.substring(tablePos+1+7,
						     stringRepresentation.length()-1);
      int collon = table.indexOf(':');
      if(collon < 0) {
	throw new NumberFormatException("Bad RowID Format ("+stringRepresentation+")");
      }
      
      // The low half is masked to 32 bits so that a negative low part such as -1 becomes
      // 0xFFFFFFFF instead of sign-extending over the high half; "1:5" gives (1L<<32)|5.
      tableId = 
	(((long)Integer.parseInt(table.substring(0, collon))) << 32) |
	(Integer.parseInt(table.substring(collon+1)) & 0xFFFFFFFFL); 
      
      collon = record.indexOf(':');
      if(collon < 0) {
	throw new NumberFormatException("Bad RowID Format ("+stringRepresentation+")");
      }
      recordId = 
	(((long)Integer.parseInt(record.substring(0, collon))) << 32) |
	(Integer.parseInt(record.substring(collon+1)) & 0xFFFFFFFFL); 
    }
  
  public long getTableID()
    {
      return tableId;
    }

  public long getRecordId()
    {
      return recordId;
    }

  /**
   * Only the record id feeds the hash, which stays consistent with equals because equal RowIDs
   * share it.
   */
  public int hashCode()
    {
      return new Long(getRecordId()).hashCode();
    }
  
  public boolean equals(Object obj)
    {
      if(!(obj instanceof RowID)) return false;
      RowID other = (RowID) obj;
      if(tableId == other.tableId && recordId == other.recordId) return true;
      return false;
    }

  public byte[] makeKey() {
    byte key[] = new byte[10];
    key[0] = 0; key[1] = 0x08; // Encoded length of the long
    long id = getRecordId();

    // convert to 64 bit Big Endian addressing
    key[2] = (byte) (((id >> 56) & 0x00FF) ^ 0x80);
    key[3] = (byte) ((id >> 48) & 0x00FF);
    key[4] = (byte) ((id >> 40) & 0x00FF);
    key[5] = (byte) ((id >> 32) & 0x00FF);
    key[6] = (byte) ((id >> 24) & 0x00FF);
    key[7] = (byte) ((id >> 16) & 0x00FF);
    key[8] = (byte) ((id >> 8) & 0x00FF);
    key[9] = (byte) (id & 0x00FF);
    return key;
  }
  
  public String toString()
    {
      int tHigh = (int) (tableId>>32);
      int tLow = (int) (tableId & 0x00000000FFFFFFFF);
      int rHigh = (int) (recordId>>32);
      int rLow = (int) (recordId & 0x00000000FFFFFFFF);
      return "TABLE["+tHigh+":"+tLow+"]"+
	"RECORD["+rHigh+":"+rLow+"]";
    }

  public String tableName(DatabaseUserPermit permit)
    throws TableNotFoundException
    {
      return permit.getTableName(getTableID());
    }
  
  /**
   * This form uses the table name, so the String constructor, which requires "TABLE[", cannot
   * parse it.
   */
  public String toString(DatabaseUserPermit permit)
    throws TableNotFoundException
    {
      int rHigh = (int) (recordId>>32);
      int rLow = (int) (recordId & 0x00000000FFFFFFFF);
      return tableName(permit)+"["+rHigh+":"+rLow+"]";
    }
  
  // These are serialized just so we can have a non-volatile RowID
  public void writeExternal(ObjectOutput out) throws IOException
    {
      // Writes 16 bytes; readExternal must read the two longs in this same order.
      out.writeLong(tableId);
      out.writeLong(recordId);
    }
  
  public void readExternal(ObjectInput in) 
    throws IOException, ClassNotFoundException
    {
      tableId = in.readLong();
      recordId = in.readLong();
    }
}
