package javax.commerce.beans;

/**
 * A Service is a non-network related/non-operation action on an instrument.
 * Services can be attached and detached.
 */

public abstract interface Service extends CommerceBean {

    /**
     * Either call may fail with CommerceBeanException.
     */
    public void attachService() throws CommerceBeanException;
    public void detachService() throws CommerceBeanException;
    
}
