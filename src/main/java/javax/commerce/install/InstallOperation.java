/*
 * Builds and drives a cassette installation panel. init places an info pane and an options pane
 * side by side above a button row, and first prunes the required and optional vectors through
 * trimRequirements. begin runs run on a context thread; run obtains an InstallDriver and calls
 * doFullInstallation with this object registered as its InstallListener. The driver's callbacks
 * fill requiredTable and optionsTable, targetDownloadSuccess shows the option checkboxes, and
 * Proceed calls driver.startInstall. Later callbacks advance the Progress widget and report 25, 50
 * and 75 percent, then completion, to the TransactedListener chain. The vectors must be filled
 * through setRequired/setOptional before setServiceToken, because init reads them.
 */
package javax.commerce.install;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.beans.BeanMulticaster;
import javax.commerce.beans.Operation;
import javax.commerce.beans.ServiceUI;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.cassette.InstallDriver;
import javax.commerce.cassette.InstallEvent;
import javax.commerce.cassette.InstallListener;
import javax.commerce.cassette.InstallTarget;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.CassetteAdminPermit;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.ServiceGate;
import javax.commerce.gui.CWBorderButton;
import javax.commerce.gui.CWCheckbox;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.OpaquePanel;

/**
 * Encapsulates the Installation UI - it consists of three main parts: 
 * InstallInfo, InstallOptions and a button panel.
 */
public class InstallOperation extends CWPanel
    implements Operation, ServiceUI, InstallListener, ActionListener,
    Runnable
{
    /** Button labels */
    public static final String ALL_OPTIONS_BT_LABEL = "All Options";
    public static final String REQUIRED_ONLY_BT_LABEL = "Required Only";
    public static final String PROCEED_BT_LABEL = "Proceed";
    public static final String CANCEL_BT_LABEL = "Cancel";
    public static final String DISSMISS_BT_LABEL = "Dismiss";
    public static final String INFO_BT_LABEL = "Info";

    public static String UNCHECKED_IMAGE = "graphics/unchecked.gif";
    public static String CHECKED_IMAGE = "graphics/checked.gif";

    public static final Font MAIN_FONT = new Font("Helvetica", Font.PLAIN, 13);
    public static final Font MAIN_TITLE_FONT = new Font("Helvetica", Font.BOLD, 14);
    public static final Font OPTIONS_FONT = new Font("Helvetica", Font.PLAIN, 12);
    public static final Font OPTIONS_TITLE_FONT = new Font("Helvetica", Font.BOLD, 12);
    public static final Font THERMOMETER_FONT = new Font("Helvetica", Font.PLAIN, 10);
    
    public static final int tdiv1 = 6;
    public static final Color tColor1 = new Color(0, 0, 225);

    public static final int tdiv2 = 2;
    public static final Color tColor2 = new Color(0, 110, 160);
    
    public static final int tdiv3 = 2;
    public static final Color tColor3 = new Color(0, 255, 0);

    /**
     * Single listener chain built by BeanMulticaster; it stays null while nobody is registered, so
     * every notification below checks it for null first.
     */
    private TransactedListener listeners;
    private CassetteAdminPermit cap;
    private InstallDriver driver; // initialized in run, set back to null in finally{}
    private Object serviceToken;

    /**
     * Maps each descriptor to the CassetteDetail panel created for it, so registerDescriptor
     * builds at most one panel per descriptor.
     */
    private Hashtable detailTable;
    /**
     * Holds descriptors the driver marked required before any option entry existed; each key is
     * stored as its own value, which is what lets setProgressData iterate values as descriptors
     * and cassetteError use contains.
     */
    private Hashtable requiredTable;
    /**
     * Maps each optional descriptor to its OptionData, which holds its checkboxes and required
     * flag.
     */
    private Hashtable optionsTable;

    private InstallInfo infoState;

    /**
     * True from a successful Proceed until Cancel or a failed start; it blocks a second Proceed,
     * turns Cancel into stopInstall rather than dismiss, and gates cassetteError.
     */
    private boolean INSTALLING = false;
    private Image imgChecked;
    private Image imgUnchecked;

    public InstallOperation()
    {
	super(10, -1);
	setForeground(Color.black);
	setFont(MAIN_FONT);
	// Created in the constructor so the tables exist before init or any driver callback touches
	// them.
	optionsTable = new Hashtable();
	requiredTable = new Hashtable();
	detailTable = new Hashtable();
    }

/////////////////////////////////////////////////////////////////////
//               User Interface Design Pattern 
/////////////////////////////////////////////////////////////////////
    CWPanel mainPanel;
    Color bkColor = Color.white;

    OpaquePanel buttonPanel;
    CWBorderButton allOptionsButton;
    CWBorderButton requiredOnlyButton;
    CWBorderButton proceedButton;
    CWBorderButton cancelButton;
    CWBorderButton dismissButton;
    CWBorderButton infoButton;
    InstallOptions installOptions;
    CassetteOption optionsWidget;
    Progress progress;

/////////////////////////////////////////////////////////////////////
//               User Interface Design Pattern 
/////////////////////////////////////////////////////////////////////
    public void init()
    {	
	// One colour from the UI factory is shared by the options pane and the info component so both
	// columns match.
	Color c = context.getUIFactory().getColorStyle(25);
	installOptions = new InstallOptions();
	installOptions.setBackground(c);
	installOptions.setFont(OPTIONS_FONT);
	buttonPanel = new OpaquePanel();
	buttonPanel.setBackground(bkColor);
	buttonPanel.setOpaqueInsets( new Insets(0,0,10,0) );
	buttonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT, 5, 0) );
	
	infoState = new InstallInfo(this);
	Component ic = infoState.getComponent();
	ic.setBackground(c);
	// If the permit or images cannot be obtained, the exception goes to dbg and layout continues
	// with cap and the images unset; trimRequirements is then skipped, so the vectors stay
	// unpruned.
	try {
	    RoleTicket rt = new RoleTicket("C_ADMIN");
	    cap = ((CassetteGate)context.getGate(CassetteGate.class))
		.getCassetteAdminPermit(rt);
	    
	    // Needs cap from the line above and infoState for its error messages, so it must come
	    // after both.
	    trimRequirements();
	
	    imgChecked = context.getImage(null, CHECKED_IMAGE);
	    imgUnchecked = context.getImage(null, UNCHECKED_IMAGE);
	} catch(Exception ex) { dbg(ex); }

	setLayout( new BorderLayout() );
	mainPanel = new CWPanel();
	// Zero rows and two columns give two equal-width columns: info on the left, options on the
	// right.
	mainPanel.setLayout( new GridLayout(0, 2, 2, 0) );
	mainPanel.setBackground(Color.lightGray);
	add(mainPanel, "Center");
	mainPanel.add(ic);
	
	// Options widget and progress exist only when there is something to install; otherwise both
	// stay null and only Dismiss is offered.
	if(required.size() > 0 || optional.size() > 0) {
	    optionsWidget = new CassetteOption(imgChecked, imgUnchecked);
	    progress = new Progress(infoState);
	    installOptions.addComponent("_top", optionsWidget);
	    installOptions.addComponent("_progress", progress);
	    installOptions.setLink("_progress");
	}
	mainPanel.add(installOptions);

	// now, set up the buttonpanel based on the requireds and optionals 
	cancelButton = new CWBorderButton(CANCEL_BT_LABEL);
	cancelButton.addActionListener(this);
	if(required.size() > 0 || optional.size() > 0)
	    buttonPanel.add(cancelButton);
	
	proceedButton = new CWBorderButton(PROCEED_BT_LABEL);
	proceedButton.addActionListener(this);
	if(required.size() > 0 || optional.size() > 0)
	    buttonPanel.add(proceedButton);

	allOptionsButton = new CWBorderButton(ALL_OPTIONS_BT_LABEL);
	allOptionsButton.addActionListener(this);

	requiredOnlyButton = new CWBorderButton(REQUIRED_ONLY_BT_LABEL);
	requiredOnlyButton.addActionListener(this);

	dismissButton = new CWBorderButton(DISSMISS_BT_LABEL);
	dismissButton.addActionListener(this);
	if(required.size() == 0 && optional.size() == 0)
	    buttonPanel.add(dismissButton);

	add(buttonPanel, "South");
    }

    /**
     * Creates and adds the button on the first call and only relabels it afterwards, then lays out
     * the row again.
     */
    public void setInfoButton(String label)
    {
	if(infoButton == null) {
	    infoButton = new CWBorderButton(label);
	    infoButton.addActionListener(this);
	    buttonPanel.add(infoButton);
	} else {
	    infoButton.setLabel(label);
	}
	buttonPanel.doLayout();
    }

    /**
     * Leaves only Info and Dismiss in the row. The info button is relabelled Info here only when
     * there are no errors; otherwise it keeps the label it already has. Re-adding it moves it,
     * because AWT removes a component from its old parent before adding it again.
     */
    public void freezeUI()
    {
	buttonPanel.removeAll();
	if(infoState.hasErrors() == false)
	    setInfoButton(INFO_BT_LABEL);
	buttonPanel.add(infoButton); // -- the dismiss button stays
	buttonPanel.add(dismissButton);
	buttonPanel.validateAll();
    }

/////////////////////////////////////////////////////////////////////
//                         ServiceUI
/////////////////////////////////////////////////////////////////////

    public void setServiceToken(Object serviceToken)
    {
	this.serviceToken = serviceToken;
	init();
    }

    /**
     * Reports completion when infoState holds a fatal error and cancellation otherwise, then
     * removes the bean selector. The token is cleared only after removal succeeds, so later calls
     * do nothing, while a failed removal leaves it set for a retry.
     */
    public void dismiss()
    {
	if(serviceToken != null) {
	    try {
		if(infoState.hasFatalError()) {
		    installationComplete("Installation Exited With Errors");
		} else {
		    installationCanceled("Canceled by the user");
		}
		((ServiceGate)context.getGate(ServiceGate.class))
		    .getServicePermit(new RoleTicket("SERVICE"))
		    .removeBeanSelector(serviceToken);
		serviceToken = null;
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

/////////////////////////////////////////////////////////////////////
//                 Cassette Descriptor Details
/////////////////////////////////////////////////////////////////////

    private Vector required = new Vector();
    private Vector optional = new Vector();
    private Vector reload = new Vector();    

    /**
     * Compares the permit's cassettes with both vectors. A required entry already cached is
     * dropped, and one not cached stays with an error. An optional entry already cached is
     * dropped, and one not cached moves to required. Example: optional [A, B] with A registered
     * but not cached ends as required [A] and optional [B]. The never-install list is then removed
     * from both. Only the first matching entry is removed each time.
     */
    private void trimRequirements()
    {
	// now, remove all cassettes that are already present in the cache 
	Enumeration en = cap.cassettes();
	while(en.hasMoreElements()) {
	    InstallTarget ct = (InstallTarget)en.nextElement();
	    int ri = required.indexOf(ct);
	    if(ri >= 0) {
		if(ct.existInCache(cap)) {
		    required.removeElementAt(ri);
		} else {
		    infoState.addErrorMessage(ct, "Exist in DB but not in cache.");
		}
	    }

	    ri = optional.indexOf(ct);
	    if(ri >= 0) {
		if(ct.existInCache(cap)) {
		    optional.removeElementAt(ri);
		} else {
		    required.addElement(ct);
		    optional.removeElementAt(ri);
		    infoState.addErrorMessage(ct, "Exist in DB but not in cache. Made required.");
		}
	    }
	}	
	// now, remove all cassette identifiers which should never be installed 
	en = cap.neverInstallTargets();
	while(en.hasMoreElements()) {
	    CassetteIdentifier cid = (CassetteIdentifier)en.nextElement();
	    int ri = required.indexOf(cid);
	    if(ri >= 0)
		required.removeElementAt(ri);
	    ri = optional.indexOf(cid);
	    if(ri >= 0)
		optional.removeElementAt(ri);
	}
    } 

    /**
     * elementAt throws ArrayIndexOutOfBoundsException for an index outside the vector.
     */
    public CassetteDescriptor getOptional(int idx)
    {
	return (CassetteDescriptor)optional.elementAt(idx);
    }

    /**
     * Hands infoState to listeners as the single receipt, so they can read its messages.
     */
    public void installationComplete(String msg)
    {
	TransactionReceipt[] r = new TransactionReceipt[1];
	r[0] = infoState;

	if(listeners != null) {
	    TransactedEvent ev = 
		new TransactedEvent(this, msg, r);
	    listeners.transactionComplete(ev);
	}
    }

    public void installationCanceled(String msg)
    {
	if(listeners != null) {
	    TransactedEvent ev = 
		new TransactedEvent(this, 260, 0, msg);
	    listeners.transactionCanceled(ev);
	}
    }

    /**
     * Grows the vector as needed, padding with nulls: setOptional(3, d) on an empty vector gives
     * size 4 with indices 0 to 2 null.
     */
    public void setOptional(int idx, CassetteDescriptor cid)
    {
	if(idx >= optional.size()) 
	    optional.setSize(idx+1);
	optional.setElementAt(cid, idx);
    }

    /**
     * Returns a copy, so later changes to the vector do not affect an installation already given
     * this array.
     */
    public CassetteDescriptor[] getOptionals()
    {
	CassetteDescriptor[] v = new CassetteDescriptor[optional.size()];
	optional.copyInto(v);
	return v;
    }

    public CassetteDescriptor getRequired(int idx)
    {
	return (CassetteDescriptor)required.elementAt(idx);
    }
    
    public void setRequired(int idx, CassetteDescriptor cid)
    {
	if(idx >= required.size()) 
	    required.setSize(idx+1);
	required.setElementAt(cid, idx);
    }

    public CassetteDescriptor[] getRequireds()
    {
	CassetteDescriptor[] v = new CassetteDescriptor[required.size()];
	required.copyInto(v);
	return v;
    }

    public void refreshDependencies()
    {
    }

    /////////////////////////////////////////////////////////////////////
    //                         Operation
    /////////////////////////////////////////////////////////////////////
    
    public void begin()
    {
	Thread t = context.makeThread(this);
	t.start();
    }
    
    public void beginAtCheckpoint(Serializable chkpt) 
    {
    }
    
    public void cancel()
    {
    }

    /////////////////////////////////////////////////////////////////////
    //                     TransactedSource
    /////////////////////////////////////////////////////////////////////
    
    public void addTransactedListener(TransactedListener l)
    {
	// Same chaining as removal below; several listeners share the one field.
	listeners = (TransactedListener)BeanMulticaster.add(listeners, l);
    }
    
    public void removeTransactedListener(TransactedListener l)
    {
	listeners = (TransactedListener)BeanMulticaster.remove(listeners, l);
    }
    
    /////////////////////////////////////////////////////////////////////
    //                       Runnable
    /////////////////////////////////////////////////////////////////////
    
    public void run()
    {
	if(driver != null) return; // an installation is already running
	
	// With nothing to install, listeners get a status event and then a completion event at 100,
	// and no driver is requested.
	if(required.size() <= 0 && optional.size() <= 0) {
	    // -- nothing to do 
	    if(listeners != null) {
		listeners.transactionStatus(new TransactedEvent(this,
								256,
								0, "Nothing to do."));
		listeners.transactionComplete(new TransactedEvent(this,
								  259,
								  100, "Nothing to do."));
	    }
	    return;
	}
	
	// driver is non-null only while doFullInstallation is executing. Proceed, Cancel and
	// selectOption/unselectOption all call it, so they rely on that call still being in progress.
	try {
	    driver = cap.getInstallDriver();
	    driver.addInstallListener(this); 
	    driver.doFullInstallation(getRequireds(), getOptionals());
	} catch(Throwable t) {
	    t.printStackTrace(System.out);
	    if(listeners != null) {
		listeners.transactionFailed(new TransactedEvent(this,
								258,
								100, ""));
	    }
	    infoState.fatalErrorMessage(null, "Fatal Error: "+t.toString());
	} finally {
	    // Unregisters and clears the driver so a later run is not blocked by the guard at its
	    // start.
	    if(driver != null) {
		driver.removeInstallListener(this);
	    }
	    driver = null;
	}
    }
    
    /////////////////////////////////////////////////////////////////////
    //                       ActionListener
    /////////////////////////////////////////////////////////////////////
    
    public synchronized void actionPerformed(ActionEvent ev)
    {
	Object o = ev.getSource();
	// Checkboxes are disabled before the progress totals are read from their states, so the
	// selection cannot change while startInstall begins.
	if(ev.getSource() == proceedButton) {
	    if(INSTALLING == false) {
		// first, remove the listeners from the UI 
		removeOptionListeners();
		
		buttonPanel.remove(proceedButton);
		buttonPanel.remove(allOptionsButton);
		buttonPanel.remove(requiredOnlyButton);
		setProgressData();
		progress.setState("Installation Progress", "Downloading components.");
		installOptions.setLink("_progress");
		buttonPanel.validateAll();
		progress.getProgressBar().startAnimation();
		INSTALLING = true;
		try { 
		    driver.startInstall();
		    context.showStatus("Downloading Cassettes");
		} catch(Exception ex) {
		    ex.printStackTrace();
		    INSTALLING = false;
		    progress.getProgressBar().stopAnimation();
		    progress.setState("Installation Progress", "Installation could not be started.");
		    addOptionListeners();
		    buttonPanel.add(proceedButton);
		    if(optionsTable.size() > 0 && infoState.hasFatalError() == false) {
			buttonPanel.add(requiredOnlyButton);
			buttonPanel.add(allOptionsButton);
		    }
		    buttonPanel.validateAll();
		    context.showStatus("Installation could not be started: "+ex);
		}
	    }
	} else if (o == cancelButton && INSTALLING == true) {
	    INSTALLING = false;
	    driver.stopInstall();
	} else if (o == dismissButton || o == cancelButton) {
	    dismiss();
	} else if (o == allOptionsButton) {
	    selectAllOptions(true);
	} else if (o == requiredOnlyButton) {
	    selectAllOptions(false);
	} else if (o instanceof CWCheckbox)  {
	    // A checkbox belongs to one option as either its select box or its never box; checkboxes
	    // not found in optionsTable are ignored.
	    OptionData od = resolveCheckbox((CWCheckbox)o);
	    if(od != null) {
		if(od.selectedCB == o) {
		    if(od.selectedCB.getState() == true)
			selectOption(od.cid);
		    else
			unselectOption(od.cid);
		} else {
		    neverDownload(od.cid, od.neverCB.getState());
		}
	    }
	} else if (o == infoButton) {
	    infoState.showInfo();
	}
    }

    /**
     * Totals cover every required descriptor plus each option whose select box is checked;
     * requiredTable values are descriptors, while optionsTable values are OptionData.
     */
    void setProgressData()
    {
	Enumeration en = requiredTable.elements();
	while(en.hasMoreElements()) {
	    CassetteDescriptor cd = (CassetteDescriptor)en.nextElement();
	    progress.setTotalBytes(cd);
	}

	en = optionsTable.elements();
	while(en.hasMoreElements()) {
	    OptionData od = (OptionData)en.nextElement();
	    if(od.selectedCB.getState() == true) {
		progress.setTotalBytes(od.cid);
	    }
	}
    }

    /**
     * Serves All Options (true) and Required Only (false) by setting every option that has a
     * select box.
     */
    void selectAllOptions(boolean select)
    {
	Enumeration en = optionsTable.elements();
	while(en.hasMoreElements()) {
	    OptionData od = (OptionData)en.nextElement();
	    if(od.selectedCB != null) { 
		od.selectedCB.setStateWithEvent(select);
	    }
	}
    }

    void neverDownload(CassetteIdentifier cid, boolean never)
    {
    }

    /**
     * Linear scan over optionsTable; returns null when the checkbox belongs to no option.
     */
    synchronized OptionData resolveCheckbox(CWCheckbox checkbox)
    {
	Enumeration en = optionsTable.elements();
	while(en.hasMoreElements()) {
	    OptionData od = (OptionData)en.nextElement();
	    if(od.selectedCB == checkbox || od.neverCB == checkbox) {
		return od;
	    }
	}
	return null;
    }

    /**
     * Detaches this listener and greys out both boxes, so the user cannot change choices during
     * installation.
     */
    synchronized void removeOptionListeners()
    {
	Enumeration en = optionsTable.elements();
	while(en.hasMoreElements()) {
	    OptionData od = (OptionData)en.nextElement();
	    if(od.selectedCB != null) {
		od.selectedCB.removeActionListener(this);
		od.selectedCB.setEnabled(false);
	    }
	    if(od.neverCB != null) {
		od.neverCB.removeActionListener(this);
		od.neverCB.setEnabled(false);
	    }
	}
    }

    /**
     * Re-enables the select box only for non-required options, so a promoted option stays locked.
     * The never box is always re-enabled.
     */
    synchronized void addOptionListeners()
    {
	Enumeration en = optionsTable.elements();
	while(en.hasMoreElements()) {
	    OptionData od = (OptionData)en.nextElement();
	    if(od.selectedCB != null) {
		od.selectedCB.addActionListener(this);
		if(od.required == false) {
		    od.selectedCB.setEnabled(true);
		}
	    }
	    if(od.neverCB != null) {
		od.neverCB.addActionListener(this);
		od.neverCB.setEnabled(true);
	    }
	}
    }

    /**
     * Order-sensitive element comparison using a's equals. Example: [x, null] against [x, null] is
     * true; [a, b] against [b, a] is false; [null] against [y] is false because a null element
     * matches only the same reference.
     */
    public static boolean arrayCompare(Object[] a, Object[] b)
    {
	if(a == null && b == null) return true;
	if(a == null || b == null) return false;
	
	if(a.length != b.length) return false;

	for(int i = 0; i < a.length; i++) {
	    if( a[i] != b[i] && (a[i] == null || a[i].equals(b[i]) == false)) {
		return false;
	    }
	}

	// TODO, sort both and iterate 

	return true;
    }
    
/////////////////////////////////////////////////////////////////////
//                         InstallListener
/////////////////////////////////////////////////////////////////////
    
    private synchronized void registerDescriptor(CassetteDescriptor cd)
    {
	if(detailTable.containsKey(cd) == false) {
	    CassetteDetail cd2 = new CassetteDetail(infoState);
	    cd2.setDescriptor(cd);
	    installOptions.addComponent(cd.getIdentifier(), cd2);
	    detailTable.put(cd, cd2);
	}
    }

    /**
     * Registers the descriptor before dispatching, so every descriptor reported gets a detail
     * panel even for types not handled below. Types 1 and 2 select or unselect it, type 3 makes it
     * required, and types 4 and 5 make it an option and unselect it.
     */
    public synchronized void statusChanged(InstallEvent ev)
    {
	CassetteDescriptor cd = (CassetteDescriptor)ev.cas;
	registerDescriptor(cd);
	switch(ev.type) {
	case 1:  
	    System.out.println("STATE CHANGE: "+cd+" is SELECTED");
	    selectOption(cd);  
	    (new Exception()).printStackTrace();
	    break;
	case 2:  
	    System.out.println("STATE CHANGE: "+cd+" is UNSELECTED");
	    unselectOption(cd);
	    (new Exception()).printStackTrace();
	    break;
	case 3:  
	    setAsRequired(cd); 
	    break;
	case 4:
	case 5:
	    // Must precede unselectOption, which rejects descriptors with no OptionData entry.
	    setAsOption(cd); 
	    unselectOption(cd);
	    break;
	}
    }

    /**
     * A descriptor already in requiredTable is refused. A new one gets an OptionData entry. An
     * existing required option is demoted and its select box unlocked.
     */
    void setAsOption(CassetteDescriptor cd)
    {
	if(requiredTable.containsKey(cd)) {
	    // Error, skip since this should never be 
	    new Exception("REQUIRED IS NOW AN OPTION!!! ("+cd+")").printStackTrace();
	    return;
	}
	OptionData od = (OptionData)optionsTable.get(cd);
	if(od == null) {
	    optionsTable.put(cd, new OptionData(cd));
	    return;
	}
	if(od.required == true) {
	    // -- this should be an error to deviate back in this direction
	    od.required = false;
	    if(od.selectedCB != null)  
		od.selectedCB.setEnabled(true);
	}
    }

    /**
     * Without an option entry, the descriptor goes to requiredTable. An existing option is marked
     * required, selected and locked; after that, unselectOption refuses it.
     */
    void setAsRequired(CassetteDescriptor cd)
    {
	if(requiredTable.containsKey(cd)) return;
	OptionData od = (OptionData)optionsTable.get(cd);
	if(od == null) {
	    requiredTable.put(cd, cd);
	    return;
	}
	if(od.required == false) {
	    od.required = true;
	    // make sure it is selected for download !
	    selectOption(cd); 
	    if(od.selectedCB != null)  
		od.selectedCB.setEnabled(false);
	}
    }

    /**
     * Updates the checkbox and then tells the driver, so driver must be non-null; a descriptor
     * missing from optionsTable is reported and skipped.
     */
    void selectOption(CassetteDescriptor cd)
    {
	OptionData od = (OptionData)optionsTable.get(cd);
	if(od == null) {
	    // error, should never happen 
	    new Exception("OPTION "+cd+" SELECTED BUT NOT PRESENT IN TABLE!").printStackTrace();
	    return;
	}

	if(od.selectedCB != null) 
	    od.selectedCB.setState(true);
	driver.select(cd.getIdentifier());
    }

    /**
     * Refuses descriptors that are missing or required, so a required cassette is never unselected
     * with the driver.
     */
    void unselectOption(CassetteDescriptor cd)
    {
	OptionData od = (OptionData)optionsTable.get(cd);
	if(od == null) {
	    // error, should never happen 
	    new Exception("OPTION "+cd+" SELECTED BUT NOT PRESENT IN TABLE!").printStackTrace();
	    return;
	}
	if(od.required == true) {
	    // error, should never happen 
	    new Exception("OPTION "+cd+" UNSELECTED BUT REQUIRED!").printStackTrace();
	    return;
	}
	if(od.selectedCB != null) 
	    od.selectedCB.setState(false);
	driver.unselect(cd.getIdentifier());
    }

    public void targetDownloading(InstallEvent ev)
    {
	progress.getProgressBar().startAnimation();
    }

    /**
     * Converts the percentage into bytes: size 2000 and progress 40 give 800. A non-positive size
     * is skipped.
     */
    public void cassetteDownloading(InstallEvent ev)
    {
	ev.cas.toString();
	CassetteDescriptor cd = (CassetteDescriptor)ev.cas;
	if(ev.getDownloadSize() > 0)
	    progress.setDownloadProgress(cd, 
					 (ev.getDownloadSize()*ev.getDownloadProgress())/100);
    }

    public void targetError(InstallEvent ev)
    {
	CassetteIdentifier cid = ev.cas;
	context.showStatus("ERROR EVALUATING BEAN DEPENDENCIES FOR "+cid+"!!!");
    }

    /**
     * requiredTable.contains checks values, which equal the keys there. A failed required cassette
     * is fatal, and a failed optional one only adds an error; ev.type is rewritten to the codes
     * statusChanged treats as required (3) or option (4).
     */
    public void cassetteError(InstallEvent ev)
    {
	if(INSTALLING) {
	    String msg = ev.getDescription();
	    if(requiredTable.contains(ev.cas)) {
		ev.type = 3;
		infoState.fatalErrorMessage((CassetteDescriptor)ev.cas, msg);
	    } else {
		msg += " \nBecause of the cassette being optional, it will not be installed.";
		ev.type = 4;
		infoState.addErrorMessage((CassetteDescriptor)ev.cas, msg);
	    }
	    infoState.showInfo();
	}
    }

    public void installError(InstallEvent ev)
    {
	ev.cas.toString();
    }

    /**
     * Array order follows the Hashtable's key enumeration, and its length equals the table size.
     */
    CassetteDescriptor[] fetchDescriptors(Hashtable cassetteTable)
    {
	CassetteDescriptor[] cd = new CassetteDescriptor[cassetteTable.size()];
	int i = 0;
	Enumeration en = cassetteTable.keys();
	while(en.hasMoreElements()) {
	    cd[i] = (CassetteDescriptor)en.nextElement();
	    i++;
	}
	return cd;
    }

    /**
     * ID 3 marks download complete, 8 signing complete, and 6 registration complete with a result
     * message; other IDs are ignored.
     */
    public void installSuccess(InstallEvent ev)
    {
	CassetteDescriptor cd = (CassetteDescriptor)ev.cas;
	switch(ev.getID()) {
	case 3:
	    progress.setDownloadComplete(cd);
	    break;
	case 8:
	    progress.setSignComplete(cd);
	    break;
	case 6:
	    progress.setRegisterComplete(cd);
	    infoState.addResultMessage(cd, "Installed successfully");
	    break;
	}
    }

    /**
     * Dependency analysis is done, so the options widget is filled from both tables and the
     * checkboxes get their listeners. Bulk option buttons appear only when options exist and no
     * fatal error is recorded. The options pane then switches to "_top" and listeners get 25.
     */
    public void targetDownloadSuccess()
    {
	context.showStatus("Completed dependency analysis, please choose options.");
	progress.getProgressBar().startAnimation();
	optionsWidget.setOptions(requiredTable, optionsTable, infoState);
	addOptionListeners();
	if(optionsTable.size() > 0 && infoState.hasFatalError() == false) {
	    buttonPanel.add(requiredOnlyButton);
	    buttonPanel.add(allOptionsButton);
	}
	progress.setState("Installation Progress", "Awaiting user selections.");
	installOptions.setLink("_top");
	optionsWidget.invalidate();
	optionsWidget.validateAll(); 
	if(listeners != null) {
	    listeners.transactionStatus(
		new TransactedEvent(this, 256, 25, 
				    "All Cassette Identifiers are loaded"));
	}
    }
       
    /**
     * Second stage, reported as 50.
     */
    public void cassetteDownloadSuccess()
    {
	context.showStatus("Completed cassette download, installing...");
	progress.setState("Installation Progress", "Authenticating components.");
	if(listeners != null) {
	    listeners.transactionStatus(
		new TransactedEvent(this, 256, 50, 
				    "All Cassettes are downloaded"));
	}
    }
       
    /**
     * Third stage, reported as 75.
     */
    public void platformInstallSuccess()
    {
	context.showStatus("Completed installation, registering beans...");
	progress.setState("Installation Progress", "Registering components.");
	if(listeners != null) {
	    listeners.transactionStatus(
		new TransactedEvent(this, 256, 75, 
				    "All Cassettes are installed"));
	}
    }
       
    /**
     * Final stage: leaves only Info and Dismiss, stops the animation and sends completion with
     * infoState as receipt.
     */
    public void databaseInstallSuccess()
    {
	freezeUI();
	progress.getProgressBar().stopAnimation();
	context.showStatus("Completed registration, installation complete...");
	progress.setState("Installation Progress", "Installation complete and successful.");
	installationComplete("Installation Complete");
    }
       
    public void installationStatusMessage(String msg)
    {
	context.showStatus(msg);
    }
       
    public void additionalCassetteInfo(CassetteIdentifier ct, String key, String value)
    {
	ct.toString();
    }
    
    /////////////////////////////////////////////////////////////////////
    public void constrain(Container cont, Component comp, int x, int y, 
			  int w, int h, int fill, int anchor, double wx, double wy, 
			  int ins1, int ins2, int ins3, int ins4)
    {
	// Fills one GridBagConstraints from the arguments; cont must use a GridBagLayout or the cast
	// below throws ClassCastException.
	GridBagConstraints g = new GridBagConstraints();
	g.gridx = x;
	g.gridy = y;
	g.gridwidth = w;
	g.gridheight = h;
	g.fill = fill;
	g.anchor = anchor;
	g.weightx = wx;
	g.weighty = wy;
	// Insets are applied only when their sum is positive, so all zeros keep the defaults, and so
	// do mixed values such as (5, -5, 0, 0) whose sum is 0.
	if(ins1 + ins2 + ins3 + ins4 > 0) {
	    g.insets = new Insets(ins1, ins2, ins3, ins4);
	}
	GridBagLayout gb = (GridBagLayout)cont.getLayout();
	gb.setConstraints(comp, g);
	cont.add(comp);
    }
    
/////////////////////////////////////////////////////////////////////
}
