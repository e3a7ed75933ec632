package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.commerce.base.JECF;
import javax.commerce.database.RowID;

/* 
 *  Cassettes in,out is either represented as a file or as a java.io.Serializable
 *  JavaBeans.  JavaBeans are serialized to a stream for input to the
 *  Cassette repository.<br>
 *
 *  CassetteIdentifier consists of<br>
 *<ul> <li>The name of the cassette</li><br><li>A two part decimal version number, 
 *	major and minor</ul> This string is of the following form :- <b>
 *	cassetteName_majorVersion.minorVersion</b>
 *
 */ 
public class CassetteIdentifier implements Serializable, Cloneable{

    private  String name;
    /**
     * -1 marks a version that has not been set, which checkForCompleteness reports.
     */
    private  int minorVersion = -1;
    private  int majorVersion = -1;
    private  static final String MalformedCidMsg =  
                     "Must be name_majorVersion.minorVersion";
    
    /**
     * Transient, so the row, install flag and error are lost on serialization.
     */
    private transient RowID registrationRow;
    private transient boolean optionalForInstall = true;
    private transient String errorInInstall;
    
    static final long serialVersionUID = -4405823828150071932L;

    //
    // Empty Constructor for a JavaBeans component.
    //
    public CassetteIdentifier(){}

    /*
     * Given a full identifier of the form name_majorVersion.minorVersion,
     * create an new instance of this class using the
     * specified string.
     *
     * This exception is thrown when the <code>String</code>
     * is malformed and cannot describe a valid cassette id. 
     */
    public CassetteIdentifier(String identifier)
        throws MalformedCassetteIdStringException {
        setIdentifier(identifier);
    }
    /**
     * Constructs a CassetteIdentifier from a given name and major
     * and minor versions
     */
    public CassetteIdentifier(String name, int major, int minor){
      setName(name);
      setMajorVersion(major);
      setMinorVersion(minor);
    }
	
    void setRegistrationRow(RowID rowID) {
        registrationRow = rowID;
    }
    
	/**
     * Returns the regRow.
	 * @return RowID
	 */
	RowID getRegistrationRow() {
		return registrationRow;
	}
	
	/**
     * Is this Cassette Optional for installation
     * @return boolean
	 */
	boolean getInstallationOptional() {
		return optionalForInstall;
	}

    void setInstallationOptional(boolean b) {
       optionalForInstall = b;
    }
	
    /**
     * Returns the errorMessageLoadingCassette.
	 * @return String
	 */
	public String getErrorInInstall() {
		return errorInInstall;
	}

	/**
     * Sets the errorMessageLoadingCassette.
	 * @param errorInInstall The errorMessageLoadingCassette to set
	 */
	public void setErrorInInstall(String errorInInstall) {
		this.errorInInstall = errorInInstall;
	}

    
    /**
     * Construct a String that is the tritoken. 
     *
     */
    public String getIdentifier(){
	return toString();
    }
    
    /**
     *  Sets the identifier of the cassette
     *
     * This exception is thrown when the <code>String</code>
     * is malformed and cannot describe a valid cassette id. 
     */
    public void setIdentifier(String identifier) 
	throws MalformedCassetteIdStringException {
    final char EXTENSION_SEP = '_';
    final char VERSION_MINOR_SEP = '.';

    int minorIndex;
    int majorIndex;
    /*
     * The name ends at the last underscore; the major version runs
     * from there to the first "." after it, the minor version follows.
     */
    try{               
	if(identifier == null){
	    throw new MalformedCassetteIdStringException("Null cidString");
	}

	// The last underscore is used, so names may contain underscores: "my_shop_1.2" gives name
	// "my_shop".
	majorIndex   = identifier.lastIndexOf(EXTENSION_SEP);
	// A missing underscore yields -1, which still lets indexOf search from 0, so the check below
	// must test both indexes.
	minorIndex   = identifier.indexOf(VERSION_MINOR_SEP, majorIndex);

	if((majorIndex < 0) || (minorIndex < 0)){
	    throw new MalformedCassetteIdStringException
		(MalformedCidMsg + " : " + identifier);
	}else{
	    setName(identifier.substring(0, majorIndex));
	    setMajorVersion(Integer.parseInt(identifier.
					substring((majorIndex+1),minorIndex)));
	    // Everything after the first dot is parsed, so "a_1.2.3" fails as malformed.
	    setMinorVersion(Integer.parseInt(identifier.
					substring((minorIndex+1))));
	} 
    } catch (NumberFormatException nfe) {
	throw new MalformedCassetteIdStringException
	  (MalformedCidMsg + " : " + identifier);
    }
  }

   /**
    * Set the name of the cassette
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Return the name of the cassette
    */
   public String getName() {
      return name;
   }

   /**
    * Set the major version
    */
   public void setMajorVersion(int maj) {
      this.majorVersion = maj;
   }

   /**
    * Return the major version
    */
   public int getMajorVersion() {
      return majorVersion;
   }

   /**
    * Set the minor version
    */
   public void setMinorVersion(int min) {
      this.minorVersion = min;
   }

   /**
    * Return the minor version of the cassette
    */
   public int getMinorVersion() {
      return minorVersion;
   }

   /**
    * This method checks for the completeness of the identifier. The missing
    * data members are collected and reported in the exception thrown.
    */
   public void checkForCompleteness() throws IncompleteCassetteIdentifierException {
       boolean missing = false;
       String err = "Missing Information: ";
       if(name == null) {
	   missing = true;
	   err += "Cassette Name ";
       }

       if(majorVersion < 0) {
	   missing = true;
	   err += "Cassette Major Version ";
       }

       if(minorVersion < 0) {
	   missing = true;
	   err += "Cassette Minor Version ";
       }

       if(missing) {
	   throw new IncompleteCassetteIdentifierException(err);
       }
   }

   /**
    *  Return a String that is the tritoken id. 
     * @see java.lang.Object#toString()
    */
   public String toString(){
      return name + "_" + majorVersion + "." + minorVersion;
   }

   /**
    * Returns the hashcode for this CassetteIdentifier
    * @return int - name.hashcode + major version + minor version
    */
   public int hashCode(){
	 // For example "a" version 1.2 hashes to "a".hashCode() + 65536 + 2.
	 return (name.hashCode() + (majorVersion << 16) + minorVersion);
   }
   
   public String translateToPath(String separator) {
     String calc = "cassettes" + separator + name;
     // A version of 0 or less adds no path part, so versions 0.0 and -1.-1 share a directory.
     if(majorVersion > 0) {
        calc += separator + "V" + majorVersion;
     }
     if(minorVersion > 0) {
        calc += "M" + minorVersion;
     }
     return calc;
   } 
   
   /**
    * Translates the namespace and name into a name of a JAR file in the file system.
    */
   public File translateToFile() {
	  File f = new File(JECF.getWalletHome(), translateToPath(File.separator)+ File.separator + getName() + ".jar");
	  File base = new File(JECF.getWalletHome(), "cassettes");
	  try {
	     // Same containment rule as CassetteCacheImpl.getCassetteFile, with the separator appended
	     // to the base.
	     if (f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
	        return f;
	     }
	  } catch (IOException ex) {
	     // fall through
	  }
	  throw new IllegalArgumentException("Invalid cassette identifier: " + this);
   }
   
   public boolean equals(Object object){
   	if(object == this)
   	   return true;
   	   
   	if(object instanceof CassetteIdentifier){
   		CassetteIdentifier cid = (CassetteIdentifier)object;
   		// Throws NullPointerException if the other identifier has no name.
   		if(cid.name.equals(name) && 
   				cid.majorVersion == majorVersion && 
   				cid.minorVersion == minorVersion)
   				return true;
   		else
   				return false;
   	}
   	return super.equals(object);
   }
}
