package javax.commerce.beans;

/**
 * An Operation is a non-network related action on an instrument.  As with
 * Protocol beans, the action is tracked as a transaction.
 */

public abstract interface Operation extends Transacted {

    /**
     * Refreshes the dependencies of this operation.
     */
    public void refreshDependencies();
}
