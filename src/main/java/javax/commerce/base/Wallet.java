/*
 * Opens one user's wallet database with a username and password, then opens four table cursors
 * over it: preferences, bean registry, instruments, and a relation between operations and wallet
 * UIs. It also obtains a cassette gate and admin permit, and registers itself for registry
 * callbacks. Callers get role-checked permits and the commerce context; gates are added to that
 * context on the first getContext. Instruments are stored as blobs and rebuilt with their bean
 * class's loader. Instrument notifications and property changes go through a FIFO, and each push
 * starts a new thread whose run() pops and handles one event.
 */
package javax.commerce.base;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.commerce.beans.CommerceBeanException;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Gate;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.Service;
import javax.commerce.beans.WalletUI;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.BeanRegistryCursor;
import javax.commerce.cassette.CassetteRegistry;
import javax.commerce.cassette.RegistryEvent;
import javax.commerce.cassette.RegistryListener;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.database.Authenticator;
import javax.commerce.database.Blob;
import javax.commerce.database.DBGateImpl;
import javax.commerce.database.Database;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gates.CassetteAdminPermit;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.gates.LoggingGate;
import javax.commerce.gates.ServiceGate;
import javax.commerce.gates.ServicePermit;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gates.WalletGate;
import javax.commerce.gates.WalletUserPermit;
import javax.commerce.util.FIFO;

final class Wallet implements WalletGate, Runnable, RegistryListener  {

  private boolean             loggedIn = false;
  /**
   * Guards addGates so gates are added once; it becomes true only when addGates finishes without
   * an escaping exception, so a failed attempt is retried on the next getContext.
   */
  private boolean             addedGates = false;

  private String              walletID;
  private String              pathname;

  private PreferenceCursor    preferenceCursor;
  /**
   * The bean registry and instrument cursors are positioned with setRowID and then read, so every
   * shown reader holds the cursor's lock across both steps.
   */
  private BeanRegistryCursor  beanRegCursor;
  private InstrumentCursor    instrumentCursor;
  private WUIOPRelationCursor wuiopRelationCursor;

  private CommerceContext     context;
  private CassetteGate        casGate;

  private DatabaseGate        dbgate;
  /**
   * Used to load bean classes by BeanID and to remove this listener in close.
   */
  private CassetteAdminPermit cap;

  /** Role required for WalletUserPermit */
  private static Role WALLETUSER_ROLE =
    RoleMgr.getJECFExportedRole( "W_USER" );
  private static Role WALLETOWNER_ROLE =
    RoleMgr.getJECFExportedRole( "W_OWNER" );

  /**
   * InstrumentListener objects notified by InstEvent; addInstrumentListener keeps out nulls and
   * duplicates, and close sets this field to null.
   */
  private Vector instListeners = new Vector();
  /**
   * Shared between the push methods and the threads running run(); each push is matched by exactly
   * one started thread.
   */
  private FIFO eventQueue = new FIFO();

  /**
   * Selected in InstEvent.handleEvent to pick the listener method; property events use 0 instead.
   */
  public static final int INSTRUMENT_ADDED        = 0x10;
  public static final int INSTRUMENT_REMOVED      = 0x11;
  public static final int INSTRUMENT_CHANGED      = 0x12;
  public static final int INSTRUMENTTYPE_ADDED    = 0x13;
  public static final int INSTRUMENTTYPE_REMOVED  = 0x14;
  public static final int INSTRUMENTTYPE_CHANGED  = 0x15;

  /**
   * Steps run in a fixed order: authenticate, put the wallet context into the database gate, open
   * the four tables, then build the cassette gate with the same context and register as listener.
   * A table failure surfaces as an Error that aborts construction. A null username throws
   * NullPointerException before the pathname check.
   */
  Wallet ( String pathname, String username, String password ) throws Exception
  {

    walletID = new String(username);
    this.pathname = pathname;

    if ( pathname == null )
      throw new Error( "User name not found: "+walletID );

    String DatabaseOwnerRoleName = "D_OWNER";
    Authenticator auth = Database.getAuthenticator(pathname);

    auth.getChallenges(pathname);
    dbgate = auth.getConnection(
                                            new Object[]{username,password});
    // Setup CommerceContext, which is set into dbgate
    context = new WalletCContext(this);
    // Database storage then works under this wallet's context; getContext repeats this if the
    // context has been cleared.
    dbgate.setContext(context);
    // Open database TABLE::preferenceCursor
    initPreferenceCursorTable( DatabaseOwnerRoleName );
    // Open database TABLE::beanRegCursor
    initBeanRegistryTable( DatabaseOwnerRoleName );
    // Open database TABLE::instrumentCursor
    initInstrumentTable( DatabaseOwnerRoleName );
    // Open database TABLE::wuiopRelationCursor
    initWUIOPRelationTable( DatabaseOwnerRoleName );

    // Initialise environment (make context)
    casGate = CassetteRegistry.makeCassetteGate(
                  new RoleTicket( "C_ADMIN" ),
                  context);

    // A fresh ticket is made for the permit; the one passed to makeCassetteGate is not reused.
    RoleTicket adminTicket = new RoleTicket("C_ADMIN");
    cap = casGate.getCassetteAdminPermit(adminTicket);
    // From here beanRegistered and the other RegistryListener callbacks reach this wallet until
    // close removes it.
    cap.addRegistryListener(this);

  }

  CassetteGate getCassetteGate() {
    return casGate;
  }

  String getWalletFilename() {
    return pathname;
  }

  /**
   * Each table opener asks for a database owner permit with a new D_OWNER ticket and hands the
   * cursor a W_OWNER ticket; any exception is printed and rethrown as an Error.
   */
  private final void initPreferenceCursorTable(String DatabaseOwnerRoleName)
  {
    try
    {
      RoleTicket dbtick = new RoleTicket("D_OWNER");
      DatabaseOwnerPermit dop =
          dbgate.getDatabaseOwnerPermit(dbtick);
      RoleTicket wotick = new RoleTicket("W_OWNER");
      preferenceCursor = new PreferenceCursor(dop, wotick);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Error("Error opening or creating a table.");
    }
  }

  private final void initBeanRegistryTable(String DatabaseOwnerRoleName)
  {
    try
    {
      RoleTicket dbtick = new RoleTicket("D_OWNER");
      DatabaseOwnerPermit dop =
        dbgate.getDatabaseOwnerPermit(dbtick);
      RoleTicket wotick = new RoleTicket("W_OWNER");
      // The bean registry cursor receives an admin permit wrapping this wallet.
      WalletAdmPrmtImpl wap = new WalletAdmPrmtImpl(this);
      beanRegCursor = new BeanRegistryCursor(wap,dop, wotick);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Error("Error opening or creating a table.");
    }
  }

  private final void initInstrumentTable(String DatabaseOwnerRoleName)
  {
    try
    {
      RoleTicket dbtick = new RoleTicket("D_OWNER");
      DatabaseOwnerPermit dop =
          dbgate.getDatabaseOwnerPermit(dbtick);
      RoleTicket wotick =
          new RoleTicket("W_OWNER");
      // The instrument cursor gets its own separate admin permit instance.
      instrumentCursor =
          new InstrumentCursor(new WalletAdmPrmtImpl(this),dop, wotick);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Error("Error opening or creating a table.");
    }
  }

  private final void initWUIOPRelationTable(String DatabaseOwnerRoleName)
  {
    try
    {
      RoleTicket dbtick = new RoleTicket("D_OWNER");
      DatabaseOwnerPermit dop =
        dbgate.getDatabaseOwnerPermit(dbtick);
      RoleTicket wotick = new RoleTicket("W_OWNER");
      wuiopRelationCursor = new WUIOPRelationCursor(dop, wotick);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Error("Error opening or creating a table.");
    }
  }

  /**
   * Teardown runs in order: stop registry callbacks, dispose both gates, clear fields, then close
   * the database. Any exception ends the method silently, so fields after the failing step keep
   * their values; for example, if dbgate.dispose throws, casGate, cap and dbgate all stay set.
   */
  void close() throws Exception {
    // Also need to close all connections
    // with BeanGates and their client beans

    try {
      cap.removeRegistryListener(this);

      dbgate.dispose();
      casGate.dispose();
      cap = null;

      loggedIn = false;
      walletID = null;
      pathname = null;
      instListeners = null;
      preferenceCursor = null;
      context = null;

      System.out.println("CLOSING DATABASE");
      ((DBGateImpl)dbgate).closeDatabase();

      dbgate = null;
    } catch (Exception e) {
	return;
    }
  }

  /**
   * After close the cursor is null, so this throws NullPointerException.
   */
  DataStore getPreferenceDataStore( String key ) throws IOException {

    return preferenceCursor.getPrefDataStore( key );

  }

  ////////// Wallet Owner's Data
  String  getID() { return walletID; }

  // The following is really owner-specific, but so far, just putting into the wallet.

  // Database properties
  String  getMail()              { return null; }
  String  getEmergencyPassphrase() { return null; }
  String  getWalletLanguage()    { return null; }
  String  getWalletCurrency()     { return null; }

  ////////// WalletGate
  public CommerceContext getContext() {
    // After close clears the context, a new one is built and put into the database gate before
    // returning.
    if ( context == null ) {
      /* Setup the CContext etc. */
      context = new WalletCContext(this);
      /* Make the database storage manager use this context */
      dbgate.setContext(context);
    }

    // The constructor never calls addGates, so the first getContext does it, and later calls retry
    // until it succeeds.
    if ( !addedGates ) addGates(context);

    return context;
  }

  public void setContext( CommerceContext cc ) {
    // Always throws; the context is fixed by the wallet itself.
    throw new Error( "Cannot set the context of WalletGate -- Locked" );
  }

  /**
   * Always throws; close is the teardown path.
   */
  public void dispose() { throw new Error( "Disposing Wallet!!" ); }

  public WalletAdminPermit getWalletAdminPermit( Ticket t ) {
    try {
      // The ticket must validate for the owner role, otherwise the check becomes an Error; each
      // successful call returns a new permit object.
      t.stampTicket( WALLETOWNER_ROLE );
    } catch( TicketNotValidException e ) {
      throw new Error( "Cassette Role Violation" );
    }

    return new WalletAdmPrmtImpl( this );
  }

  public WalletUserPermit getWalletUserPermit( Ticket t ) {
    try {
      // Same check as the admin permit, against the user role.
      t.stampTicket( WALLETUSER_ROLE );
    } catch( TicketNotValidException e ) {
      throw new Error( "Cassette Role Violation" );
    }

    return new WalletUsrPrmtImpl( this );
  }

  //--------------------------------------------------------------------------
  void addInstrument( String db_InstrumentType, RowID db_InstrumentID,
                      Instrument instr ) throws IOException  {

    // The instrument object is wrapped in a Blob and stored under its type and row.
    instrumentCursor.newInstrument( db_InstrumentType, db_InstrumentID,
                                      new Blob(instr) );

  }

  //--------------------------------------------------------------------------
  void updateInstrument( String db_InstrumentType, RowID db_InstrumentID,
                        Instrument instr ) throws IOException  {

      instrumentCursor.updateInstrument( db_InstrumentType, db_InstrumentID,
                                          new Blob(instr) );

  }
  //--------------------------------------------------------------------------
  void deleteInstrument( String db_InstrumentType, RowID db_InstrumentID, Instrument instr )
        throws IOException {
        instrumentCursor.deleteInstrument( db_InstrumentType );
  }
  //--------------------------------------------------------------------------

  BeanID getOperationID( String db_InstrumentType )
          throws NoSuchElementException, IOException
  {
     // Returns the first bean registered under that name, so with duplicates only the first
     // counts; none gives NoSuchElementException.
     Enumeration e = beanRegCursor.beansOfName(db_InstrumentType);
     if (e.hasMoreElements())
        return (BeanID)e.nextElement();
     else
        throw new NoSuchElementException();
  }
  //--------------------------------------------------------------------------

  BeanID findPreferredWalletUI( BeanID db_OperationID)
       throws NoSuchItemException, IOException
  {
     // The relation table yields the UI's bean registry row, which is then read under the cursor
     // lock so another thread cannot move the cursor between setRowID and getBeanID.
     RowID rid = wuiopRelationCursor.findPreferredWalletUI( db_OperationID.beanRowID);
     synchronized( beanRegCursor)
     {
       beanRegCursor.setRowID(rid);
       return beanRegCursor.getBeanID();
     }
  }

  /**
   * Class caches filled lazily by the conditional assignments below; access is unsynchronized, so
   * two threads may both look a class up before one stores it.
   */
  static Class walletUIClass;
  static Class defaultUIClass;
  static Class serviceClass;
  static Class serviceGateClass;
  static Class serviceUIClass;
  static Class instrumentAdminServiceClass;
  static Class cassetteGateClass;
  static Class loggingGateImplClass;
  static Class loggingGateClass;
  static Class walletPeerGateImplClass;
  static Class gateClass;

  /**
   * Falls back in three steps: the default recorded in the relation table, else the first WalletUI
   * bean in the registry, else the DefaultUI class. Any exception in a step, including a missing
   * row, moves on to the next.
   */
  Class getDefaultWalletUI() {

    try
    {
      // first try the wuiop table
      RowID rid = wuiopRelationCursor.findDefaultWalletUI();

      BeanID bid;
      synchronized(beanRegCursor)
      {
        beanRegCursor.setRowID(rid);
        bid = beanRegCursor.getBeanID();
      }
      return cap.loadBeanClassByID( bid);
    }
    catch( Exception e)
    {
      try
      {
        // get first one in beanRegCursor
        Enumeration e2 = beanRegCursor.beansOfType(walletUIClass!=null?walletUIClass: (walletUIClass = classForName( "javax.commerce.beans.WalletUI")));
        if( e2.hasMoreElements() )
        {
          BeanID bid = (BeanID) e2.nextElement();
          return cap.loadBeanClassByID( bid);
        }
      }
      catch( Exception e1)
      {
          // bean database problem
      }
      // if all above fails
      // return DefaultUI bean
      if( defaultUIClass!=null) return defaultUIClass;
      // If DefaultUI is not on the classpath, classForName throws NoClassDefFoundError to the
      // caller.
      return defaultUIClass = classForName( "javax.commerce.gui.defui.DefaultUI");
    }
  }

  /**
   * Attaches every registered Service bean in the UI's context, then adds every ServiceUI bean and
   * the built-in InstrumentAdminService as bean selectors through a SERVICE permit. A failure on
   * one bean is printed and skipped; a CommerceBeanException outside those loops becomes an
   * IOException.
   */
  void addServices( CassetteUserPermit cup, WalletUI wui) throws IOException {

    try {
	// This local shadows the wallet's context field, so services are created in the UI's context.
	CommerceContext context = wui.getContext();

        Enumeration e = beanRegCursor.beansOfType( serviceClass!=null?serviceClass:(serviceClass = classForName("javax.commerce.beans.Service")));
        while ( e.hasMoreElements() ) {
	  BeanID bid = (BeanID) e.nextElement();
	  try {

	    Class sc = cup.loadBeanClassByID( bid );
	    Service service = (Service)context.instantiateBean( sc );

	    service.attachService();
	  } catch( Throwable te ) {
	    System.out.println( "Cannot add service: "+te );
	    te.printStackTrace( System.out );
	  }
        }

	ServiceGate servicegate = (ServiceGate)context.getGate((serviceGateClass!=null?serviceGateClass:( serviceGateClass = classForName("javax.commerce.gates.ServiceGate"))));
	// The permit is fetched only after all services are attached, and it is shared by every
	// selector added below.
	ServicePermit sp = servicegate.getServicePermit( new RoleTicket( "SERVICE" ));

        e = beanRegCursor.beansOfType( serviceUIClass!=null?serviceUIClass:(serviceUIClass = classForName("javax.commerce.beans.ServiceUI")));
        while ( e.hasMoreElements() ) {
	  BeanID bid = (BeanID) e.nextElement();

	  try {
	    Class sc = cup.loadBeanClassByID( bid );
	    sp.addBeanSelector( sc, 0, false );
	  } catch( Throwable te ) {
	    System.out.println( "Cannot add ServiceUI: "+te );
	    te.printStackTrace( System.out );
	  }

	}

	// hardwired instrument admin service
	sp.addBeanSelector( instrumentAdminServiceClass!=null?instrumentAdminServiceClass:(instrumentAdminServiceClass = classForName("javax.commerce.base.InstrumentAdminService")), 2, false );

    } catch( CommerceBeanException e ) {
	e.printStackTrace();
	throw new IOException( e.toString() );
    }

  }

  /**
   * Registers the cassette gate, creates the logging gate and clears its pending running flag,
   * creates the peer gate, then creates every registered Gate bean. A gate bean that fails is
   * printed and skipped; any other exception leaves addedGates false, so the next getContext
   * repeats the whole sequence.
   */
  private void addGates( CommerceContext context ) {
    try {
      /* Add the CassetteGate to the context */
      context.registerGate(cassetteGateClass != null ? cassetteGateClass : (cassetteGateClass=classForName("javax.commerce.gates.CassetteGate")), casGate);

      /* Add the LoggingGateImpl to the context */
      context.instantiateBean(loggingGateImplClass != null ? loggingGateImplClass : (loggingGateImplClass=classForName("javax.commerce.log.LoggingGateImpl")));

      // always turn off the ``running'' flag for the log
      {
        // The logging admin permit is requested with the owner ticket.
        RoleTicket ticket = new RoleTicket("W_OWNER");
        ((LoggingGate)context.getGate(loggingGateClass != null ? loggingGateClass : (loggingGateClass=classForName("javax.commerce.gates.LoggingGate")))).getLoggingAdminPermit(ticket).clearPendingRunningFlag();
      }

      /* Add the WalletPeerGateImpl to the context */
      context.instantiateBean(walletPeerGateImplClass != null ? walletPeerGateImplClass : (walletPeerGateImplClass=classForName("javax.commerce.peers.WalletPeerGateImpl")));

      // instantiate the registered gates
      Enumeration e = beanRegCursor.beansOfType(gateClass!=null?gateClass:(gateClass=classForName("javax.commerce.beans.Gate")));
      while ( e.hasMoreElements() ) {
	BeanID bid = (BeanID) e.nextElement();
	try {
	  Class gc = cap.loadBeanClassByID(bid);
	  Gate gate = (Gate)context.instantiateBean( gc );
	  System.out.println( ">> Added Gate: "+gc.getName());
	} catch( Throwable te ) {
	  System.out.println( "Cannot register gate: "+te);
	  te.printStackTrace( System.out );
	}
      }

      // Reached only if no exception escaped the steps above.
      addedGates = true;
    } catch( Exception e ) {
      e.printStackTrace();
    }

  }

  /**
   * Cassette events need no action here.
   */
  public void cassetteRegistered( RegistryEvent event ) {}
  public void cassetteUnRegistered( RegistryEvent event ) {}

  /**
   * Only category code 7, marked as gate, is acted on: the new gate is created in the wallet's own
   * context. All errors are printed and swallowed; after close the context is null and the
   * resulting exception is caught here.
   */
  public void beanRegistered( RegistryEvent event ) {
    try {
      int bcat = CommerceBeans.catagorizeToInt( event.getBeanClass() );

      switch( bcat ) {

	case 7: // gate
	  {
	    Gate gate = (Gate)context.instantiateBean( event.getBeanClass() );
	    System.out.println( ">> Added Gate: "+event.getBeanClass().getName() );
	  }

	  break;
      }

    } catch( InvalidCommerceBeanException e ) {
      e.printStackTrace();
    } catch( Throwable e2 ) {
      e2.printStackTrace();
    }

  }
  public void beanUnRegistered( RegistryEvent event ) {}

  /**
   * Handles new beans for a given UI: category 3, marked service, is created and attached in the
   * UI's context; category 6, marked service UI, is added as a selector with the same arguments
   * addServices uses. Other categories are ignored.
   */
  public void beanRegisteredUI( RegistryEvent event, WalletUI parent ) {
    try {
      int bcat = CommerceBeans.catagorizeToInt( event.getBeanClass() );

      switch( bcat ) {

	case 3: // service
	  try {

	    Class beanclass = event.getBeanClass();
	    Service service = (Service)parent.getContext().instantiateBean( beanclass );

	    service.attachService();
	  } catch( Exception te ) {
	    System.out.println( "Cannot add service: "+te );
	    te.printStackTrace( System.out );
	  }

	  break;

	case 6: // service UI
	  try {

	    Class beanclass = event.getBeanClass();
	    ServiceGate servicegate = (ServiceGate)parent.getContext().getGate((serviceGateClass!=null?serviceGateClass:(serviceGateClass = classForName("javax.commerce.gates.ServiceGate"))));
	    ServicePermit sp = servicegate.getServicePermit( new RoleTicket( "SERVICE" ));
	    sp.addBeanSelector( beanclass, 0, false );
	  } catch( Exception te ) {
	    System.out.println( "Cannot add ServiceUI: "+te );
	    te.printStackTrace( System.out );
	  }

	  break;
      }

    } catch( InvalidCommerceBeanException e ) {
      e.printStackTrace();
    } catch( Throwable e2 ) {
      e2.printStackTrace();
    }
  }
  public void beanUnRegisteredUI( RegistryEvent event, WalletUI ui ) {}

  //--------------------------------------------------------------------------
  // This is where instrument descriptions are read from the Wallet.

  Instrument getInstrument( CommerceContext gcontext, RowID db_InstrumentID )
          throws InvalidCommerceBeanException {

    // Reads the instrument row, takes its stored bean row and data blob, resolves the BeanID, and
    // deserializes the blob with the loader of that bean's class so the instrument's own class
    // resolves. The result gets the caller's context. IOException becomes
    // InvalidCommerceBeanException; a non-Instrument object throws ClassCastException.
    RowID db_InstrumentBeanID;
    Blob db_InstrumentData;
    Object o = null;
      try
      {
        // Both fields are read under one lock so they come from the same row.
        synchronized(instrumentCursor)
        {
          instrumentCursor.setRowID(db_InstrumentID);
          db_InstrumentBeanID = instrumentCursor.db_InstrumentID;
          db_InstrumentData = instrumentCursor.db_InstrumentData;
        }
        BeanID bid;
        synchronized(beanRegCursor)
        {
          beanRegCursor.setRowID(db_InstrumentBeanID);
          bid = beanRegCursor.getBeanID();
        }
        o = db_InstrumentData.produceObject(cap.loadBeanClassByID(bid).getClassLoader());
        Instrument instr = (Instrument)o;
        instr.setContext(gcontext);
        return instr;
    } catch( IOException e) {
	    e.printStackTrace();
	    throw new InvalidCommerceBeanException( e.toString() );
    }

  }
  //--------------------------------------------------------------------------

  abstract class WalletEvent {
    /**
     * Base for queued work; run() calls handleEvent on a background thread.
     */
    int eventId;
    WalletEvent( int t ) { eventId = t; }

    abstract void handleEvent();
  }

  class InstEvent extends WalletEvent {
    private RowID offendingRow;

    InstEvent( int e, RowID r ) {
      super( e );
      offendingRow = r;
    }

    /**
     * Notifies listeners in registration order; an unknown eventId calls nothing. The listener
     * list is read when the event runs, so listeners added after the push are notified too.
     */
    void handleEvent() {
      for ( int i=0; i<instListeners.size(); ++i ) {
	InstrumentListener il = (InstrumentListener)instListeners.elementAt( i );
	switch( eventId ) {
	  case INSTRUMENT_ADDED:
	    il.instrumentAdded( offendingRow );
	    break;
	  case INSTRUMENT_REMOVED:
	    il.instrumentRemoved( offendingRow );
	    break;
	  case INSTRUMENT_CHANGED:
	    il.instrumentChanged( offendingRow );
	    break;
	  case INSTRUMENTTYPE_ADDED:
	    il.instrumentTypeAdded( offendingRow );
	    break;
	  case INSTRUMENTTYPE_REMOVED:
	    il.instrumentTypeRemoved( offendingRow );
	    break;
	  case INSTRUMENTTYPE_CHANGED:
	    il.instrumentTypeChanged( offendingRow );
	    break;
	}

      }
    }
  }

  class JecfSetPropertyEvent extends WalletEvent {

    String names[];
    String values[];

    JecfSetPropertyEvent( String name, String value ) {
      // Property events do not use eventId.
      super( 0 );

      this.names = new String[1];
      this.names[0] = name;
      this.values = new String[1];
      this.values[0] = value;
    }

    /**
     * The arrays are kept by reference, so caller changes made before the thread runs are what
     * gets applied.
     */
    JecfSetPropertyEvent( String[] names, String[] values ) {
      super( 0 );
      this.names = names;
      this.values = values;
    }

    /**
     * Sets and then persists the properties, in that order.
     */
    void handleEvent() {
      JECF.setJecfProperties( names, values );
      JECF.saveJecfProperties();
    }

  }

  class SystemSetPropertyEvent extends WalletEvent {

    String names[];
    String values[];

    SystemSetPropertyEvent( String name, String value ) {
      super( 0 );

      this.names = new String[1];
      this.names[0] = name;
      this.values = new String[1];
      this.values[0] = value;
    }

    SystemSetPropertyEvent( String[] names, String[] values ) {
      super( 0 );
      this.names = names;
      this.values = values;
    }

    void handleEvent() {
      // Sets the values only; unlike the JECF event, nothing is saved.
      JECF.setSystemProperties( names, values );
    }
  }

  /**
   * Each push starts one thread and each thread pops one event, so events leave the queue in push
   * order, but their handlers run on separate threads and may overlap or finish out of order.
   */
  public void run() {
    WalletEvent we = (WalletEvent)eventQueue.pop();
    if ( we == null ) return;  // Exit from run.

    we.handleEvent();
  }

  void addInstrumentListener( InstrumentListener il ) {
    // indexOf compares with equals, so an equal listener is not added twice.
    if ( instListeners.indexOf( il ) < 0  &&  il != null )
      instListeners.addElement( il );
  }

  void removeInstrumentListener( InstrumentListener il ) {
    if ( il != null )
      instListeners.removeElement( il );
  }

  void removeInstrumentListeners() {
    instListeners.removeAllElements();
  }

  void pushInstEvent( int eventType, RowID r ) {
    // With no listeners the event is dropped and no thread starts; a listener added later never
    // sees it.
    if ( instListeners.size() == 0 ) return;

    eventQueue.push( new InstEvent( eventType, r ) );
    JECF.makeThread( this ).start();
  }

  void instrumentAdded( RowID r ) {
    pushInstEvent( INSTRUMENT_ADDED, r );
  }

  void instrumentRemoved( RowID r ) {
    pushInstEvent( INSTRUMENT_REMOVED, r );
  }

  void instrumentChanged( RowID r ) {
    pushInstEvent( INSTRUMENT_CHANGED, r );
  }

  void instrumentTypeAdded( RowID r ) {
    pushInstEvent( INSTRUMENTTYPE_ADDED, r );
  }

  void instrumentTypeRemoved( RowID r ) {
    pushInstEvent( INSTRUMENTTYPE_REMOVED, r );
  }

  void instrumentTypeChanged( RowID r ) {
    pushInstEvent( INSTRUMENTTYPE_CHANGED, r );
  }

  void setJecfProperties( String[] names, String[] values ) {
    // Mismatched array lengths drop the request silently; the single-value setters need no such
    // check.
    if ( names.length != values.length ) return;

    eventQueue.push( new JecfSetPropertyEvent( names, values ) );
    JECF.makeThread( this ).start();
  }

  void setJecfProperty( String name, String value ) {
    eventQueue.push( new JecfSetPropertyEvent( name, value ) );
    JECF.makeThread( this ).start();
  }

  void setSystemProperty( String name, String value ) {
    eventQueue.push( new SystemSetPropertyEvent( name, value ) );
    JECF.makeThread( this ).start();
  }

  void setSystemProperties( String[] names, String[] values ) {
    if ( names.length != values.length ) return;

    eventQueue.push( new SystemSetPropertyEvent( names, values ) );
    JECF.makeThread( this ).start();
  }

  String getSystemProperty( String name ) {
    // Read directly rather than queued, so a value set just before may not be visible yet; for
    // example, setSystemProperty("a","1") followed at once by getSystemProperty("a") can still
    // return the old value.
    return JECF.getSystemProperty( name );
  }

  // Utility routine
  static Class classForName( String s)
  { try
    {
       // Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy cache
       // expressions above need no catch.
       return Class.forName(s);
    }
    catch( ClassNotFoundException e)
    {
       throw new NoClassDefFoundError(e.getMessage());
    }
  }
  //----------------------------------------------------------------------------

}
