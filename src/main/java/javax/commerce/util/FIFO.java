package javax.commerce.util;

import java.util.Vector;

/**
 * A thread-safe first-in first-out queue.  pop never blocks; waitForPop
 * lets a consumer sleep until something is pushed.  With duplicates off,
 * push refuses an item when a queued one says it equals it
 * (queued.equals(item)), which lets a queued item absorb the new one.
 */
public class FIFO
{
	private Vector queue = new Vector();
	private boolean allowDuplicates = true;

	public FIFO() {
	}

	public synchronized void setAllowDuplicates(boolean allow) {
		allowDuplicates = allow;
	}

	/**
	 * Add an item at the tail.
	 * @return false, and nothing queued, if duplicates are off and an
	 * equal item is already queued
	 */
	public synchronized boolean push(Object o) {
		if (!allowDuplicates) {
			for (int i = 0; i < queue.size(); i++) {
				// The queued item's equals decides, not the new item's. Each push with duplicates
				// off scans the whole queue.
				if (queue.elementAt(i).equals(o)) return false;
			}
		}
		queue.addElement(o);
		// Wakes every thread in waitForPop, and each must still pop; another consumer may take the
		// item first.
		notifyAll();
		return true;
	}

	/**
	 * Take the item at the head.
	 * @return the item, or null if the queue is empty
	 */
	public synchronized Object pop() {
		if (queue.isEmpty()) return null;
		Object o = queue.elementAt(0);
		queue.removeElementAt(0);
		return o;
	}

	/**
	 * Wait up to ms milliseconds for an item to be pushed.  Returns at
	 * once if the queue is not empty.
	 */
	public synchronized void waitForPop(long ms) {
		if (!queue.isEmpty()) return;
		try {
			// Returns on a push, after ms, or on interrupt, which is swallowed. wait(0) waits
			// until a push.
			wait(ms);
		} catch (InterruptedException e) {
		}
	}
}
