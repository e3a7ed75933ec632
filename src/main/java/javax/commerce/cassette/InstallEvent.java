package javax.commerce.cassette;

import java.util.EventObject;

/**
	InstallEvent, public API. 
	
	@see InstallListener
*/

public
class InstallEvent extends EventObject {
	/** 
	   Download target failed.
	*/
    public static final int TARGET_DOWNLOAD_ERROR=1;
	/**
	   Downloaded Install-Targed has the wrong format
	*/
    public static final int TARGET_FORMAT_ERROR=2;
	/** 
	   Downloaded Install-Target seems successfully
	*/
	public static final int TARGET_DOWNLOAD_SUCCESS=2;
	/** 
	   Download of cassette successfully finished
	*/
	public static final int CASSETTE_DOWNLOAD_SUCCESS=3;
	/** 
	   Download of cassette failed.
	*/

	public static final int CASSETTE_DOWNLOAD_ERROR=4;
	/**
	   Information for error in database install
	*/
    public static final int DATABASE_INSTALL_ERROR=5;
	/**
	   Information for ok from database-install 
	*/
    public static final int DATABASE_INSTALL_SUCCESS=6;
	/**
	   Information for platform install  error
	*/
    public static final int PLATFORM_INSTALL_ERROR=7;
	/**
	   Information for ok from platform-install 
	*/
    public static final int PLATFORM_INSTALL_SUCCESS=8;



    /**
     * Status codes share the values 1 to 5 with the type codes above, so a number alone does not
     * tell which kind it is.
     */
    public static final int STATUS_SELECTED=1;
    public static final int STATUS_UNSELECTED=2;
    public static final int STATUS_REQUIRED=3;
    public static final int STATUS_OPTIONAL=4;
    public static final int STATUS_NOTREACHABLE=5;



    /**
     * No constructor sets this field; a message passed to a constructor is stored in description
     * instead.
     */
    public String msg;
	/** 
	    Cassette identifier
	*/
    public CassetteIdentifier cas;
	/**
	   InstallEvent's type.
	*/
    public int type;
	/**
	   download size
	 */
    int size;
    String description;
    String casName;
    int progress;
    boolean downloadStatus;
    String downloadName;

    /**
       constructor
    */

    public InstallEvent(Object source,CassetteIdentifier cas,int type,boolean downloadStatus,String name,int size,int progress) {
		// The download fields are set only by this constructor; the others leave them at 0, false
		// and null.
		this(source,cas,type);
		this.size=size;
		this.downloadStatus=downloadStatus;
		this.progress=progress;
		this.downloadName=name;
    }

    public InstallEvent(Object source,CassetteIdentifier cas,int type) {
		super(source);
		this.cas=cas;
		this.type=type;
    }
    
    public InstallEvent(Object source,CassetteIdentifier cas,int type,String msg) {
		this(source,cas,type);
		this.description=msg;
    }

    /**
     * Sets the same fields as the three-argument constructor plus size and description, without
     * chaining to it.
     */
    public InstallEvent(Object source,CassetteIdentifier cas,int type,int size,String msg) {
		super(source);
		this.cas=cas;
		this.type=type;
		this.size=size;
		this.description=msg;
    }

    /**
       retrieve the event's type
    */
    public int getID() {
		return type;
    }
    public boolean isDownloading() {
		return downloadStatus;
    }
    public String getDownloadName() {
		return downloadName;
    }
    public int getDownloadSize() {
		return size;
    }
    public int getDownloadProgress() {
		return progress;
    }
    
    public String getDescription() {
		return description;
    }
}
