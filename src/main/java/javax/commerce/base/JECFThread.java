package javax.commerce.base;

import javax.commerce.util.Debug;

/**
 * This class is used just like a <code>java.lang.Thread</code> for watching executing threads in the <i>JECF</i>
 * package.  All of these threads are created in the <i>JECF</i> <code>ThreadGroup</code>.
 */
public class JECFThread extends Thread {

    /* Internal instance variables */
    private Runnable runObject;
    /**
     * Shared group that every JECFThread joins. It is replaced by getJECFThreadGroup when null or
     * destroyed, and by destroyJECFThreadGroup.
     */
    static ThreadGroup JECFThreadGroup = null;
    /**
     * Counter shared by both default-naming constructors. It is pre-incremented, so the first
     * default thread is named "JECFThread-1".
     */
    private static int unique;

    static {
        // Setup JECF ThreadGroup class var.
        getJECFThreadGroup();
    }

    static void dbg(Exception e) {
        Debug.printStackTrace(e);
    }

    /**
     * @return The JECF ThreadGroup, every JECFThread is created in the ThreadGroup called JECF.
     * If the threadgroup exists it is returned, otherwise the threadgroup is created.
     */
    static ThreadGroup getJECFThreadGroup() {
        // A destroyed ThreadGroup cannot accept new threads, so it is recreated rather than
        // returned.
        if (JECFThreadGroup == null || JECFThreadGroup.isDestroyed()) {
            Debug.println("CREATING JECF THREADGROUP");
            JECFThreadGroup = new ThreadGroup("JECF");
            Debug.println("CREATED JECF THREADGROUP!");
        }

        return JECFThreadGroup;
    }

    /**
     * Creates a <code>Runnable</code> using the specified object, and also sets the "Name" of the
     * thread. The external variable, <i>tag</i>, is given as a <code>String</code> and is used
     * to differentiate between other threads.
     * @param ro The object whose <code>run</code> method will be called.
     * @param tag The tag of the thread, to be used for debugging.
     */
    public JECFThread(Runnable ro, String tag) {
        // The Thread target is null, so Thread's own dispatch is unused and run() below calls
        // runObject instead.
        super(JECFThread.getJECFThreadGroup(), null, tag);
        runObject = ro;
    }

    /**
     * Creates a default <i>JECFThread</i>.
     */
    public JECFThread() {
        this(null, new String("JECFThread-" + (++unique)));
    }

    /**
     * Creates a <i>JECFThread</i> where the parameter is a <code>Runnable</code> object.
     * @param r A <code>Runnable</code> object is specified where the method <code>run</code> is
     * to be executed.
     */
    public JECFThread(Runnable r) {
        // r must not be null, because r.getClass() throws NullPointerException. A task class
        // "pkg.Task" as the third thread gets the name "pkg.Task-3".
        this(r, new String(r.getClass().getName() + "-" + (++unique)));
    }

    /**
     * Creates a <i>JECFThread</i> where the parameter is a <code>String</code> which tags this thread
     * for debuging purposes.
     * @param t the <code>String</code> which tags this thread
     */
    public JECFThread(String t) {
        this(null, t);
    }

    /**
     * Activates the thread instantiated by the <code>JECFThread</code> constructor. It will
     * invoke the <code>Runnable</code> <code>run</code> object if it one was passed to the
     * constructor. If no <code>Runnable</code> object was specified, then this method will
     * exit automatically.
     */
    public void run() {

        // Anything thrown by the target is printed and swallowed, so the thread ends normally
        // instead of reaching the uncaught-exception handler.
        try {
            if (runObject == null)
                return;
            runObject.run();
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("SHOULD WE INVOKE INSTALLER HERE???");
            return;
        }

    }

    /**
     * Wakes OperationThreads and stops every live JECFThread in the group except the caller. It
     * then closes all wallets, installs a fresh group, and stops and destroys the old one.
     */
    static void destroyJECFThreadGroup() {
        int count = JECFThreadGroup.activeCount();
        // The doubled size leaves room for threads started before enumerate, which silently drops
        // any thread past the array length.
        Thread threads[] = new Thread[count * 2];
        Thread curThread = Thread.currentThread();
        int leaveAlive = 0;
        // A caller inside the group must survive, so the loop may finish with one thread still in
        // it.
        if (curThread.getThreadGroup() == JECFThreadGroup)
            leaveAlive++;

        int unstoppable = 0;
        // Repeats until only non-JECFThread threads and the caller remain. unstoppable is
        // recounted from zero on each pass.
        while (count - unstoppable > leaveAlive) {
            int tmpcount = JECFThreadGroup.activeCount();
            if (tmpcount > threads.length) {
                threads = new Thread[tmpcount * 2];
            }

            count = JECFThreadGroup.enumerate(threads);
            int enumerated = count;
            unstoppable = 0;
            int stopped = 0;
            for (int i = 0; i < enumerated; i++) {
                // Let OT wakeup and stop
                if (threads[i] instanceof OperationThread) {
                    OperationThread ot = (OperationThread) threads[i];
                    Debug.println("Operation interrupted by user : " + ot);
                    // notifyAll requires holding the monitor of ot.
                    synchronized (ot) {
                        ot.notifyAll();
                    }
                }
                // Stop the JECFThreads
                if (!(threads[i] instanceof JECFThread)) {
                    unstoppable++;
                } else if (threads[i] != curThread && threads[i].isAlive()) {
                    try {
                        Debug.println("Interrupting " + threads[i].getName());
                        // Interrupts and stops repeatedly until the thread has actually died.
                        while (threads[i].isAlive()) {
                            threads[i].interrupt();
                            Debug.println("Stopping " + threads[i].getName());
                            threads[i].stop();
                        }
                        stopped++;
                    } catch (Exception ex) {
                        Debug.printStackTrace(ex);
                    }
                } else {
                    // The caller and already-dead threads are dropped from count so they cannot
                    // keep the outer loop running.
                    count--;
                }
            }
            Debug.println("Number of threads stoped: " + stopped + " count: " + count + " leavealive: " + leaveAlive);
        }
        JECF.closeAllWallets();

        ThreadGroup tg = JECFThreadGroup;
        // The new group is installed before the old one is stopped, so threads created from now on
        // land in the live group.
        JECFThreadGroup = new ThreadGroup("JECF");
        tg.stop();
        try {
            // destroy throws if the group is already destroyed or still holds threads; that is
            // only logged.
            tg.destroy();
        } catch (Exception ex) {
            Debug.println("Couldn't destroy() JECF.ThreadGroup ... Most likely already destroyed... (" + ex + ")");
        }
    }
}
