package javax.commerce.beans;

/**
 * Designates a view for a bean. Binds itself to a CommerceBean instance.
 * @see CommerceBean
 */

public interface CommerceBeanView {

    /**
     * Binding may be refused by throwing NotCompatibleException.
     */
    public void setBean (CommerceBean b) throws NotCompatibleException;
    public CommerceBean getBean ();

}
