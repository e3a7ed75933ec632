/*
 * A NotFoundException subtype that passes an optional message to its parent.
 */
package javax.commerce.database;

public class RowNotFoundException extends NotFoundException
{
  public RowNotFoundException(String message) {super(message);}
  public RowNotFoundException() {super();}
}
