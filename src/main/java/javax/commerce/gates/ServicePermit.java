package javax.commerce.gates;

import java.util.Enumeration;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.InvalidCommerceBeanException;

/**
 * Manages menu selectors for commerce beans. A selector is an opaque Object returned by
 * addBeanSelector and passed back to the other methods. selectBean and getSelectorPending take a
 * name instead, and getSelectorName gives the name for a selector.
 */
public interface ServicePermit extends MenuPermit {

    /**
     * Values for the type argument of addBeanSelector; no other menu types are defined here.
     */
    static final int SELECTOR_MENU_ITEM = 0;
    /**
     * Selector that appears as an item inside a sub menu.
     */
    static final int SELECTOR_SUB_MENU_ITEM = 1;
    /**
     * Selector for high availability beans, passed as type like the two menu values.
     */
    static final int SELECTOR_HIGH_AVAILABILITY = 2;

    /**
     * adds a new selector based on the given commerce bean class.
     * The new selector will have the same name as the name of the class
     * or, if pending, the classname prefixed with "Pending: ".
     * @param bean the implementing bean class
     * @param type the menu type of the new item - see above
     * @param isPending is this a pending item?<br>
     *        <b>pending<b> means that selectBean() will actually load this item but
     *        not bring it immediately to the foreground.
     * @return the new selector
     * @throws InvalidCommerceBeanException if bean is not a commerce bean
     */
    Object addBeanSelector( Class bean, int type, boolean isPending ) throws InvalidCommerceBeanException;

    /**
     * adds a new selector based on the given commerce bean.
     * The new selector will have the bean's name, preceded by a project name followed by "::".
     * If pending, the name will have the prefix "Pending: ".<br>
     * If the name already exists, the selector name will be postfixed with &lt;number&gt;
     * @param bean the bean that implements the functions
     * @param type the menu type of the new item - see above
     * @param isPending is this a pending item?<br>
     *        <b>pending<b> means that selectBean() will actually load this item but
     *        not bring it immediately to the foreground.
     * @return the new selector
     * @throws InvalidCommerceBeanException if bean is not a commerce bean
     */
    Object addBeanSelector( CommerceBean bean, int type, boolean isPending) throws InvalidCommerceBeanException;

    /**
     * removes the given selector.
     */
    void removeBeanSelector( Object selector );

    /**
     * set or reset the pending status of this item
     * @param pending, true if pending
     */
    void setSelectorPending(Object selector, boolean pending );

    /**
     * returns the name as displayed in the menu
     */
    String getSelectorName( Object selector );

    /**
     * causes the bean named "name" to appear as a separate menu item
     * at the top or bottom level.<br> Applications can exit from this
     * menu item in the same way as they ordinarily do when returning
     * to the top level menu.
     * @param name is the unique name of the bean.
     * @throws IllegalArgumentException if there is no selector with the given name
     */
    void selectBean( String name );

    /**
     * before displaying, returns the pending status.
     * once you get it to the foreground, pending get reset to false
     * @param name is the unique name of the bean
     * @return pending status
     * @throws IllegalArgumentException if there is no selector with the given name
     */
    boolean getSelectorPending( String name );

    /** 
     * returns true if the bean that implements the selector is of the given class
     * @param selectorName the name of the selector
     * @param bean the class
     * @return true if this bean implements the give class
     */

    boolean selectorImplements( String selectorName, Class bean );

    /**
     * returns the selectors of all beans loaded through this ticket
     * @return the Enumeration of all selectors
     */
    Enumeration selectors();
    
    /**
     * returns all selectors that are associated with beans implementing the given class
     * @param bean the class
     * @return the Enumeration or selectors
     */
    Enumeration selectorsImplementing( Class bean );
}
