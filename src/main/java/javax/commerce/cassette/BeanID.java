package javax.commerce.cassette;

import javax.commerce.database.RowID;

/**
 * Identifies a registered commerce bean: the row of the bean in the bean registry and the bean's
 * name. Both fields are read directly by the wallet, the gates and the cursors.
 */
public class BeanID {

    /** RowID of the bean's row in the bean registry table */
    public RowID beanRowID;
    /** name of the bean, as given by its CommerceBeanInfo */
    public String beanName;

    /**
     * Neither field is checked, so a null row or name passes through.
     */
    public BeanID(RowID beanRowID, String beanName) {
	this.beanRowID = beanRowID;
	this.beanName = beanName;
    }

    public String toString() {
	// Prints as name[row], with the RowID's own toString.
	return beanName + "[" + beanRowID + "]";
    }
}
