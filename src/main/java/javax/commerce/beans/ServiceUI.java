package javax.commerce.beans;

/**
 * A user interface bean for a service.
 */
public abstract interface ServiceUI extends CommerceBean {
    /** 
     * Set the token that can be used to use this service.
     *
     * @param serviceToken the service token to set.
     */

    public void setServiceToken(Object serviceToken);
}
