/*
 * Loads classes for one cassette and signs each one with identities built from that cassette's
 * registry roles. A request first goes to findClassInCassette, which checks a per-package
 * ownership state and then a class cache whose entries can rebuild their class from the cassette's
 * bytes. If that fails, loadClass tries the bundled RoleTicket class in security mode, then the
 * system class path, then the cassettes this one depends on. It records the outcome per package so
 * later lookups skip useless searches. A cycle check, shared through a Hashtable keyed by cassette
 * identifier, stops dependency chains that loop back.
 */
package javax.commerce.cassette;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Identity;
import java.security.KeyManagementException;
import java.util.Hashtable;

import javax.commerce.base.JECF;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.util.Debug;
import javax.commerce.util.SelfCleaningHashtable;
import javax.commerce.util.StreamUtil;

import sun.applet.AppletClassLoader;
import sun.misc.Ref;
import sun.security.provider.SystemSigner;
import sun.tools.jar.Manifest;

abstract class CasClsLdrImpl extends AppletClassLoader implements CassetteClassLoader
{
  /**
   * The three package states are compared with ==, so loaderHandlesPackage must return these exact
   * instances, not new Integers of equal value.
   */
  static final Integer LOADER_HANDLES_PACKAGE_FALSE=new Integer(0);
  static final Integer LOADER_HANDLES_PACKAGE_TRUE=new Integer(1);
  static final Integer LOADER_HANDLES_PACKAGE_UNKNOWN=new Integer(2);
  static final String ECLIPSE_MESSAGE="Cassette packages may not eclipse other cassettes or the classpath.";
  private static final String TICKET_CLASSNAME="javax.commerce.cassette.RoleTicket";

  /**
   * Shared by all loaders. It is filled either by initSecurity from the system class path or
   * lazily in loadClass from a bundled data resource.
   */
  private static byte ticketClassBytes[]=null;
  private static String THISCLASSNAME=classForName("javax.commerce.cassette.CasClsLdrImpl").getName();

  /**
   * Maps a package name to one of the state constants. UNKNOWN is never stored, so a missing entry
   * means loaderHandlesPackage is asked again.
   */
  private Hashtable packageMap=new Hashtable();
  private SelfCleaningHashtable classCache=new SelfCleaningHashtable();

  private Class ticketClass; /* RoleTicket class defined by this loader in security mode */

  private CassetteIdentifier cid;
  private CassetteRegistry registry;
  private Role myRoles[];
  private Identity[] identity;
  private CassetteIdentifier[] dependencies;
  private static URL appletClassLoaderURL=null;
  static {
    // If the JECF home cannot be resolved, the URL stays null and the error is only printed, so
    // every loader is then built with a null base URL.
    try { appletClassLoaderURL=new URL("file",null,0,JECF.getJecfHome().getCanonicalPath()); }
    catch (Throwable t) { t.printStackTrace(); }
  }

  private CasClsLdrImpl() { super(appletClassLoaderURL); }

  protected CasClsLdrImpl(CassetteIdentifier cid,CassetteRegistry registry,
			CassetteIdentifier[] dependencies) throws CassetteClassLoaderException {
    this();
    this.cid=cid;
    this.dependencies=dependencies;
    this.registry=registry;

    try {
      // Builds one Identity per role, in role order, for stampSigners to attach to every class
      // this loader defines.
      myRoles=this.registry.getCassetteRoles(cid);
      // With no roles, identity stays null and stampSigners leaves this cassette's classes
      // unsigned.
      if(myRoles==null) return;

      if(Debug.cassettes) Debug.cas ("Forming Identity Vector for "+cid);
      identity=new Identity[myRoles.length];

      for(int i=0;i<myRoles.length;i++) {
	// The CASSETTE role reuses the platform's cassette identity. Every other role gets a new
	// signer holding its public key and certificate, which needs the role to be an X509RoleImpl or
	// the cast fails into the catch below.
	if(myRoles[i].getRoleName().equals("CASSETTE")) identity[i] = JECF.getCassetteIdentity();
	else {
          identity[i]=new SystemSigner(myRoles[i].getRoleName());
          identity[i].setPublicKey (myRoles[i].getPublicKey());

          X509RoleImpl certRole=(X509RoleImpl)myRoles[i];
          identity[i].addCertificate (certRole.getCertificate());
          if(Debug.cassettes) Debug.cas ("Adding Verified Signature "+identity[i].getName()+" to Identity Vector");
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure here leaves the loader without roles; the exception is printed, not thrown.
      myRoles=null;
    }
  }

  public abstract byte[] getResourceAsByteArray (String target);
  public abstract InputStream getResourceAsStream (String target);
  public abstract Manifest getManifest();
  public abstract String[] getRoleNames();
  protected abstract Integer loaderHandlesPackage (String packname); //returns LOADER_HANDLES_PACKAGE_UNKNOWN when unsure; findClassInCassette then decides.
  protected abstract void unload();


  public final CassetteIdentifier getCassetteIdentifier() { return cid; }
  public final CassetteIdentifier[] getDependencies() { return dependencies; }

  /**
   * "a.b.C" gives "a.b"; a name with no dot, such as "C", gives the empty package "".
   */
  private final String getPackageName (String in)
    {
      int cutPoint = in.lastIndexOf ('.');
      if (cutPoint < 0) return "";
      return in.substring (0, cutPoint);
    }

  public final void flushCaches()
    {
    }


  /**
   * Reads "a.b.C" as the resource "a/b/C.class", defines it in this loader and stamps the signers.
   * Missing bytes and a signer failure both surface as ClassNotFoundException.
   */
  private final Class makeTheClass (String className) throws ClassNotFoundException
    {
      if(Debug.cassettes) Debug.cas ("(Trying to load: "+className+" from "+toString()+" )");
      String classFileName = className.replace ('.', '/');
      byte classBytes[]= getResourceAsByteArray (classFileName + ".class");
      if (classBytes == null) throw new ClassNotFoundException();

      Class theClass = defineClass (className, classBytes, 0, classBytes.length);
      if (theClass != null)
          {
	    try { stampSigners (theClass); } catch (KeyManagementException ke) { ke.printStackTrace(); throw new ClassNotFoundException (ke.getLocalizedMessage()); }
	    return theClass;
	  }
      else throw new ClassNotFoundException (className);
    }

  /**
   * Cache holder built on sun.misc.Ref: when get finds no held class it calls reconstitute, which
   * defines the class again from the cassette and counts how often that happened.
   */
  static class ClassRef extends Ref
    {
      private CasClsLdrImpl owner;
      String classname;
      private int reloadCount;

      public ClassRef (CasClsLdrImpl cl,String s) { owner=cl; classname=s; }
      public int getReloadCount() { return reloadCount; }

      public Object reconstitute() {
        Class newOne=null;
        try {
	   reloadCount++;
	   newOne=owner.makeTheClass(classname);
	   return newOne;
        } catch (ClassNotFoundException cnf) { }
        finally {
	   // In debug mode a stack trace is printed when a java.* class is rebuilt or when any class
	   // is rebuilt more than once.
	   if (newOne!=null && Debug.cassettes) {
	      Debug.cas ("Reconstituting "+classname+" for the "+reloadCount+" time.");
	      if(classname.startsWith("java.")) { (new Exception(classname)).printStackTrace();}
	      if(reloadCount>1) (new Exception(classname)).printStackTrace();
	   }
	}
	// Returning null makes get yield null, which the caller turns into ClassNotFoundException.
	return null;
      }
    }

   final Class findClassInCassette (String packname,String className) throws ClassNotFoundException
     {
       Class theClass=null;

       Integer state=(Integer)packageMap.get (packname);
       if (state==null)
	   {
	     // UNKNOWN answers are not cached, so the question is asked again on each call until a
	     // class from the package loads.
	     if ( (state=loaderHandlesPackage (packname)) != LOADER_HANDLES_PACKAGE_UNKNOWN) packageMap.put (packname, state);
       }
       if(state==LOADER_HANDLES_PACKAGE_FALSE) throw new ClassNotFoundException();

       ClassRef ref=null;

       // A cached ref whose class has been dropped returns null from get here and falls through to
       // a fresh definition below.
       synchronized (classCache) { ref=(ClassRef)classCache.get (className); if(ref!=null)theClass=(Class)ref.get(); }
       if (theClass != null)
          {
	     if(Debug.cassettes) Debug.cas ("(Loading: "+className+" from "+toString()+" cache)");
	    return theClass;
          }

	synchronized (classCache) {
 	  Ref r=new ClassRef (this,className);
	  // get on a fresh ref calls reconstitute, which runs makeTheClass; null means the class is
	  // not in this cassette.
	  theClass=(Class)r.get();
	  if(theClass==null) throw new ClassNotFoundException(className);
          classCache.put (className, r);
          // A successful load shows the package lives here, so UNKNOWN is promoted to TRUE.
          if (state==LOADER_HANDLES_PACKAGE_UNKNOWN) packageMap.put (packname, LOADER_HANDLES_PACKAGE_TRUE);
        }
        return theClass;
     }

  final public synchronized Class loadClass (String className) throws ClassNotFoundException
   {
      return loadClass(className,null);
   }

  final synchronized public Class loadClass (String className, boolean resolve) throws ClassNotFoundException
   {
      return loadClass(className,null);
   }

  /**
   * xRef is null for outside callers and is created only when dependencies must be searched.
   */
  final synchronized Class loadClass (String className, Hashtable xRef) throws ClassNotFoundException
    {
      Class resultingLoadClass=null;
      if (xRef != null) {
        // Example: cassette A asks its dependency B, and B asks A again. A finds its own cid
        // already in xRef and throws instead of recursing.
        if (xRef.get (cid) != null)
              throw new ClassNotFoundException("Circular Dependency: "+className);
        xRef.put (cid, this);
      }

      String packname=getPackageName (className);

      try {
        resultingLoadClass= findClassInCassette (packname,className);
      }
      catch (ClassNotFoundException e) {
	 /* In security mode the RoleTicket class is defined from the bundled class bytes */
        if (RoleMgr.securityMode && className.equals (TICKET_CLASSNAME)) {
            // The class is kept per loader so this name is defined here only once; a second
            // defineClass of the same name in one loader would fail.
            if(ticketClass!=null) resultingLoadClass=ticketClass;
            else {
                if(ticketClassBytes==null)
                   try {
                      ticketClassBytes=StreamUtil.loadStream(CommerceBeans.getDefaultContext().getInputStream(null,"javax/commerce/cassette/ticketclassbytes.data"));
               } catch (IOException io) { io.printStackTrace(); throw new SecurityException("Cannot find RoleTicket class"); }

               try {
                 resultingLoadClass=defineClass (className, ticketClassBytes, 0, ticketClassBytes.length);
                 stampSigners(resultingLoadClass);
                 ticketClass=resultingLoadClass;
               } catch (KeyManagementException ke) { throw new ClassNotFoundException(ke.getLocalizedMessage()); }
            }
            return resultingLoadClass;
        }

        Integer state=(Integer) packageMap.get (packname);
        // A package owned by this cassette may not be completed from the class path or other
        // cassettes.
        if (state==LOADER_HANDLES_PACKAGE_TRUE) {
	     throw new ClassNotFoundException (ECLIPSE_MESSAGE);
        }
        else {
	  // Order after a miss: the system class path first, then dependencies through
	  // CassetteManager. Both share xRef, so the cycle check spans the whole chain.
	  try { resultingLoadClass=super.findSystemClass(className); }
  	  catch (ClassNotFoundException ce) {
	    CassetteManager manager=CassetteManager.getInstance(registry);
	    if(xRef==null) { xRef=new Hashtable(); xRef.put(cid,this); }
	    resultingLoadClass=manager.loadClassFromDependencies(this,packname,className,xRef);
  	  }
	  if(resultingLoadClass==null) throw new ClassNotFoundException();
	  // Recording FALSE makes later requests for this package fail fast in findClassInCassette and
	  // go straight to the outside search.
	  packageMap.put (packname, LOADER_HANDLES_PACKAGE_FALSE);
        }
      }
      return resultingLoadClass;
   }

  /**
   * Preloads the RoleTicket bytes from the system class path. A failure is printed and leaves the
   * bytes null for the lazy load in loadClass.
   */
  public static void initSecurity()
    {
      if(ticketClassBytes==null) {
	   try { ticketClassBytes=getTrustedClassbytes(TICKET_CLASSNAME); }
	   catch (Exception e) { e.printStackTrace(); return; }
      }
    }

  private final static byte[] getTrustedClassbytes (String className) throws IOException {
    String classFileName=className.replace ('.','/')+".class";
    Class systemClass=classForName("javax.commerce.cassette.CasClsLdrImpl");
    ClassLoader cl=systemClass.getClassLoader();
    // The bytes are read only when this class came from the bootstrap or system class loader.
    if(cl!=null && cl!=ClassLoader.getSystemClassLoader()) throw new IOException("Attempt being made to spoof TrustedClassbytes!!!");
    InputStream is=ClassLoader.getSystemResourceAsStream(classFileName);
    if(is!=null) {
        byte[] bytes=StreamUtil.loadStream(is);
	is.close();
	return bytes;
    }
    throw new IOException("Cannot locate class "+'"'+className+'"');
  }

    final Role[] getRoles() { return myRoles; }

    public final boolean getSecurityMode() { return RoleMgr.securityMode; }

    final void stampSigners (Class theClass)  throws KeyManagementException
   {
    if(identity==null) {
       return;
    }
    setSigners(theClass,identity);
   }

   /**
    * Two null-free arrays of equal length with the same bytes match; a null on either side never
    * matches, while two empty arrays do.
    */
   public static final boolean byteCompare (byte[] a,byte b[]) {
	if(a==null || b==null) return false;
	if(a.length!=b.length) return false;
	for(int i=0;i<a.length;i++) if(a[i]!=b[i]) return false;
	return true;
    }

  static void dbg (Exception e) { Debug.printMessage(e); Debug.printStackTrace(e); }
  /**
   * These helpers print only when cassette debugging is on; dbg and fatalError(Exception) always
   * print.
   */
  static void debug (String s) { if (Debug.cassettes) Debug.cas (THISCLASSNAME+": "+s); }
  static void output (String s) { if (Debug.cassettes) Debug.cas (THISCLASSNAME+": "+s); }
  static void error (String s) { if (Debug.cassettes) Debug.cas (THISCLASSNAME+": "+s); }
  static void fatalError (String s) { if (Debug.cassettes) Debug.cas(THISCLASSNAME+": "+s); }
  static void fatalError (Exception e) { Debug.printStackTrace(e); }

  public String toString() { return "CasClsLdrImpl_"+cid; }

  /**
   * Wraps a missing class as NoClassDefFoundError, so the static field that uses it fails class
   * initialisation instead of holding null.
   */
  static Class classForName(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
}
