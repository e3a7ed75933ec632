/*
 * Builds, and keeps current, the set of instrument-protocol relations that are valid for one
 * operation bean. Construction reads the "prot" and "inst" sub-configurations, opens four database
 * cursors under an owner permit, and starts a thread whose run calls generateSet. Notifications
 * that an instrument was added, removed or changed each start another such thread. generateSet
 * disposes the previous set, rebuilds it through getInstrumentProtocols (which filters configured
 * names against the database through getValidInstrumentProtocolPairs), notifies property-change
 * listeners and marks the permit as generated. generateSet and getValidIPRelations both
 * synchronize on this object, so a reader blocks until a rebuild in progress finishes.
 */
package javax.commerce.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.BeanRegistryCursor;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.gates.IPRelations;
import javax.commerce.gates.OperationPermit;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.util.Debug;

public class OpPermitImpl implements OperationPermit, InstrumentListener, Runnable {
    private transient CommerceContext            context;
    private transient WalletAdminPermit         wap;
    private transient CassetteUserPermit          cup;
    private transient PropertyChangeMulticaster listeners;
    private transient BeanID                 opBeanID;
    private transient BeanRegistryCursor        beanRegCursor;
    private transient InstrumentCursor     instrumentCursor;
    private transient ProtABRelationCursor       protOpRelCursor;
    private transient InstProtRelationCursor ipRelationCursor;

    /**
     * Set when the first generation attempt ends, even a failed one, so that listeners added later
     * are told at once in addPropertyChangeListener.
     */
    private boolean generated = false;

    /**
     * Latest result of generateSet; null before the first run completes and after a run that fails
     * with an IOException, because disposeIP clears it first.
     */
    protected IPRelations[] currentSet;

    protected JCM     jcm;
    /**
     * Sub-configurations handed to each InstrumentProtocols entry; either one stays null if its
     * lookup throws.
     */
    protected JCM     protocolJCM;
    protected JCM     instrumentJCM;

    
    OpPermitImpl(CommerceContext context, BeanID opBeanID,
                 WalletAdminPermit  wap, CassetteUserPermit cup, JCM jcm) {
        this.opBeanID    = opBeanID;
        this.context     = context;
        this.wap          = wap;
        this.cup         = cup;
        this.jcm         = jcm;
        
        try {
            this.protocolJCM = jcm.getJCM("prot");
            if (Debug.beans == true)
                Debug.bns("Protocol paramters:\n " + protocolJCM);
        } catch (JCMException e) {
            Debug.printStackTrace(e);
        }
        try {
            this.instrumentJCM = jcm.getJCM("inst");
        } catch (JCMException e) {
        }
            
        // The cursors must exist before the background thread starts, because generateSet reads
        // through them.
        initCursors();
        // The first set is built asynchronously, so getValidIPRelations can return null right
        // after construction.
        context.makeThread(this).start();
    }
    
    private void initCursors() {
        String s = "D_OWNER";
        try {
            RoleTicket downer_ticket = new RoleTicket(s);
            // The database owner permit is obtained with a D_OWNER role ticket; each cursor then
            // gets its own W_OWNER ticket rather than sharing one.
            DatabaseOwnerPermit dbcp = ((DatabaseGate)context.getGate((databaseGateClass != null) ? databaseGateClass : (databaseGateClass = loadClass("javax.commerce.gates.DatabaseGate")))).getDatabaseOwnerPermit(downer_ticket);
            RoleTicket writer_ticket_1 = new RoleTicket("W_OWNER");
            beanRegCursor    = new BeanRegistryCursor(wap, dbcp, writer_ticket_1);
            
            RoleTicket writer_ticket_2 = new RoleTicket("W_OWNER");
            instrumentCursor = new InstrumentCursor(wap, dbcp, writer_ticket_2);
            
            RoleTicket writer_ticket_3 = new RoleTicket("W_OWNER");
            protOpRelCursor  = new ProtABRelationCursor(dbcp, writer_ticket_3);
            
            RoleTicket writer_ticket_4 = new RoleTicket("W_OWNER");
            ipRelationCursor = new InstProtRelationCursor(dbcp, writer_ticket_4);
        } catch (Exception e) {
            // Any failure while opening a cursor ends construction with an Error.
            throw new Error("Error opening or creating a table.");
        }
    }
    
    public synchronized IPRelations[] getValidIPRelations() {
        return currentSet;
    }

    /**
     * Any instrument change rebuilds the whole set on a new thread, regardless of which row
     * changed.
     */
    public void instrumentAdded(RowID row_id) {
        try {
            context.makeThread(this).start();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }
    
    public void instrumentRemoved(RowID row_id) {
        try {
            context.makeThread(this).start();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }
    public void instrumentChanged(RowID row_id) {
        try {
            context.makeThread(this).start();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }
    
    /**
     * Instrument type events do not trigger a rebuild.
     */
    public void instrumentTypeAdded(RowID row_id) {
    }
    public void instrumentTypeRemoved(RowID row_id) {
    }
    public void instrumentTypeChanged(RowID row_id) {
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listeners == null) 
            listeners = new PropertyChangeMulticaster(this);
        // The permit subscribes to wallet instrument events only when the first listener arrives,
        // so instrument changes drive rebuilds only while someone is listening.
        if (listeners.size() == 0) { // Is this the first listener
            wap.addInstrumentListener(this);
        }
        listeners.addPropertyChangeListener(listener);
        // If a set already exists, the new listener gets an immediate event with a null name and
        // null values instead of waiting for the next rebuild.
        if (generated) {
            listener.propertyChange(new PropertyChangeEvent(this, null, null, null));
        }
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listeners == null || listeners.size() == 0) 
            return;
        listeners.removePropertyChangeListener(listener);
        // When the last listener leaves, the multicaster is dropped and the wallet subscription is
        // cancelled, which undoes the first-listener step in addPropertyChangeListener.
        if (listeners.size() == 0) {
            listeners = null;
            wap.removeInstrumentListener(this);
        }
    }
    
    public void run() {
        generateSet();
    }
    
    /**
     * Disposes each old relation before the set is replaced; because the method is synchronized, a
     * reader cannot be handed relations while they are being disposed.
     */
    private synchronized void disposeIP() {
        if (currentSet == null)
            return;
        for (int i = 0; i < currentSet.length; i++) {
            currentSet[i].dispose();
        }
        currentSet = null;
    }   
    
    private synchronized void generateSet() {
        disposeIP();
        
        try {
            currentSet = getInstrumentProtocols(jcm, opBeanID);
            // The event carries no property name or values, so listeners read the new set through
            // getValidIPRelations.
            if (listeners != null) 
                listeners.firePropertyChange(null, null, null);
        } catch (IOException e) {
            Debug.printStackTrace(e);
        } finally {
            // Set in finally, so a failed build also counts as generated.
            generated = true;
        }
    }

    /**
     * Resolves the class of the operation bean, takes the first registry bean with that class
     * name, and groups its valid pairs by instrument row: for every stored row of a pair's
     * instrument bean, that pair's protocol bean ID is appended. Example: pairs (card, setA) and
     * (card, setB) with one card row r1 give one entry for r1 with protocols [setA, setB] and
     * selectedProtocol 0.
     */
    IPRelations[] getInstrumentProtocols(JCM jcm, BeanID opBeanID)
                 throws IOException {
        Class opClass = null;
        try {
            opClass = cup.loadBeanClassByID(opBeanID);
        } catch(NoSuchItemException e) {
            Debug.printStackTrace(e);
            // A missing operation bean reaches generateSet as an IOException, which leaves the set
            // null.
            throw new IOException();
        }
        Enumeration opBeans = beanRegCursor.beansOfClassName(opClass.getName());
        // Only the first matching bean is used; if none matches, control falls through to the
        // IOException at the end.
        if (opBeans.hasMoreElements() == true) {
            BeanID operation = (BeanID)opBeans.nextElement();
            Hashtable ips        = getValidInstrumentProtocolPairs(jcm, operation.beanRowID);
            if (Debug.ip_picker == true)
                Debug.ips(">>>>>>>>>Picker : " + ips);

            Hashtable instps     = new Hashtable();

            /* Temporary storage for building instrumentProtocols            */

            Hashtable aBeanIds   = new Hashtable(); // key is RowID value is  BeanID
            Hashtable bBeanIds   = new Hashtable(); // key is RowID value is  BeanID

            Hashtable iaBeanRows = new Hashtable(); // key is instrument RowID value is Vector of protocol BeanIDs
            Hashtable biaBeanRows = new Hashtable(); // key is instrument RowID value is instrument BeanID

            if (Debug.ip_picker == true)
              Debug.ips("======= Building InstrumentProtocols =====");

            Enumeration abBeans = ips.elements();
            while (abBeans.hasMoreElements()) {
                InstrumentProtocol ips1 = (InstrumentProtocol)(abBeans.nextElement());
                if (Debug.ip_picker == true)
                    Debug.ips("<<<<< Current ip: " + ips1);
                // Yields between steps so that the background rebuild lets other threads run.
                Thread.yield();
                try {              
                    // Bean IDs are cached per protocol row and per instrument row, so a row shared
                    // by several pairs is looked up in the registry once.
                    BeanID aBeanID = (BeanID)aBeanIds.get(ips1.protocolID);
                    if (aBeanID== null) {
                        aBeanID = beanRegCursor.getBeanID(ips1.protocolID);
                        aBeanIds.put(ips1.protocolID, aBeanID);
                        Thread.yield();
                    }
                    BeanID bBeanID    = (BeanID)bBeanIds.get(ips1.instrumentID);
                    if (bBeanID   == null) {
                        bBeanID    = beanRegCursor.getBeanID(ips1.instrumentID);
                        bBeanIds.put(ips1.instrumentID, bBeanID);
                    }

                    Enumeration beans1;
                    RowID iabean;

                    Vector ipVector;
                    try {
                        beans1 = instrumentCursor.enumerateForInstrument(bBeanID.beanRowID);
                        while (beans1.hasMoreElements()) {
                            // Advancing the shared cursor and reading its current row both happen
                            // under its lock, so another user cannot move the cursor between the
                            // two calls.
                            synchronized (instrumentCursor) {
                                instrumentCursor.nextRow(beans1);
                                iabean    = instrumentCursor.getCurrentRowID();
                            }
                            // Each instrument row keeps the instrument bean of the first pair that
                            // reached it.
                            if (biaBeanRows.get(iabean) == null)
                                biaBeanRows.put(iabean, bBeanID);
                            if (Debug.ip_picker == true)
                                Debug.ips("<<<<<    +-------> Current Instrument Row: " + iabean);
                            ipVector = (Vector)iaBeanRows.get(iabean);
                            if (ipVector == null) {
                                ipVector = new Vector();
                                iaBeanRows.put(iabean, ipVector);
                            }
                            ipVector.addElement(aBeanID);
                            Thread.yield();
                        }
                    } catch(NoSuchItemException e) {
                        if (Debug.ip_picker == true)
                            Debug.ips("<<<<<   +-------> No Instruments of type " + bBeanID.beanName);
                        // An instrument type that has no stored rows contributes nothing, and the
                        // loop moves on to the next pair.
                        continue;
                    }

                } catch(NoSuchItemException e) {
                    e.printStackTrace();
                    // A registry miss skips only this pair.
                    continue;
                }
            }
            bBeanIds.clear();
            aBeanIds.clear();
            // One result entry per distinct instrument row; count walks the same keys, so it ends
            // equal to the array length.
            IPRelations[] m = new InstrumentProtocols[iaBeanRows.size()];
            int count = 0;
            Enumeration keys = iaBeanRows.keys();
            while (keys.hasMoreElements()) {
                RowID iaKey = (RowID)keys.nextElement();
                m[count] = new InstrumentProtocols(context, wap, cup, instrumentJCM, protocolJCM);
                ((InstrumentProtocols)m[count]).instBean = (BeanID)biaBeanRows.get(iaKey);
                // If the class fails to load, the error is printed and instClass is not assigned,
                // but the entry is still kept.
                try {
                    ((InstrumentProtocols)m[count]).instClass = cup.loadBeanClassByID(((InstrumentProtocols)m[count]).instBean);
                } catch(NoSuchItemException e) {
                    e.printStackTrace();
                }
                ((InstrumentProtocols)m[count]).instrumentID = iaKey;
                // The protocols keep the order in which the pairs were enumerated, and
                // selectedProtocol 0 picks the first of them.
                Vector protocols = (Vector)iaBeanRows.get(iaKey);
                ((InstrumentProtocols)m[count]).protBeans =  new BeanID[protocols.size()];
                protocols.copyInto(((InstrumentProtocols)m[count]).protBeans);
                ((InstrumentProtocols)m[count]).selectedProtocol = 0;
                if (Debug.ip_picker == true) {
                    Debug.ips("<<<<< InstrumentProtocols[" + count + "] :"  + m[count]);
                }
                 count++;
            }
            if (Debug.ip_picker == true) {
                Debug.ips("======= Total InstrumentProtocols: " + m.length + " =======");
            }
            return m;
            
        }
        throw new IOException("Cannot find operation " + opClass);
    }

    /**
     * Copies the array into a Vector in order; a null array gives null and an empty array gives an
     * empty Vector.
     */
    private Vector makeVector(Object[] array) {
        if (array == null)
            return null;
        Vector vector = new Vector();
        for (int i = 0; i < array.length; i++)
            vector.addElement(array[i]);
        return vector;
    }

    
    /**
     * Returns the valid instrument-protocol relations keyed "instrument,protocol". Configured
     * protocol names that are absent from the operation's protocol table are dropped. Every
     * remaining instrument is then paired with every remaining protocol, and a pair is kept only
     * when the relation table says the instrument allows the protocol and the protocol supports
     * the instrument.
     */
    Hashtable getValidInstrumentProtocolPairs(JCM jcm, RowID opBeanID)
                                                                throws IOException {
        String[] validINs;
        String[] validPRs;
        Vector   validIns;
        Vector   validPrs;

        try {
            validINs = jcm.getStrings("valid.instruments");
            validPRs = jcm.getStrings("valid.protocols");
        } catch (JCMException e) {
            // If either list is missing from the configuration, no pairs are valid.
            return new Hashtable();
        }
        validIns = makeVector(validINs);
        validPrs = makeVector(validPRs);
        
        if (Debug.ip_picker == true) {
            Debug.ips(">>>>> Valid Instruments: " + validIns);            
        }
        if (Debug.ip_picker == true) {
            Debug.ips(">>>>> Valid Protocols: " + validPrs);
        }

        Hashtable opProtABs = protOpRelCursor.buildProtocolTable(opBeanID);

        // Iterates backwards so that removeElementAt does not shift elements still waiting to be
        // checked.
        for (int i = validPrs.size() - 1; i >= 0; i--) {
            if (opProtABs.get((String)validPrs.elementAt(i)) == null)
                validPrs.removeElementAt(i);
        }
        opProtABs.clear();

        Hashtable allValids = vectorProduct(validIns, validPrs); 
        Hashtable validABs  = new Hashtable();

        Enumeration aBid_bIds = allValids.keys();
        
        while (aBid_bIds.hasMoreElements()) {
            String abs = (String)aBid_bIds.nextElement();
            try {
                // search and the field reads after it depend on the cursor's current row, so they
                // run together under the cursor's lock.
                synchronized (ipRelationCursor) {
                    ipRelationCursor.search(abs);
                    if (ipRelationCursor.db_InstrumentAllowsProtocol &&
                        ipRelationCursor.db_ProtocolSupportsInstrument) {
                        if (Debug.ip_picker == true) {
                            Debug.ips(">>>>> Relationship Support: " +
                                      ipRelationCursor.getInstrumentProtocol().relationName);
                        }
                        validABs.put(abs, ipRelationCursor.getInstrumentProtocol());
                    }
                    Thread.yield();
                }
            } catch (NoSuchItemException e) {
                // A pair with no relation row is skipped.
                continue; //not this isntrument, protocol pair
            }
        }
        return validABs;
    }

    /**
     * Builds every instrument-protocol combination, keyed "instrument,protocol" with the
     * two-string array as the value; for example [a, b] and [x] give the keys "a,x" and "b,x".
     * Duplicate names collapse into one key, and an empty vector gives an empty map.
     */
    public static Hashtable vectorProduct(Vector ins, Vector prs) {
        Hashtable map = new Hashtable();
        int insSize = ins.size();
        int prsSize = prs.size();
        String[] pairs;
        //VectorProduct of two vectors
        for (int i = 0; i < insSize; i++) {
            for (int j = 0; j < prsSize; j++) {
                pairs = new String[2];
                pairs[0] = (String)ins.elementAt(i);
                pairs[1] = (String)prs.elementAt(j);
                map.put(pairs[0]+","+pairs[1], pairs);
            }
        }
        return map;
    }
    
    /**
     * Splits at each comma into pieces in order and keeps empty pieces: "a,,b" gives [a, "", b],
     * and "" gives [""].
     */
    public static Vector parseOutStrings(String str, char seperator) {
        Vector stringVector = new Vector();
        boolean done = false;
        int startIndex = 0;
        int index = 0;
        while (!done) {
            int intValue = str.indexOf(',', startIndex);
            String returnableString;
            if (intValue < 0) {
                done = true;
                returnableString = str.substring(startIndex);
            } else {
                returnableString = str.substring(startIndex, intValue);
                startIndex = intValue + 1;
            }
            stringVector.addElement(returnableString);
        }
        return stringVector;
    }
    static Class databaseGateClass;

    /**
     * Same lazy lookup helper as in OpGateImpl; here it caches the DatabaseGate class in
     * databaseGateClass.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
