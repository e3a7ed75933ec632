/*
 * Keeps a Vector of property change listeners and sends each one an event naming the stored source
 * when a property changes to a different value. Adding a listener twice is ignored, so each
 * listener is told once per change.
 */
package javax.commerce.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class PropertyChangeMulticaster extends Vector
{
    Object source;

    public PropertyChangeMulticaster (Object source)
    {
	this.source = source;
    }

    public synchronized void addPropertyChangeListener
	(PropertyChangeListener listener)
    {
	if (indexOf (listener) < 0) addElement (listener);
    }

    public synchronized void removePropertyChangeListener (PropertyChangeListener listener)
    {
	removeElement (listener);
    }

    synchronized PropertyChangeListener [] copyListeners ()
    {
	PropertyChangeListener [] listeners = new PropertyChangeListener [size ()];
	copyInto (listeners);
	return listeners;
    }

    public void firePropertyChange (String propertyName, Object oldValue, Object newValue)
    {
	// A null old value never stops the event, but equal non-null values do: firing from 5 to 5
	// sends nothing.
	if (oldValue != null && oldValue == newValue) return;
	if (oldValue != null && newValue != null && oldValue.equals (newValue)) return;

	PropertyChangeEvent event = new PropertyChangeEvent
	    (source, propertyName, oldValue, newValue);
	// A copy taken under the lock is used, so listeners can add or remove listeners during
	// notification without disturbing this loop.
	PropertyChangeListener [] listeners = copyListeners ();
	for (int i = 0; i < listeners.length; i++)
	    listeners [i].propertyChange (event);
    }
}
