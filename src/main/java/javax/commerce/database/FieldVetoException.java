package javax.commerce.database;

/**
 * Thrown by a trigger to veto the fields of a row being created or updated.
 *
 * @see UpdateTrigger
 * @see CreateTrigger
 */
public class FieldVetoException extends TriggerVetoException {
  /**
   * As a TriggerVetoException, it is caught by any handler for trigger vetoes.
   */
  public FieldVetoException (String s) {
    super(s);
  }

  public FieldVetoException () {
    super();
  }
}
