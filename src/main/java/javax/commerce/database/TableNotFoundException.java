/*
 * Signals a missing table; TableImpl.delete passes the missing table's name as message.
 */
package javax.commerce.database;

public class TableNotFoundException extends NotFoundException 
{

  public TableNotFoundException(String message)
  {
    super(message);
  }

  public TableNotFoundException() 
  {
    
  }
}
