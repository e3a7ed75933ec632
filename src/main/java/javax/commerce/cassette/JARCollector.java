package javax.commerce.cassette;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/*
 * Downloads the jar files of the selected cassettes in parallel and
 * reports the outcome to the installer.
 */

class JARCollector implements Runnable {
    private Vector deps;
    private CDGraph depGraph;
    private CassetteIdentifier[] casid;
    private URLDownloader da[];
    private CassetteIdentifier cid;
    private CasInstImpl inst;
    /**
     * Set by abort from another thread; the download loops in run poll it.
     */
    volatile boolean stopRequested = false;
    boolean threadStopped = false;

    JARCollector(CasInstImpl inst, CDGraph cdg) {
        this.inst = inst;
        depGraph = cdg;
        deps = new Vector();
    }

    /**
     * Queues the selected cassettes that are pending (status 1) and not already cached, then
     * downloads the queued files in parallel with one URLDownloader each. Success is reported once
     * nothing is pending. A stop request deletes the batch's files and wakes the installer
     * instead.
     */
    public synchronized void run() {
        try {
            CassetteDescriptor cd = null;
            Enumeration e = depGraph.selectedCassettes();

            while (e.hasMoreElements()) {
                TargetInfo ti = (TargetInfo) e.nextElement();
                if (ti.status == 1) { // Pending: queue for download unless already cached
                    if (!PltInstImpl.exists(ti.cid)) {
                        deps.addElement(ti);
                    } else {
                        // Already in the cache, nothing to download
                        ti.status = 4;
                    }
                }
            }
            while (!stopRequested) {
                TargetInfo[] tgtInfo;
                // notAvailable returns null rather than an empty array when nothing is pending;
                // either case ends the loop.
                if ((tgtInfo = notAvailable()) == null || tgtInfo.length == 0) { // no files to download
                    break;
                }

                da = new URLDownloader[tgtInfo.length];
                // Start a downloader for each pending cassette file
                for (int i = 0; i < tgtInfo.length; i++) {
                    // Make sure the target directory exists
                    File jarFile = CassetteCacheImpl.getCassetteFile(tgtInfo[i].cid);
                    CassetteCacheImpl.ensureDirectoryExists(jarFile.getParent());
                    // Opening the stream creates or truncates the cassette file before its
                    // download starts.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jarFile));

                    da[i] = new URLDownloader(inst, tgtInfo[i].getLocators(), bos, tgtInfo[i].cid, false);
                    da[i].start();
                    Thread.yield();
                }
                // Now wait for each process to complete, with abort condition
                for (int i = 0; !stopRequested && i < tgtInfo.length; i++) {
                    if (tgtInfo[i].status == 1) {
                        while (!stopRequested) {
                            try {
                                // Joining in 5-second slices means a stop request is noticed
                                // within about 5 seconds even while a download is still running.
                                da[i].join(5000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (!da[i].isAlive()) {
                                break;
                            }
                        }
                        // Reflect that the cid has finished downloading
                        tgtInfo[i].status = 4;
                        // Closing the underlying stream
                        da[i].os.close();
                    }
                }
                // On a stop, every file in this batch is deleted, finished ones included, so no
                // partial jar is left in the cache.
                if (stopRequested) {
                    // rollback -- keep the directory structure
                    for (int i = 0; i < tgtInfo.length; i++) {
                        da[i].stop();
                        try {
                            da[i].os.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        File file = CassetteCacheImpl.getCassetteFile(tgtInfo[i].cid);
                        if (file != null && file.exists()) {
                            // delete the contents
                            System.out.println("Deleting file " + file);
                            file.delete();
                        }
                    }
                }
            }
            if (stopRequested) {
                System.out.println("Invoking wakeup");
            }
            if (stopRequested) {
                inst.wakeup();
            } else {
                inst.issueCassetteDownloadSuccess();
            }
        } catch (Exception ex) {
            // Stops every downloader started so far; slots for downloaders not yet created are
            // null.
            ex.printStackTrace();
            // Stop the running downloaders and notify the installer of the failure
            if (da != null) {
                for (int i = 0; i < da.length; i++) {
                    if (da[i] != null) {
                        da[i].stop();
                    }
                }
            }
            inst.issueCassetteError(4, cid, ex.toString());
        }
    }

    /**
     * Returns true if ci was queued for download, whatever its current status.
     */
    public boolean isAvailable(CassetteIdentifier ci) {
        for (int i = 0; i < deps.size(); i++) {
            if (((TargetInfo) deps.elementAt(i)).cid.equals(ci)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the queued cassettes that still have to be downloaded, or null if there are none
     */
    public TargetInfo[] notAvailable() {
        Vector toDownload = new Vector();
        TargetInfo tgtInfo = null;
        for (Enumeration e = deps.elements(); e.hasMoreElements();) {
            tgtInfo = (TargetInfo) e.nextElement();
            if (tgtInfo.status == 1) { // download this
                toDownload.addElement(tgtInfo);
            }
        }

        if (toDownload.size() == 0) {
            return null;
        } // return array as simple type
        TargetInfo s[] = new TargetInfo[toDownload.size()];
        for (int i = 0; i < toDownload.size(); i++) {
            s[i] = (TargetInfo) toDownload.elementAt(i);
        }
        return s;
    }

    public void abort() {
        // Only sets the flag; run notices it at its next check.
        stopRequested = true;
    }

}
