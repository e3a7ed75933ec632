package javax.commerce.cassette;

/**
 * This is a thread group for threads started by Cassette classes and
 * Cassettes.  It limits the thread priority to below normal priority.
 */
public class CassetteThreadGroup extends ThreadGroup {

    public CassetteThreadGroup(String s) {
	this(Thread.currentThread().getThreadGroup(), s);
    }


    public CassetteThreadGroup(ThreadGroup parent, String s) {
	super(parent, s);
	// Caps thread priority at 4, one below Thread.NORM_PRIORITY.
	setMaxPriority(4);
    }
}
