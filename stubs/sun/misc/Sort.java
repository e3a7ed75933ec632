/*
 * Stands in for the JDK 1.1 internal class sun.misc.Sort: sorts an array in place in the order
 * given by a sun.misc.Compare. java.util.Arrays does the sorting.
 */
package sun.misc;

import java.util.Arrays;

public class Sort {
    public static void quicksort(Object[] arr, Compare compare) {
        Arrays.sort(arr, compare::doCompare);
    }
}
