package javax.commerce.gates;

import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Keep the token returned by mergeMenu, since it is the only handle for unmergeMenu. Every
 * MenuItem passed in needs a String command. Changes made through menuItems() last only until the
 * next boot and cannot be serialized, so persistent items must go through mergeMenu.
 */
public interface MenuPermit{

    /**
     * mergeMenu -- add a menu heading and group of menu items to the application menu.
     * The string name is the label for a Menu object.  Each MenuItem object must
     * have a command of type String set.  A token is returned, giving access to the menu
     * (and its items) so it can be unmerged (removed) at a later time.
     * @param menuName the name of the Menu
     * @param mi the MenuItem object
     * @return object token to the resource.
     * @exception IllegalAccessException access to the operation is not permitted
     */
    public Object mergeMenu (String menuName, MenuItem mi) throws IllegalAccessException;
    /**
     * unmergeMenu -- use the menu token to remove the menu and its items.
     * @param token token in a MenuGate
     * @exception NoSuchElementException menu token is invalid
     */
    public void unmergeMenu(Object token) throws NoSuchElementException;

    /**
     * menuItems returns an enumeration of MenuItems on the main menu bar.  This
     * can be useful to ask whether a particular item is present (ie by calling
     * getLabel() to find out it's string label).  Calling removeActionListener(),
     * addActionListener(), or setEnable(true/false) will correctly change that menu
     * item in the GUI.  Some operations will not be permissible through this
     * Enumeration object. 
     * <p>
     * Result items are both transient (will be recreated at the next boot), and non-serializable.
     * For persistent items, use mergeMenu(...).
     * @return an Enumeration of MenuItems
     */
    public Enumeration menuItems();
    
}
