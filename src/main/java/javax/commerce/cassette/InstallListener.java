/*
 * Callbacks a listener receives from an installer across target download, cassette download,
 * platform install and database install. Errors and progress carry an InstallEvent, while most
 * stage successes carry no data; InstDrvImpl uses them to advance its state.
 */
package javax.commerce.cassette;

/** 
    InstallListener, Public API.
        
    @see InstallEvent    
*/

public 
interface InstallListener  {
    public void statusChanged(InstallEvent e);
    public void targetDownloading(InstallEvent e);
    public void cassetteDownloading(InstallEvent e);
    public void targetError(InstallEvent e);
    public void cassetteError(InstallEvent e);
    public void installError(InstallEvent e);
    public void installSuccess(InstallEvent e);
    public void targetDownloadSuccess();
    public void cassetteDownloadSuccess();
    public void platformInstallSuccess();
    public void databaseInstallSuccess();
    public void installationStatusMessage(String s);
    public void additionalCassetteInfo(CassetteIdentifier i,String name,String message);
}
