package javax.commerce.gates;

import java.beans.PropertyChangeListener;

import javax.commerce.beans.CommerceBeanException;

/**
 * When a change named IP_RELATIONS_PROPERTY arrives, call getValidIPRelations again, since an
 * array fetched earlier no longer shows the valid set.
 */
public interface OperationPermit {

	/** the array of valid IPRelations has changed */
	public final static String IP_RELATIONS_PROPERTY = "validIPRelations";
	
	/** instrument/protocol relations */
	public IPRelations[] getValidIPRelations() throws CommerceBeanException;

	
	/**
	 *  Add a PropertyChangeListener to the listener list.
	 *  The listener is registered for all properties.
	 *
	 * @param listener The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Remove a PropertyChangeListener from the listener list.
	 * This removes a PropertyChangeListener that was registered
	 * for all properties.
	 *
	 * @param listener  The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
} // end interface OperationPermit
