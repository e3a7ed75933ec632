/*
 * Keeps one shared listener list whose changes and snapshots are synchronized on the multicaster,
 * while each event is delivered outside that lock. A listener can therefore add or remove
 * listeners during delivery without blocking; such a change takes effect from the next event on.
 */
package javax.commerce.cassette;

import java.util.Vector;

/**
 * Passes every InstallListener call on to all the listeners added with addInstallListener, in the
 * order they were added. Each call works on a copy of the list, so a listener may remove itself
 * while it is called.
 */
class InstallMulticaster implements InstallListener {

    /**
     * Holds no null and no duplicate (by equals), in the order of adding.
     */
    private Vector listeners = new Vector();

    InstallMulticaster() {
    }

    public synchronized void addInstallListener(InstallListener l) {
	// A listener already present is not added again, so it gets each event once.
	if (l != null && !listeners.contains(l))
	    listeners.addElement(l);
    }

    public synchronized void removeInstallListener(InstallListener l) {
	// Removing a listener that is not in the list does nothing.
	listeners.removeElement(l);
    }

    /**
     * The copy is taken under the lock; the callers then loop over it without holding the lock.
     */
    private synchronized InstallListener[] getListeners() {
	InstallListener[] l = new InstallListener[listeners.size()];
	listeners.copyInto(l);
	return l;
    }

    public void statusChanged(InstallEvent e) {
	// If a listener throws, the listeners after it in the copy are not called for this event and
	// the exception reaches the caller.
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].statusChanged(e);
    }

    public void targetDownloading(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].targetDownloading(e);
    }

    public void cassetteDownloading(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].cassetteDownloading(e);
    }

    public void targetError(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].targetError(e);
    }

    public void cassetteError(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].cassetteError(e);
    }

    public void installError(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].installError(e);
    }

    public void installSuccess(InstallEvent e) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].installSuccess(e);
    }

    public void targetDownloadSuccess() {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].targetDownloadSuccess();
    }

    public void cassetteDownloadSuccess() {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].cassetteDownloadSuccess();
    }

    public void platformInstallSuccess() {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].platformInstallSuccess();
    }

    public void databaseInstallSuccess() {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].databaseInstallSuccess();
    }

    public void installationStatusMessage(String s) {
	InstallListener[] l = getListeners();
	for (int i = 0; i < l.length; i++)
	    l[i].installationStatusMessage(s);
    }

    /**
     * The loop counter is j because i is the identifier parameter.
     */
    public void additionalCassetteInfo(CassetteIdentifier i, String name, String message) {
	InstallListener[] l = getListeners();
	for (int j = 0; j < l.length; j++)
	    l[j].additionalCassetteInfo(i, name, message);
    }
}
