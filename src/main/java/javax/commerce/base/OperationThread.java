/*
 * Runs one commerce operation described by a JCM on its own thread. The static startOperation
 * methods build and start the thread. Its run method logs into a wallet, gets admin and logging
 * permits, records or finds a pending log entry, runs any required bean installation, resolves the
 * operation class, sets up or reuses a wallet UI frame, then instantiates, configures and begins
 * the operation bean, or resumes it from a checkpoint. The thread registers itself as the
 * operation's TransactedListener, so later checkpoint, completion, cancel and failure callbacks
 * update the operation log and notify the TransactionListener. Wallet UIs are shared between
 * threads through a static cache whose UIPackage entries count their users.
 */
package javax.commerce.base;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Operation;
import javax.commerce.beans.Service;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.beans.WalletUI;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.RegistryEvent;
import javax.commerce.cassette.RegistryListener;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.Blob;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.gates.CassetteAdminPermit;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.LoggingGate;
import javax.commerce.gates.ServiceGate;
import javax.commerce.gates.ServicePermit;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gui.HTTPAuth;
import javax.commerce.gui.InfoDialog;
import javax.commerce.gui.NoticeDialog;
import javax.commerce.gui.TrustedFrame;
import javax.commerce.log.LogCompletedRecord;
import javax.commerce.log.LogPendingRecord;
import javax.commerce.util.Debug;
import javax.commerce.util.ErrorOperation;
import javax.commerce.util.Money;

import sun.net.www.protocol.http.HttpURLConnection;

public class OperationThread extends JECFThread implements TransactedListener {
  /**
   * Static cache shared by every operation thread. It maps a WalletUI bean name to its UIPackage;
   * in the setupContext fallback the key is the operation class name or "Error" instead.
   */
  private static Hashtable uiCache = new Hashtable();

  private Wallet wallet;

  private CassetteGate casGate;

  private LoggingGate logGate;

  /**
   * Each constructor sets this and jcm to the same JCM.
   */
  private JCM jcm_s;

  private JCM jcm;

  /**
   * Receives a TransactionEvent with code 1 on completion and -2 on failure or cancel. It is null
   * for threads built with the JCM-only or checkpoint constructors.
   */
  private TransactionListener listener;

  private CassetteAdminPermit cap;

  private WalletAdminPermit wap;

  private ServicePermit servicePermit;

  private LoggingAdminPermit logPermit;

  private String opName;

  private BeanID operationID;

  private Class opClass;

  private Operation operation;

  /**
   * Extra TransactedListeners that executeOperation attaches to the operation. InstallAdaptor adds
   * itself here before the thread starts. cleanupOperation sets this to null, so
   * failureNotification checks for null.
   */
  private Vector additionalListeners = new Vector();

  private AppletContext appletContext;

  private CommerceContext opContext;

  /**
   * Token returned by addBeanSelector; cleanupOperation uses it to clear the selector's pending
   * state.
   */
  private Object selectorToken;

  /**
   * Set only by the recovery constructor. When it is non-null, executeOperation calls
   * beginAtCheckpoint instead of begin.
   */
  private Serializable checkpoint;

  private WalletUI wui;

  private UIPackage uipak;

  /**
   * Static flag set by the JCM-only constructor and never reset. Once it is set, quit and a failed
   * login in any thread call System.exit.
   */
  private static boolean isApplication;

  /**
   * The first applet context seen by the applet constructor, reused by threads started without an
   * applet.
   */
  private static AppletContext cachedAppletContext = null;

  /**
   * Key of this operation's pending log record. It stays null if inserting the record failed, and
   * the checkpoint, complete and cancel handlers then skip logging.
   */
  private Object operationLogId;

  /**
   * Kills every cached UI by passing each package's frame to quit(TrustedFrame).
   */
  static void quit() {
    System.out.println("Exiting");
    Enumeration i = uiCache.elements();
    while (i.hasMoreElements()) {
      OperationThread.quit(((UIPackage) i.nextElement()).frame);
    }
  }

  /**
   * Kills each cached package whose frame is f. The shutdown branch runs only when the cache is
   * left empty.
   */
  static void quit(TrustedFrame f) {
    System.out.println("Killing UI");
    Enumeration i = uiCache.elements();
    while (i.hasMoreElements()) {
      UIPackage u = (UIPackage) i.nextElement();
      if (u.frame == f) u.kill(uiCache);
    }
    // Once no UI is left, the open wallet is closed. In application mode the JVM then exits;
    // otherwise the JECF thread group is destroyed.
    if (uiCache.size() == 0) {
      Wallet ow = JECF.getOpenWallet();
      if (ow != null) {
        try {
          JECF.closeWallet(ow);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (isApplication) {
        System.exit(0);
      }
      System.out.println("Stopping threads");
      JECFThread.destroyJECFThreadGroup();
    }

  }

  /**
   * Constructor used by InstallAdaptor for nested installs. It marks the process as an
   * application, and the thread name is the operation name plus a unique ID.
   */
  OperationThread(JCM jcm) throws JCMException, Exception {
    // JCM (property) constructor
    super(new String(jcm.getOperation() + "-" + JECF.getUniqueID()));
    isApplication = true;
    listener = null;
    appletContext = cachedAppletContext;
    this.jcm = jcm;
    jcm_s = jcm;
  }

  /**
   * Recovery constructor used by startOperation(jcm, checkpoint). It keeps the checkpoint so the
   * operation resumes rather than starts over.
   */
  OperationThread(JCM jcm, Serializable checkpoint, boolean xx)
      throws JCMException, Exception {
    // JCM (property) constructor
    super(new String(jcm.getOperation() + "-" + JECF.getUniqueID()));
    listener = null;
    appletContext = cachedAppletContext;
    this.jcm = jcm;
    jcm_s = jcm;
    this.checkpoint = checkpoint;
  }

  OperationThread(JCM jcm, TransactionListener listener)
      throws JCMException, Exception {
    // JCM (property) constructor
    super(new String(jcm.getOperation() + "-" + JECF.getUniqueID()));
    this.listener = listener;
    appletContext = cachedAppletContext;
    this.jcm = jcm;
    jcm_s = jcm;
  }

  /**
   * With an applet, the JCM's base URL becomes the applet code base and the applet's context is
   * kept. The first such context is cached for threads created later without an applet.
   */
  OperationThread(JCM jcm, Applet applet, TransactionListener listener)
      throws JCMException, Exception {
    // JCM (property) constructor
    super(new String(jcm.getOperation() + "-" + JECF.getUniqueID()));
    this.listener = listener;
    if (applet != null) {
      jcm.setBaseURL(applet.getCodeBase());
      appletContext = applet.getAppletContext();
      if (cachedAppletContext == null) {
        cachedAppletContext = appletContext;
      }
      System.out.println("APPLET STARTED OPERATION: AppletContext="
          + appletContext);
    }
    else {
      appletContext = cachedAppletContext;
    }
    this.jcm = jcm;
    jcm_s = jcm;
  }

  /**
   * Shared lock that makes logins from several operation threads run one after another.
   */
  static Object ob = new Object();

  /**
   * Steps run in a fixed order: permits need the wallet from login, and logging needs logPermit.
   * installationCheck must succeed before the operation is looked up. setupContext creates the
   * opContext and wui that prepareOperation uses. Any Throwable ends in failureNotification.
   */
  public void run() {

    synchronized (ob) {
      try {
        // On a login failure the listener is told at once. In application mode the JVM exits;
        // otherwise control goes on to the second block.
        login();
      }
      catch (Throwable t) {
        t.printStackTrace();
        failureNotification();

        // done with operation so decide if we should quit
        if (isApplication) {
          System.exit(0);
        }
      }

    }

    try {
      RoleTicket rt = new RoleTicket("W_OWNER");
      // Owner and cassette-admin permits are both needed later: wap for the OperationGate, cap for
      // loading bean classes and the install driver.
      wap = wallet.getWalletAdminPermit(rt);

      casGate = wallet.getCassetteGate();
      RoleTicket cas_rt = new RoleTicket("C_ADMIN");
      cap = casGate.getCassetteAdminPermit(cas_rt);
    
      // get the LoggingAdminPermit
      RoleTicket log_rt = new RoleTicket("W_OWNER");
      // The LoggingGate Class object is resolved once and cached in a static field.
      logGate = (LoggingGate) wallet.getContext().getGate(
          loggingGateClass != null ? loggingGateClass
              : (loggingGateClass = classForName("javax.commerce.gates.LoggingGate")));
      logPermit = logGate.getLoggingAdminPermit(log_rt);
      
      // A JCM already flagged as logged reuses its pending record through
      // pendingOperationIdfromJcm. Otherwise a new pending record is inserted.
      if (!jcm.getIsLogged()) {
        //log this JCM in the db        
        operationLogId = logNewJCM(jcm);
      } 
      else {
        operationLogId = logPermit.pendingOperationIdfromJcm(jcm);
      }
           
      // check if the "install" field is set
      installationCheck(jcm);

      // installationCheck throws if a required install fails, which skips the lookup and lands in
      // the catch below.
      opName = jcm.getOperation();
      lookupOperation(opName);

      // find and initialize the UI
      setupContext();

      // jcm ready and context ready, create prepare operation
      prepareOperation();

      // execute operation
      executeOperation();
    }
    catch (Throwable t) {
      t.printStackTrace();
      failureNotification();
    }
  }

  /**
   * Builds a pending record holding the operation name, the serialized JCM, the running flag and a
   * description defaulting to "none". Returns the new record's key, or null if any step throws.
   */
  private Object logNewJCM(JCM jcm) {
    LogPendingRecord logRec = new LogPendingRecord();
    try 
    {
      logRec.db_operationName = jcm.getOperation();
      // The flag is set before the JCM is copied into the Blob, so the stored JCM already reads as
      // logged. A run started from that stored JCM then takes the lookup branch instead of
      // inserting a second record.
      jcm.setIsLogged(true);
      logRec.db_jcm = new Blob(jcm);
      logRec.db_running = LogPendingRecord.RUNNING_FLAG;
      
      String desc = jcm.getStringWithDefault(JCM.JCM_DESCRIPTION, "none");
      logRec.db_description = desc;
      
      return logPermit.logOperationInsert(logRec);
    }
    catch(Exception e) 
    {  e.printStackTrace();
    }
    
    return null;
  }

  /**
   * Loops until LoginToWallet returns without throwing, showing an error dialog after each
   * failure. The null check covers a call that returns normally but gives no wallet.
   */
  private void login() throws Exception {
    boolean ll = false;

    wallet = null;

    JECF.dbg("OPERATION THREAD RUNNING.. ABOUT TO LOGIN");

    while (ll == false) {
      try {
        wallet = JECF.LoginToWallet();
        ll = true;
      }
      catch (Throwable t) {
        t.printStackTrace();
        InfoDialog.doDialog("Error", "Invalid username or password.");
      }
    }

    if (wallet == null) {
      throw new Exception("Cannot open wallet!");
    }

    JECF.dbg("LOGIN COMPLETE");
    opContext = wallet.getContext();

  }

  /**
   * The "install" operation maps straight to the installer class and leaves operationID null. Any
   * other name is resolved to a BeanID and its class loaded through the cassette admin permit. On
   * failure both stay null and opName becomes "Error", so setupContext uses the default UI and
   * prepareOperation builds an ErrorOperation.
   */
  private void lookupOperation(String opName) throws Exception {
    if (opName.equals("install")) {
      //special case for the installer
            opClass = installOperationClass != null
          ? installOperationClass
          : (installOperationClass = classForName("javax.commerce.install.InstallOperation"));
      return;
    }

    try {

      operationID = wallet.getOperationID(opName);
      opClass = cap.loadBeanClassByID(operationID);
    }
    catch (Throwable t) {
      t.printStackTrace();
      operationID = null;
      opClass = null;
      this.opName = "Error";

    }
  }

  /**
   * Picks the WalletUI class: the wallet default when there is no operation ID or no preference is
   * found, otherwise the preferred one. That UI's bean name is the cache key. A missing entry
   * creates a new frame and registers its services; a cached one is reused with its count raised
   * and a fresh operation context.
   */
  private void setupContext() throws Exception {
    BeanID preferredUIID = null;
    Class preferredWalletUI = null;
    String cn;

    try {
      // find the preferred WalletUI
      if (operationID == null)
        preferredWalletUI = this.wallet.getDefaultWalletUI();
      else {
        try {
          preferredUIID = wallet.findPreferredWalletUI(operationID);
          preferredWalletUI = cap.loadBeanClassByID(preferredUIID);
        }
        catch (NoSuchItemException e) {
          preferredWalletUI = wallet.getDefaultWalletUI();
        }
      }

      try {
        cn = CommerceBeanIntrospector.getCommerceBeanInfo(preferredWalletUI)
            .getBeanName();
      }
      catch (Exception ex) {
        ex.printStackTrace();
        cn = null;
      }
      // If cn is null, Hashtable.get throws NullPointerException, which the outer catch turns into
      // the placeholder path.
      uipak = (UIPackage) uiCache.get(cn);

      // if we don't have an available WalletUI, then initialize a new one
      if (uipak == null) {
        try {
          TrustedFrame otf = initializeWalletUI(cn, preferredWalletUI);
          uipak = new UIPackage(wui, otf);
          uiCache.put(cn, uipak);
          wallet.addServices(cap, wui);
        }
        catch (Throwable t) {
          t.printStackTrace();
          // uipak is non-null here only if the UIPackage was built and the failure came later, in
          // put or addServices. In that case the half-registered package is removed, and all
          // wallets close when no UI remains.
          if (uipak != null) {
            uipak.kill(uiCache);
            if (uiCache.size() <= 0) JECF.closeAllWallets();
          }
          if (!(t instanceof ThreadDeath)) NoticeDialog.display(opContext,
              null, "Serious Error", t.toString());
          throw new Exception(t.toString());
        }
      }
      // if the WalletUI is available, then just grab it
      else {
        wui = uipak.walletui;
        uipak.incCount();
        // create the operation context
        opContext = new OperationCContext(wui.getContext(), appletContext);
      }

    }
    catch (Exception e) {
      // Fallback: a placeholder package with no UI and no frame is cached under the operation
      // class name or "Error". Its constructor fails on the null UI and catches that, so it has no
      // bean info and kill later removes it by value.
      e.printStackTrace();
      cn = opClass == null ? "Error" : opClass.getName();
      uipak = (UIPackage) uiCache.get(cn);
      if (uipak == null) {
        uipak = new UIPackage(null, null);
        uiCache.put(cn, uipak);
      }
      else uipak.incCount();
    }
  }

  /**
   * An OperationGate is registered only for operations found by ID. A missing class becomes an
   * ErrorOperation handed the JCM. Otherwise bean properties come from the "install" or "op"
   * sub-JCM.
   */
  private void prepareOperation() throws Exception

  {
    if (operationID != null) {
      OpGateImpl og2 = new OpGateImpl(opContext, operationID, wap, cap, jcm);
      opContext.registerGate(operationGateClass != null
          ? operationGateClass
          : (operationGateClass = classForName("javax.commerce.gates.OperationGate")),
          og2);
      if (Debug.beans) {
        Debug.bns("Operation ID = " + operationID);
      }
    }

    if (opClass == null) {
      // Could not find the requested Operation, so fall back
      operation = (Operation)opContext.instantiateBean(errorOperationClass != null
          ? errorOperationClass
          : (errorOperationClass = classForName("javax.commerce.util.ErrorOperation")));
      ((ErrorOperation) operation).setJCM(jcm);
    }
    else {
      operation = (Operation) opContext.instantiateBean(opClass);

      // get "op" node under JCM and configure the operation
      JCM my_jcm;
      if (opName.equals("install"))
        my_jcm = jcm.getJCM("install");
      else
        my_jcm = jcm.getJCM("op");

      my_jcm.setBeanProperties(operation);
    }

    // a Service attaches itself; any other operation gets a bean selector
    if (wui != null) {
      // Only when a WalletUI exists: a Service attaches itself; any other bean gets a selector
      // through a SERVICE permit, which is then selected by the name the permit reports for it.
      if (operation instanceof Service) ((Service) operation).attachService();
      else {
        ServiceGate sg;

        sg = (ServiceGate) opContext.getGate(serviceGateClass != null
            ? serviceGateClass
            : (serviceGateClass = classForName("javax.commerce.gates.ServiceGate")));

        RoleTicket rt = new RoleTicket("SERVICE");
        servicePermit = sg.getServicePermit(rt);

        selectorToken = servicePermit.addBeanSelector(operation,
            2, true);
        String selectorName = servicePermit.getSelectorName(selectorToken);
        servicePermit.selectBean(selectorName);
      }
    }

  }

  /**
   * Listeners are attached before begin, so events fired during begin reach them. An Exception
   * shows a dialog when a UI exists and calls failureNotification. Other Errors do the same after
   * a stack trace, but ThreadDeath ends the thread with no notification.
   */
  private void executeOperation() {
    try {

      operation.addTransactedListener(this);
      for (int count = 0; count < additionalListeners.size(); count++) {
        operation.addTransactedListener((TransactedListener) additionalListeners
            .elementAt(count));
      }
    
      if (checkpoint == null) operation.begin();
      else{ 
        operation.beginAtCheckpoint(checkpoint);
      }
    }
    catch (Exception e) {
      // A failure in begin is shown in a dialog when there is a WalletUI, then told to the
      // listener and any waiting installer.
      Exception t = e;
      if (wui != null)
        NoticeDialog.display(opContext, null, "A problem has occurred", e
            .toString());
      failureNotification();
    }
    catch (Error e) {
      Throwable t = new Exception(e.toString());
      if (!(e instanceof ThreadDeath)) {
        e.printStackTrace();
        if (wui != null)
          NoticeDialog.display(opContext, null, "Serious Error", e.toString());
        failureNotification();
      }
    }

  }

  /**
   * Runs after completion or cancel. It detaches every listener and nulls additionalListeners, so
   * a later failureNotification skips the installer loop. It then clears the selector's pending
   * flag if a selector was added.
   */
  private void cleanupOperation() {

    operation.removeTransactedListener(this);
    for (int count = 0; count < additionalListeners.size(); count++) {
      operation
          .removeTransactedListener((TransactedListener) additionalListeners
              .elementAt(count));
    }
    additionalListeners = null;

    System.out.println("in cleanupOperation: servicePermit=" + servicePermit
        + " selectorToken=" + selectorToken);

    if (servicePermit != null && selectorToken != null) {
      servicePermit.setSelectorPending(selectorToken, false);
    }

  }

  /**
   * Builds a dedicated UI context and installs an HTTPAuth default authenticator for HTTP
   * connections. It replaces opContext with an operation context over the UI context and creates a
   * frame titled with the wallet ID. The WalletUI is initialized before its context is given to
   * the frame.
   */
  private TrustedFrame initializeWalletUI(String cn, Class walletUIClass)
      throws Exception {
    // create a dedicated context for the WalletUI
    UICContext uic = new UICContext(opContext, walletUIClass);
    wui = uic.getWalletUI();

    // add extra authenticator
    System.out.println("Initializing Authenticators...");
    HttpURLConnection
        .setDefaultAuthenticator(new HTTPAuth(uic));

    // create the Operation Context
    opContext = new OperationCContext(uic, appletContext);

    // create the JECFFrame object and set its title
    JECFFrame jf = new JECFFrame(new StringBuffer().append(wallet.getID())
        .append("'s Wallet").toString(), wui);

    wui.init();
    jf.setContext(wui.getContext());

    uic.setTrustedFrame(jf);

    Container pane = jf.getClientContainer();

    // A 640x480 frame on a 1920x1080 screen is placed at ((1920-640)/2, (1080-480)/2) = (640,
    // 300).
    jf.setSize(640, 480);

    // Set the frame's location to centered on the screen
    Dimension ssize = jf.getSize();
    Dimension wsize = Toolkit.getDefaultToolkit().getScreenSize();
    jf.setLocation((wsize.width - ssize.width) / 2,
        (wsize.height - ssize.height) / 2);

    // Show the frame! Before the WalletUI
    jf.show();

    // The frame is already visible when the WalletUI component is added to its centre.
    pane.add((Component) wui, BorderLayout.CENTER);
    JECF.closeSplashScreen();

    return jf;
  }

  /**
   * Skipped for install operations themselves, so a nested install does not recurse, and for JCMs
   * without an "install" field. A null install JCM from the driver means nothing to install.
   * Otherwise the install runs on another thread while this one waits, and failure throws.
   */
  private void installationCheck(JCM jcm) throws Exception {

    // check if the "install" field is set
    if (jcm.getOperation().equals("install")) return;
    if (jcm.get("install") == null) return;

    JCM installJCM = cap.getInstallDriver().makeInstallJCM(jcm);

    if (installJCM == null) return;
    System.out.println(installJCM.toString());

    InstallAdaptor adaptor = new InstallAdaptor();
    boolean success = adaptor.doInstallation(installJCM);

    if (!success) { throw new Exception("Cannot install required beans"); }
  }

  /**
   * Releases any InstallAdaptor waiting on this thread, even before an operation exists. The
   * listener then gets code -2 with the operation as source, or this thread if no operation was
   * built.
   */
  private void failureNotification() {
    TransactionEvent te;

    if (additionalListeners != null) {
      for (int count = 0; count < additionalListeners.size(); count++) {
        Object al = additionalListeners.elementAt(count);
        // A waiting installer is released even when the operation never started.
        if (al instanceof InstallAdaptor) ((InstallAdaptor) al).transactionFailed(null);
      }
    }

    if (listener != null) {
      // get the operation if it exists
      Object sourceob = (operation == null) ? this : (Object) operation;
      // otherwise, use ourselves
      te = new TransactionEvent(sourceob, -2);
      listener.transactionPerformed(te);
    }
  }

  // methods for the TransactedListener interface
  public void transactionStatus(TransactedEvent te) {
  }

  /**
   * Writes the serialized checkpoint and description into the pending record; status is written
   * only when non-null. A logging error is printed and does not stop the operation.
   */
  public void transactionCheckpoint(TransactedEvent te) {
    if(operationLogId != null) {
      try {
        LogPendingRecord logRec = new LogPendingRecord();
        logRec.db_checkpointData =  new Blob(te.getCheckpoint());
        
        if(te.getStatus() != null)
          logRec.db_status = te.getStatus();
        
        logRec.db_description = te.getTransactionDescription();
        
        logPermit.logOperationUpdate(operationLogId, logRec);
        
      } catch (Exception e) {
          e.printStackTrace();
      }
    }
  }

  public void transactionFailed(TransactedEvent te) {
    failureNotification();
  }

  /**
   * Moves the pending record to a completed one marked "Complete". It deletes that record again
   * when there are no receipts, reports code 1 to the listener, and cleans up.
   */
  public void transactionComplete(TransactedEvent te) {
    Object logObj;
    LogCompletedRecord compLogRec;
    if(operationLogId != null){
      compLogRec = makeCompletedRecord(te);
      compLogRec.db_statusResult = "Complete";
      
      try 
      {
        logObj = logPermit.logOperationComplete(operationLogId, compLogRec);
        
        // drop the completed record when there are no receipts
        TransactionReceipt[] receipts = te.getReceipts();
        if(receipts==null||receipts.length==0)
          logPermit.logCompletedDelete(logObj);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    if (listener != null) {
      TransactionEvent ne = new TransactionEvent(te.getSource(),
          1);

      listener.transactionPerformed(ne);
    }

    cleanupOperation();

  }

  
  /**
   * Unlike completion, a canceled record is kept even without receipts. Cancel then reports
   * failure: the listener gets -2 and waiting installers are released.
   */
  public void transactionCanceled(TransactedEvent te) {
    LogCompletedRecord compLogRec;
    if(operationLogId != null){
      compLogRec = makeCompletedRecord(te);
      compLogRec.db_statusResult = "Canceled";
      try 
      {
        logPermit.logOperationComplete(operationLogId, compLogRec);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    failureNotification();

    cleanupOperation();
  }
  
  
  
  /**
   * Copies only the non-null event fields. For parties, protocols and instruments only the first
   * array element is stored. Receipt conversion errors are printed and leave db_receipts unset.
   */
  private LogCompletedRecord makeCompletedRecord(TransactedEvent te) 
  {
    LogCompletedRecord compLogRec = new LogCompletedRecord();
    String strData;
    String[] strArr;
    Money objData;
    
    if((strData = te.getTransactionDescription()) != null)
    {
      compLogRec.db_description = strData;
    }
    
    if((objData = te.getTotal()) != null)
      compLogRec.db_totalAmount = objData.toString();
      
    TransactionReceipt[] receipts = te.getReceipts();
    if(receipts!=null)
    {
      try {
        compLogRec.db_receipts = logPermit.getDataFromReceipts(receipts);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if((strArr=te.getParties())!=null) compLogRec.db_target = strArr[0];
    if((strArr=te.getProtocols())!=null) compLogRec.db_protocolDesc = strArr[0];
    if((strArr=te.getInstruments())!=null) compLogRec.db_instrumentDesc = strArr[0];
    
    return compLogRec;
  }

  /**
   * Recovery entry point. Construction or start failures are printed and not passed to the caller.
   */
  public static void startOperation(JCM jcm, Serializable checkpoint) throws Exception{
    try {
      System.out.println("TRYING TO RECOVER!!!");
      OperationThread opthread = new OperationThread(jcm, checkpoint, true);
      opthread.start();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  
  /**
   * Normal entry point for applets and callers; failures are printed, not propagated.
   */
  public static void startOperation(JCM jcm, Applet applet,
      TransactionListener listener) throws Exception {
    try {
      System.out.println("TRYING TO START!!!");
      OperationThread opthread = new OperationThread(jcm, applet, listener);
      opthread.start();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Reference-counted holder for one WalletUI and its frame, shared by the threads using it. It
   * registers as a registry listener so bean registration changes reach the wallet for this UI.
   */
  public class UIPackage implements RegistryListener {
    public WalletUI walletui;

    public CommerceBeanInfo wuiBeanInfo;

    public TrustedFrame frame;

    public int count;

    public Vector threadVector = new Vector();

    public UIPackage(WalletUI wui, TrustedFrame f) {
      walletui = wui;
      frame = f;
      // The creating thread is the first user, so the count starts at 1.
      count = 1;
      threadVector.addElement(Thread.currentThread());
      try {
        wuiBeanInfo = CommerceBeanIntrospector
            .getCommerceBeanInfo(walletui.getClass());

        RoleTicket rt = new RoleTicket("C_ADMIN");
        CassetteAdminPermit cad = casGate.getCassetteAdminPermit(rt);
        cad.addRegistryListener(this);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }

    /**
     * Records the calling thread as a user, brings the frame to the front and returns the new
     * count.
     */
    public int incCount() {
      threadVector.addElement(Thread.currentThread());
      if (frame != null) frame.toFront();
      return ++count;
    }

    /**
     * Drops the calling thread's entry and one count. At zero or below, the cache entry is removed
     * (when a UI exists) and the frame is hidden and disposed.
     */
    public int decCount(Hashtable uiHash) {
      int x = threadVector.indexOf(Thread.currentThread());
      if (x >= 0) threadVector.removeElementAt(x);
      count--;
      if (count <= 0) {
        if (walletui != null) {
          uiHash.remove(wuiBeanInfo.getBeanName());
        }
        if (frame != null) {
          frame.hide();
          frame.removeAll();
          frame.dispose();
        }
      }
      return count;
    }

    /**
     * Ends the package however many users remain. A package without bean info is removed from the
     * cache by value. The frame is disposed and the registry listener unregistered.
     */
    public void kill(Hashtable uiHash) {
      count = 0;
      if (wuiBeanInfo != null) uiHash.remove(wuiBeanInfo.getBeanName());
      else uiHash.values().remove(this);
      if (frame != null) {
        frame.hide();
        frame.removeAll();
        frame.dispose();
      }

      try {

        RoleTicket rt = new RoleTicket("C_ADMIN");
        CassetteAdminPermit cad = casGate.getCassetteAdminPermit(rt);
        cad.removeRegistryListener(this);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // RegistryListener interface
    public void cassetteRegistered(RegistryEvent re) {
    }

    public void cassetteUnRegistered(RegistryEvent re) {
    }

    public void beanRegistered(RegistryEvent re) {
      // Forwards the event together with the wui of the outer OperationThread that created this
      // package.
      wallet.beanRegisteredUI(re, OperationThread.this.wui);
    }

    public void beanUnRegistered(RegistryEvent re) {
      wallet.beanUnRegisteredUI(re, OperationThread.this.wui);
    }

  }

  // runs an install operation in its own thread and waits for its outcome
  class InstallAdaptor implements TransactedListener {
    /**
     * installLock guards done; callbacks set success before taking the lock, and the waiter reads
     * it after done is seen.
     */
    Object installLock = new Object();

    boolean success = false;

    boolean done = false;

    OperationThread installThread;

    /**
     * Runs j on a new thread built with the JCM-only constructor, which also sets application
     * mode. The adaptor is added as a listener before start so no outcome is missed, and the
     * caller blocks until one arrives.
     */
    public boolean doInstallation(JCM j) throws Exception {
      installThread = new OperationThread(j);

      installThread.additionalListeners.addElement(this);
      installThread.start();
      while (true) {
        synchronized (installLock) {
          try {
            // The loop ends once an outcome has been reported; an interrupt or other exception
            // just waits again.
            while (!done) installLock.wait();
            break;
          }
          catch (Exception e) {
            // keep waiting
          }
        }
      }
      return success;
    }

    public void transactionStatus(TransactedEvent te) {
    }

    public void transactionCheckpoint(TransactedEvent te) {
    }

    public void transactionFailed(TransactedEvent te) {
      success = false;
      synchronized (installLock) {
        done = true;
        installLock.notifyAll();
      }
    }

    public void transactionComplete(TransactedEvent te) {
      success = true;
      synchronized (installLock) {
        done = true;
        installLock.notifyAll();
      }
    }

    public void transactionCanceled(TransactedEvent te) {
      success = false;
      synchronized (installLock) {
        done = true;
        installLock.notifyAll();
      }
    }
  }

        /**
         * Lazily resolved Class objects, each filled the first time its conditional expression
         * runs.
         */
        static Class loggingGateClass;
        static Class installOperationClass;
        static Class operationGateClass;
        static Class errorOperationClass;
        static Class serviceGateClass;
  
        /**
         * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as
         * an Error that the Throwable catch in run handles.
         */
        static Class classForName(String className)
        {
                try
                {
                  return Class.forName(className);
                }
                catch(ClassNotFoundException e)
                {
                  throw new NoClassDefFoundError(e.getMessage());
                }
        }

}
