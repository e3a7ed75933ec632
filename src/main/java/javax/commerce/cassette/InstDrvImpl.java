/*
 * Drives a cassette installation through a CassetteInstaller and listens to that installer's
 * events to keep one state value. doFullInstallation registers this object as a listener and sets
 * the install target. It starts the target download, blocks until state leaves PROCESS, then
 * blocks until the database install succeeds or state becomes ERROR or ABORT. Success callbacks
 * chain the stages, and error callbacks choose ERROR or WARNING by whether the cassette is
 * required. makeInstallJCM builds an install JCM listing cassettes that are still missing.
 */
package javax.commerce.cassette;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.commerce.base.JCM;
import javax.commerce.util.Debug;

/**
 InstDrvImpl, public API.

 @see InstallDriver
*/

public
class InstDrvImpl implements InstallListener,InstallDriver {
	/**
	 * The values are distinct powers of two, but state is only ever compared with == or !=, so it
	 * holds one of them at a time.
	 */
	static final int ERROR=1;
	static final int SUCCESS=2;
	static final int PROCESS=4;
	static final int ABORT=8;
	static final int WARNING=16;

	CassetteInstaller installer;
	int state;
	/**
	 * Set only by databaseInstallSuccess, and the second wait in doFullInstallation needs it, so a
	 * SUCCESS or WARNING state alone does not end that wait.
	 */
	boolean databaseInstalled=false;
	InstallEvent errorEvent;
	private CassetteRegistry registry;

	InstDrvImpl(CassetteRegistry registry) throws Exception {
		this.installer=new CasInstImpl(registry);
		this.registry=registry;
	}

	/**
	 * Leaves registry null, so makeInstallJCM sees an empty cassette enumeration and can only
	 * report missing required cassettes.
	 */
	InstDrvImpl(CassetteInstaller installer) throws Exception {
		this.installer=installer;
	}

	/**
	 * Wakes every thread blocked in either wait loop so it rechecks its condition.
	 */
	public synchronized void setState(int state) {
		this.state=state;
		notifyAll();
	}

	public int getStatus() {
		return state;
	}

	/**
	 * wait releases this monitor so the synchronized callbacks can run and call setState; the
	 * one-second timeout rechecks anyway, and interrupts are ignored.
	 */
	synchronized void waitUntilDone() {
		while(state==PROCESS)
			try {
				wait(1000);
			} catch(InterruptedException e) {}
	}

	/**
	 * A WARNING state keeps this loop waiting; only database success, ERROR or ABORT end it.
	 */
	synchronized void waitUntilDatabaseInstalled() {
		while(!databaseInstalled&&state!=ERROR&&state!=ABORT)
			try {
				wait(1000);
			} catch(InterruptedException e) {}
	}

	public void addInstallListener(InstallListener l) {
		installer.addInstallListener(l);
	}

	public void removeInstallListener(InstallListener l) {
		installer.removeInstallListener(l);
	}

	/**
	 * The monitor is held throughout, but the waits release it so installer callbacks can enter;
	 * finally unregisters this listener even when a step throws.
	 */
	public synchronized void doFullInstallation(CassetteDescriptor[] reqs, CassetteDescriptor[] opts) throws Exception {
		try {
			installer.addInstallListener(this);
			doInstallation(reqs,opts);
			waitUntilDatabaseInstalled();
			// Only ERROR raises here; ABORT and WARNING return normally.
			if(state==ERROR) {
				throw new Exception("Fatal error occured during install");
			}
		} finally {
			installer.removeInstallListener(this);
		}
	}

	/**
	 * If the string does not parse, the exception is dropped and setCassetteStatus receives null.
	 */
	public void select(String identifier) {
		CassetteIdentifier tmpCas=null;
		try {
			tmpCas=new CassetteIdentifier(identifier);
		} catch(Exception e) {}
		installer.setCassetteStatus(tmpCas,true);
	}

	public void unselect(String identifier) {
		CassetteIdentifier tmpCas=null;
		try {
			tmpCas=new CassetteIdentifier(identifier);
		} catch(Exception e) {}
		installer.setCassetteStatus(tmpCas,false);
	}

	public synchronized void skipInstall() {
		installer.abort();
		setState(ABORT);
	}

	public synchronized void startInstall() throws Exception {
		setState(PROCESS);
		msg("Starting Cassette Download");
		installer.startCassetteDownload();
	}

	public synchronized void stopInstall() {
		installer.abort();
		setState(ABORT);
		return;
	}

	void msg(String m) {
		if(Debug.cassettes) Debug.cas(m);
		return;
	}

	void msg(InstallEvent i) {
		return;
	}

	public synchronized void statusChanged(InstallEvent i) {
		msg(i);
		return;
	}

	public synchronized void targetDownloading(InstallEvent i) {
		msg(i);
		return;
	}

	public synchronized void cassetteDownloading(InstallEvent i) {
		msg(i);
		return;
	}

	/**
	 * Decides by the event cassette's own optional flag and, unlike cassetteError, does not abort
	 * the installer.
	 */
	public synchronized void targetError(InstallEvent i) {
		msg(i);
		errorEvent=i;
		if(i.cas.getInstallationOptional()) {
			setState(WARNING);
		} else {
			setState(ERROR);
		}
		return;
	}

	public synchronized void targetDownloadSuccess() {
		setState(SUCCESS);
		return;
	}

	/**
	 * Stage chain: cassette download success starts platform install, and platform success starts
	 * database install.
	 */
	public synchronized void platformInstallSuccess() {
		installer.startDatabaseInstall();
		return;
	}

	public synchronized void cassetteDownloadSuccess() {
		installer.startPlatformInstall();
		return;
	}

	/**
	 * A required cassette ends in ERROR and aborts the installer. An optional one only yields
	 * WARNING.
	 */
	public synchronized void cassetteError(InstallEvent i) {
		msg(i);
		errorEvent=i;
		if(installer.isRequired((CassetteDescriptor)i.cas)) {
			setState(ERROR);
			installer.abort();
		} else {
			setState(WARNING);
		}
		return;
	}

	public synchronized void installError(InstallEvent i) {
		msg(i);
		errorEvent=i;
		if(installer.isRequired((CassetteDescriptor)i.cas)) {
			setState(ERROR);
			installer.abort();
		} else {
			setState(WARNING);
		}
		return;
	}

	public synchronized void installSuccess(InstallEvent i) {
		msg(i);
		return;
	}

	public synchronized void databaseInstallSuccess() {
		databaseInstalled=true;
		setState(SUCCESS);
		return;
	}

	public void installationStatusMessage(String s) {
		return;
	}

	public void additionalCassetteInfo(CassetteIdentifier i,String c, String message) {
		return;
	}

	private synchronized void doInstallation(CassetteDescriptor[] reqs, CassetteDescriptor[] opts) throws Exception {
		msg("Starting cassette installation ");
		installer.setInstallTarget(reqs,opts);
		setState(PROCESS);
		msg("Starting InstallTarget Download");
		installer.startInstallTargetDownload();
		waitUntilDone();
		msg("Finished InstallTarget Download");
	}

	/**
	 * Returns null when every required cassette is installed and no registry cassette is missing;
	 * exceptions are printed, not thrown.
	 */
	public JCM makeInstallJCM(JCM parentJCM) {
		JCM result=null;
		JCM childJCM=null;
		CassetteDescriptor[] reqs=null;
		CassetteDescriptor[] opts=null;
		try {
			Hashtable op=null;
			if(parentJCM!=null) {
				op=parentJCM.getJCM("install");
				JCM m_JCM=(JCM)op.clone();
				InstallTarget target=new InstallTarget();
				m_JCM.setBeanProperties(target);
				reqs=target.getRequireds();
				opts=target.getOptionals();
				boolean installed=true;
				// Stops at the first required cassette that is not installed; one miss makes the
				// cloned install section the result.
				for(int f=0;f<reqs.length&&installed;f++)
					installed&=installer.isInstalled(reqs[f]);
				if(!installed)
					result=m_JCM;
				childJCM=m_JCM;
			} else {
				childJCM=new JCM();
			}
			Vector not=new Vector(3,2);
			Enumeration e=registry!=null?registry.cassettes():new Vector().elements();
			while(e.hasMoreElements()) {
				CassetteIdentifier id=(CassetteIdentifier)e.nextElement();
				if(!installer.isPlatformInstalled(id))
					if(!(containsCID(reqs,id)||containsCID(opts,id)))
						not.addElement(id);
			}

			if(not.size()>0) {
				Properties p=new Properties();
				// Numbering continues after the existing required entries: with two required
				// cassettes, the first missing one gets keys required.3.locator.1 and
				// required.3.identifier.
				int start=1;
				if(reqs!=null)
					start=reqs.length+1;
				Enumeration re=not.elements();
				while(re.hasMoreElements()) {
					CassetteDescriptor descriptor=(CassetteDescriptor)re.nextElement();
					p.put(new StringBuffer("required.").append(start).append(".locator.1").toString(),descriptor.getLocator(0).toExternalForm());
					p.put(new StringBuffer("required.").append(start).append(".identifier").toString(),descriptor.getIdentifier());
					start++;
				}
				childJCM.mergeProperties(p);
				result=childJCM;
			}
			if(result!=null) {
				// Whichever child was chosen, it is wrapped in a fresh JCM under install, keeping
				// the parent's base URL.
				result=new JCM();
				result.setOperation("install");
				result.put("install",childJCM);
				if(parentJCM!=null) {
					result.setBaseURL(parentJCM.getBaseURL());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private boolean containsCID(CassetteIdentifier[] list,CassetteIdentifier ident) {
		if(list==null) {
			return false;
		}
		for(int f=0;f<list.length;f++) {
			if(list[f].equals(ident)) {
				return true;
			}
		}
		return false;
	}
}
