/*
 * Declares the calls a client uses to run, abort and select cassette installations, register
 * listeners and build an install JCM, as implemented by InstDrvImpl.
 */
package javax.commerce.cassette;

import javax.commerce.base.JCM;

/**
	InstallDriver, public API. 
	
	@see InstDrvImpl
*/


public
interface InstallDriver {
    public void doFullInstallation(CassetteDescriptor[] reqs,CassetteDescriptor[] opts) throws Exception;
    public void skipInstall();
    public void startInstall() throws Exception;
    public void stopInstall();
    public void select(String name);
    public void unselect(String name);
    public void addInstallListener(InstallListener l);
    public void removeInstallListener(InstallListener l);
    public JCM makeInstallJCM(JCM parentJCM);
}
