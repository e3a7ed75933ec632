/*
 * Wraps a native library that connects to a handle, stored in hProgman, and adds, deletes and
 * shows items in the group named at construction. Each public operation first calls tryConnect,
 * then passes the handle and null-checked strings to a native method and returns its int result.
 * close releases the handle and resets it to zero, so the next operation reconnects.
 */
package com.sun.commerce.win32;

import java.io.File;

public class Progman {
    private String groupName;
    private long   hProgman;
    /**
     * Static, so the library load in init happens once for all instances, not once per object.
     */
    private static boolean bound = false;
  
    public Progman(String groupName) {
	try {
	    init(null);
	    tryConnect( true );
	} catch ( Exception e ) {
	    System.out.println( "Can't load library: " + e );
	}
	this.groupName = groupName;
    }
    
    /**
     * With a null lpDir the library is found by name on the system library path; otherwise
     * browser.dll is loaded from lpDir. Calls after the first do nothing.
     */
    public static void init(String lpDir) 
	throws UnsatisfiedLinkError{
        if (!bound) {
	    if (lpDir == null) System.loadLibrary("browser");
	    else System.load(lpDir + File.separator + "browser.dll");
            bound = true;
	}
    }

    public int delGroupItem(String lTitle) throws Exception 
    {
	tryConnect( false );
	int ret = delItem(hProgman, nullChk(groupName), nullChk(lTitle));
	return ret;
    }

    public int addGroupItem(String lTitle, String lCmdLine, String lIcon, String dwIndex, String lWorkDir) throws Exception 
    {
	tryConnect( true );
	int ret = addItem(hProgman, nullChk(groupName), nullChk(lTitle), nullChk(lCmdLine), nullChk(lIcon), nullChk(dwIndex), nullChk(lWorkDir));
	return ret;
    }
    
    public int showGroup(int swMode) throws Exception 
    {
	tryConnect( true );
	// A mode of 0 is replaced with 1 before it reaches the native call.
	if (swMode == 0) swMode = 1;
	int ret = showGroup(hProgman, nullChk(groupName), swMode);
	return ret;
    }

    public int deleteGroup() throws Exception 
    {
	tryConnect( true );
	int ret = delGroup(hProgman, nullChk(groupName));
	return ret;
    }

    public void shutdown() throws Exception 
    {
	tryConnect( true );
	int ret = close(hProgman);
	if (ret != 0) throw new Exception("Shutdown, system error: " + ret);
    }

    public native void showDocument(String url, String fileForApp);

    public void close() throws Exception 
    {
	// Zero marks "not connected", so calling close again skips disconnect and cleanUp.
	if (hProgman != 0) {
	    disconnect(hProgman);
	    hProgman = 0;
	    cleanUp();
	}
    }
    
    /**
     * With reTry true, an existing handle is dropped and a new one opened; with false it is
     * reused. Only delGroupItem passes false.
     */
    private void tryConnect( boolean reTry ) {
	if ( hProgman == 0 ) {
	    hProgman = connect();
	} else if ( reTry ) {
	    disconnect( hProgman );
	    hProgman = 0;
	    hProgman = connect();
	}
    }

    /**
     * Native methods receive "" in place of null.
     */
    private String nullChk(String val) {
	if (val == null) return "";
	return val;
    }

    private native long connect();
    private native int disconnect(long hProgram);
    private native int addItem(long hProgman, String groupName, String lTitle, String lCmdLine, String lIcon, String dwIndex, String lWorkDir);
    private native int delGroup(long hProgman, String groupName);
    private native int delItem(long hProgman, String groupName, String lTitle);
    private native int showGroup(long hProgman, String groupName, int swMode);
    private native int close(long hProgman);
    private native void cleanUp();
}
