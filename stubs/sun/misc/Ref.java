/*
 * Stands in for the JDK 1.1 internal class sun.misc.Ref: holds an object softly, so the collector
 * may clear it when memory runs short; get() rebuilds it with reconstitute() when it was never
 * set or has been cleared, and keeps the result. get() returns null if reconstitute() does.
 */
package sun.misc;

import java.lang.ref.SoftReference;

public abstract class Ref {
    private SoftReference soft = null;

    public abstract Object reconstitute();

    public synchronized Object get() {
        Object thing = (soft == null) ? null : soft.get();
        if (thing == null) {
            thing = reconstitute();
            soft = (thing == null) ? null : new SoftReference(thing);
        }
        return thing;
    }
}
