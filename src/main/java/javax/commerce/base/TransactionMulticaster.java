/*
 * Chains transaction listeners into a binary tree whose nodes are never changed. Adding wraps two
 * listeners in a new node, and removing rebuilds only the branches that held the listener. Each
 * node passes an event to its first child, then its second.
 */
package javax.commerce.base;

import java.util.EventListener;

public class TransactionMulticaster implements TransactionListener
{
    protected EventListener first;

    protected EventListener second;

    protected TransactionMulticaster (EventListener first, EventListener second) {
	this.first = first;
	this.second = second;
    }

    public void transactionPerformed (TransactionEvent te) {
	((TransactionListener)first).transactionPerformed (te);
	((TransactionListener)second).transactionPerformed (te);
    }

    public static EventListener add (EventListener first, EventListener second) {
	return addInternal (first, second);
    }

    public static EventListener remove (EventListener first, EventListener second) {
	return removeInternal (first, second);
    }

    protected EventListener remove (EventListener oldl) {
	if (oldl == first)
	    return second;
	if (oldl == second)
	    return first;
	// If neither branch changed, the listener was not in the tree, and this node is returned as it
	// is.
	EventListener a2 = removeInternal (first, oldl);
	EventListener b2 = removeInternal (second, oldl);
	if (a2 == first && b2 == second) {
	    return this;
	}
	return addInternal (a2, b2);
    }

    protected static EventListener addInternal (EventListener a, EventListener b) {
	// Adding to null gives back the other listener alone, so a single listener needs no wrapper
	// node.
	if (a == null)  return b;
	if (b == null)  return a;
	return new TransactionMulticaster (a, b);
    }

    protected static EventListener removeInternal (EventListener l, EventListener oldl) {
	// Listeners are matched by identity, not by equals.
	if (l == oldl || l == null) {
	    return null;
	} else if (l instanceof TransactionMulticaster) {
	    return ((TransactionMulticaster) l).remove (oldl);
	} else {
	    return l;		// it's not here
	}
    }

}
