package javax.commerce.beans;

import java.util.EventListener;

/**
 * One node of a binary listener tree: each side is a listener or another multicaster, and events
 * go to first, then second. Both sides must be TransactedListeners, or the casts throw
 * ClassCastException.
 */
public class BeanMulticaster implements TransactedListener {

    protected EventListener first;
    protected EventListener second;
	
    protected BeanMulticaster (EventListener a, EventListener b){
	first = a;
	second = b;
    }

    /**
     * Passes the event to both the first
     * and second TransactedListeners
     *
     */
    public void transactionStatus (TransactedEvent te){
	((TransactedListener)first).transactionStatus(te);
	((TransactedListener)second).transactionStatus(te);
    }

    /**
     * Passes the event to both the first
     * and second TransactedListeners
     *
     */
    public void transactionCheckpoint (TransactedEvent te){
	((TransactedListener)first).transactionCheckpoint(te);
	((TransactedListener)second).transactionCheckpoint(te);
    }

    /**
     * Passes the event to both the first
     * and second TransactedListeners
     *
     */
    public void transactionFailed (TransactedEvent te){
	((TransactedListener)first).transactionFailed(te);
	((TransactedListener)second).transactionFailed(te);
    }

    /**
     * Passes the event to both the first
     * and second TransactedListeners
     *
     */
    public void transactionComplete (TransactedEvent te){
	((TransactedListener)first).transactionComplete(te);
	((TransactedListener)second).transactionComplete(te);
    }

    /**
     * Passes the event to both the first
     * and second TransactedListeners
     *
     */
    public void transactionCanceled (TransactedEvent te){
	((TransactedListener)first).transactionCanceled(te);
	((TransactedListener)second).transactionCanceled(te);
    }

    /**
     * Adds b to the list of event listeners and returns the result.
     *
     * @param a an event listener or null
     * @param b the event listener being added, or null
     */
    public static EventListener add (EventListener a, EventListener b){
	return addInternal(a,b);
    }

    /**
     * Removes oldl from the list of event listeners and returns the result.
     *
     * @param l the listener list, or null
     * @param oldl the listener being removed
     * @return resulting listener
     */
    public static EventListener remove (EventListener l, EventListener oldl){
	return removeInternal(l,oldl);
    }

    /**
     * Removes a listener from this multicaster and returns
     * the resulting listener.
     */
    protected EventListener remove (EventListener oldl){
	// Matches by identity and removes only the first match found at this node.
	if (oldl == first) return second;
	if (oldl == second) return first;
	EventListener a = removeInternal(first,oldl);
	EventListener b = removeInternal(second,oldl);
	// If neither subtree changed, this node is reused and nothing new is allocated.
	if ((a==first)&&(b==second)){
	    return this;
	}
	// addInternal collapses an emptied side, so removing one of two listeners returns the survivor
	// itself.
	return addInternal(a,b);
    }

    protected static EventListener addInternal (EventListener a, EventListener b){
	// Adding to or with null returns the other argument, so there is no node for a single
	// listener.
	if (a == null) return b;
	if (b == null) return a;
	return new BeanMulticaster (a,b);
    }

    /**
     * A null list stays null, and a plain listener that does not match is returned unchanged.
     */
    protected static EventListener removeInternal (EventListener l, EventListener oldl){
	if (l != null){
	    if (l == oldl) { return null; }
	    if (l instanceof BeanMulticaster){
		return ((BeanMulticaster)l).remove(oldl);
	    }
	}
	return l;
    }

}
