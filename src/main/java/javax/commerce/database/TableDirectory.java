package javax.commerce.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps each table name to the record id of its stored table. put and delete are synchronized; get
 * and keys are not.
 */
class TableDirectory extends RecordImpl {
  static final long serialVersionUID = -4648005335439063234L;

  Hashtable directory = new Hashtable();

  /**
   * I hand out a RecordID based on the tablename
   * @param tableName Parameter [String tableName]<p>
   * @return Long<p>
   */
  Long get(String tableName) {
    return (Long) directory.get(tableName);
  }

  /**
   * put, synchronized; stores the entry and writes the directory
   * @param tableName Parameter [String tableName]<p>
   * @param record Parameter [Long record]<p>
   * @throws IOException<p>
   */
  synchronized void put(String tableName, Long record) throws IOException {
    directory.put(tableName, record);
    // Written after every change so the stored directory matches the map.
    write();
  }

  /**
   * delete, synchronized; removes the entry and writes the directory
   * @param tableName Parameter [String tableName]<p>
   * @throws IOException<p>
   */
  synchronized void delete(String tableName) throws IOException {
    directory.remove(tableName);
    write();
  }

  /**
   * Method keys
  * @return Enumeration<p>
   */
  Enumeration keys() {
    return directory.keys();
  }
}
