package javax.commerce.beans;

/**
 * A Protocol bean; its actions are tracked as transactions.
 */

public abstract interface Protocol extends Transacted {
}
