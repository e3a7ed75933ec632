package javax.commerce.util;

import java.util.Hashtable;

/**
 * A Hashtable of caches whose values are sun.misc.Refs.  A Ref whose
 * object has been cleared rebuilds it on its next get(), so an entry
 * stays usable however long it stays in the table.
 */
public class SelfCleaningHashtable extends Hashtable
{
	/**
	 * The class body adds no methods; it behaves as a plain Hashtable.
	 */
	public SelfCleaningHashtable() {
	}
}
