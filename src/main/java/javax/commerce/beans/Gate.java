package javax.commerce.beans;

/**
 * A Gate object is a portal interface registered with a CommerceContext.
 */

public abstract interface Gate extends CommerceBean {
}
