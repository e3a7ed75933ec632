/*
 * Stands in for the JDK 1.1 internal interface sun.misc.Compare: the ordering that
 * sun.misc.Sort sorts by (negative, zero or positive, like Comparator.compare).
 */
package sun.misc;

public interface Compare {
    int doCompare(Object a, Object b);
}
