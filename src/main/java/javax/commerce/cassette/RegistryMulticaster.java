/*
 * Merges registry listeners into a binary tree of multicaster nodes. Each event method passes the
 * event to child a and then to child b, so listeners hear events in the order they were added.
 * Removal walks the tree and rebuilds only the nodes on the path that changed.
 */
package javax.commerce.cassette;

import java.util.EventListener;

public class RegistryMulticaster implements RegistryListener {

  /**
   * The event methods cast both children to RegistryListener, so any other listener type throws
   * ClassCastException on the first event.
   */
  protected EventListener a, b;

  protected RegistryMulticaster(EventListener a, EventListener b) {
    this.a = a;
    this.b = b;
  } // RegistryMulticaster

  public void cassetteRegistered(RegistryEvent cre) {
    ((RegistryListener)a).cassetteRegistered(cre);
    ((RegistryListener)b).cassetteRegistered(cre);
  } // cassetteRegistered

  public void cassetteUnRegistered(RegistryEvent cre) {
    ((RegistryListener)a).cassetteUnRegistered(cre);
    ((RegistryListener)b).cassetteUnRegistered(cre);
  } // cassetteUnRegistered

  public void beanRegistered(RegistryEvent cre) {
    ((RegistryListener)a).beanRegistered(cre);
    ((RegistryListener)b).beanRegistered(cre);
  } // beanRegistered

  public void beanUnRegistered(RegistryEvent cre) {
    ((RegistryListener)a).beanUnRegistered(cre);
    ((RegistryListener)b).beanUnRegistered(cre);
  } // beanUnRegistered

  //
  //  Simple utility functions for chaining listeners midstream.
  //
  public static EventListener add(EventListener first, EventListener second) {
    return addInternal(first, second);
  }

  public  static EventListener remove(EventListener l, EventListener oldl) {
    return removeInternal(l, oldl);
  }
  
  /**
   * Returns this node itself when oldl is absent, so callers can spot a removal that did nothing
   * by comparing identity.
   */
  protected EventListener remove(EventListener oldl) {
    if (oldl == a)
      return b;
    if (oldl == b)
      return a;
    EventListener a2 = removeInternal(a, oldl);
    EventListener b2 = removeInternal(b, oldl);
    if (a2 == a && b2 == b) {
      return this;
    }
    // Example: removing x from ((x,y),z) gives a2 = y and b2 = z, so the result is a new node
    // (y,z).
    return addInternal(a2, b2);
  }

  protected static EventListener addInternal(EventListener first, EventListener second) {
    // A null side collapses, so add(null, l) returns l with no wrapper node.
    if (first == null)
      return second;
    if (second == null)
      return first;
    return new RegistryMulticaster(first, second);
  }

  protected static EventListener removeInternal(EventListener l, EventListener oldl) {
    if (l == oldl || l == null) {
      return null;
    } else if (l instanceof RegistryMulticaster) {
      return ((RegistryMulticaster)l).remove(oldl);
    } else {
      return l;               // it's not here
    }
  }

} // class RegistryMulticaster
