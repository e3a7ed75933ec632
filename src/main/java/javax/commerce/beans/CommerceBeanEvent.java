/*
 * An EventObject that also carries an integer id fixed at construction.
 */
package javax.commerce.beans;

import java.util.EventObject;

public class CommerceBeanEvent extends EventObject {

    private int id;

    public CommerceBeanEvent (Object source, int id) {
	super(source);
	this.id = id;
    }

    public int getID () {
	return id;
    }

}
