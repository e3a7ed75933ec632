/*
 * Hands out operation permits through a gate. The constructor keeps the context, the operation
 * bean ID, the wallet-admin and cassette-user permits and the configuration. getOperationPermit
 * stamps the caller's ticket with the exported OPER role, then builds an OpPermitImpl from those
 * same values. getInterfaces reports OperationGate as the one interface this gate exposes; that
 * class is looked up by name once and cached in a static field.
 */
package javax.commerce.base;

import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.OperationGate;
import javax.commerce.gates.OperationPermit;
import javax.commerce.gates.WalletAdminPermit;

public class OpGateImpl extends BaseGate implements OperationGate{

    private transient CommerceContext            context;
    private transient BeanID                 opBeanID;
    private transient WalletAdminPermit         wap;
    private transient CassetteUserPermit          cup;
    private transient JCM          jcm;

    /**
     * Resolved lazily: the cached Class is reused if already set, otherwise it is loaded by name
     * and stored, so a missing class surfaces as NoClassDefFoundError when this class initializes.
     */
    private static final Class[] interfaces = { OpGateImpl.operationGateClass != null ? OpGateImpl.operationGateClass : (OpGateImpl.operationGateClass = loadClass("javax.commerce.gates.OperationGate"))};
    private static final Role   OP_ROLE = RoleMgr.getExportedRole(null, "OPER");

    OpGateImpl(CommerceContext context, BeanID opBeanID,
               WalletAdminPermit wap, CassetteUserPermit cup, JCM jcm) {
        this.context = context;
        this.opBeanID = opBeanID;
        this.wap = wap;
        this.cup = cup;
        this.jcm = jcm;
    }
        
    protected Class[] getInterfaces() {
        return interfaces;
    }

    public OperationPermit  getOperationPermit(Ticket t) {
        try {
            // The ticket must be stamped with the operator role before any permit is made; an
            // invalid ticket becomes an Error rather than a checked exception, so the caller gets
            // no permit.
            t.stampTicket(OP_ROLE);
        } catch (TicketNotValidException tnve) {
            throw new Error("Cassette Role Violation");
        }
        return new  OpPermitImpl(context, opBeanID, wap, cup, jcm);
    }
    static Class operationGateClass;

    /**
     * Turns the checked lookup failure into an error so the call can sit inside a static field
     * initializer.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
