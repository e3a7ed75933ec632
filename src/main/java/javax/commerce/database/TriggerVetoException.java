package javax.commerce.database;

/**
 * Thrown to veto all or part of an update.  See
 * {@link javax.commerce.database.FieldVetoException FieldVetoException}
 *
 */
public class TriggerVetoException extends DbException {

    /**
     * Both constructors only pass through to DbException.
     */
    public TriggerVetoException (String msg) {
	super (msg);
    }

    public TriggerVetoException () {
    }
}
