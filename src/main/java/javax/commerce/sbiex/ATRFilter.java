/*
 * Abstract filter between the default terminal registry and card listeners. An inner adaptor
 * receives card events and forwards only those whose ATR passes the subclass's qualifyATR, first
 * to one optional preemptive listener and then to the multicast listener chain. The adaptor is
 * registered with the registry only while at least one listener of either kind is attached, so
 * adding, removing, setting the preemptive listener and disposing each check both fields before
 * registering or unregistering. Equality and hashing depend only on the runtime class.
 */
package javax.commerce.sbiex;

import javax.smartcard.ATR;
import javax.smartcard.CardMulticaster;
import javax.smartcard.IFDRegistry;
import javax.smartcard.SmartCardEvent;
import javax.smartcard.SmartCardListener;

/**
* A filter to only pass some cards on to a listener.
*/
abstract public class ATRFilter
{
	/**
	 * Every callback follows one order: return at once when no listener is attached, drop events
	 * whose ATR fails qualifyATR, then call the preemptive listener before the chain.
	 */
	class EventAdaptor implements SmartCardListener{
		SmartCardListener preemptiveListener;
		void setPreemptiveListener(SmartCardListener newPreemptiveListener){
			preemptiveListener = newPreemptiveListener;
		}
	
		final public void cardInserted(SmartCardEvent p1){
			// Checking for listeners first avoids fetching and testing the ATR when nobody would
			// receive the event.
			if (preemptiveListener==null && listeners ==null) return;


			ATR cardATR=p1.getATR();
			if (! qualifyATR(cardATR)) return;

			if (preemptiveListener!=null){	
				preemptiveListener.cardInserted(p1);
			}
		
			if (listeners!=null){
                        	listeners.cardInserted(p1);
                	}
		}

		final public void cardRemoved(SmartCardEvent p1){
			if (preemptiveListener==null && listeners ==null) return;
			ATR cardATR=p1.getATR();
			if (! qualifyATR(cardATR)) return;

			if (preemptiveListener!=null){
				preemptiveListener.cardRemoved(p1);
			}

			if (listeners!=null){
				listeners.cardRemoved(p1);
        }   
		}

		final public void unsolicitedAPDU(SmartCardEvent p1){
			if (preemptiveListener==null && listeners ==null) return;

			ATR cardATR=p1.getATR();
			if (! qualifyATR(cardATR)) return;

			if (preemptiveListener!=null){	
				preemptiveListener.unsolicitedAPDU(p1);
			}

			if (listeners!=null){
				listeners.unsolicitedAPDU(p1);
			};

		}

		final public void extendedEvent(SmartCardEvent p1){
			if (preemptiveListener==null && listeners ==null) return;
			ATR cardATR=p1.getATR();
			if (! qualifyATR(cardATR))                return; 
			if (preemptiveListener!=null){
				preemptiveListener.extendedEvent(p1);
			}


			if (listeners!=null) {
				listeners.extendedEvent(p1);
			}
		}

		final public void cardReset(SmartCardEvent p1){
			if (preemptiveListener==null && listeners ==null) return;
			ATR cardATR=p1.getATR();
			if (! qualifyATR(cardATR)) return; 

			if (preemptiveListener!=null){
				preemptiveListener.cardReset(p1);
			}

			if (listeners!=null) {
				listeners.cardReset(p1);
			}
        }		
	}



	/**
	 * Test an ATR to see whether it passes the filter.
	 */
	abstract public boolean qualifyATR(ATR cardATR);

	/**
	* The listeners to filter events for
	*/
	private SmartCardListener listeners = null;
	/**
	 * Our listener interface to the terminal registry
	 */
	private EventAdaptor eventAdaptor;
        private IFDRegistry regIFD = IFDRegistry.getDefaultRegistry();

	/**
	 * Make the single preemptive listener.
	 */
	protected void setPreemptiveListener(SmartCardListener listener){
		// wasRegistered reflects the state before the change; e.g. replacing one preemptive
		// listener with another keeps the existing registration, while clearing it with no chain
		// listeners unregisters the adaptor.
		boolean wasRegistered=(listeners!=null || eventAdaptor.preemptiveListener!=null);
		eventAdaptor.setPreemptiveListener(listener);
		if (!wasRegistered && listener!=null) regIFD.addSmartCardListener(eventAdaptor);
		else if (wasRegistered && listeners==null && listener==null) regIFD.removeSmartCardListener(eventAdaptor);
	}
	/**
	 * Create a new filter
	 */
	public ATRFilter(){
		// The adaptor must exist before any setter runs because they all read its preemptive
		// listener; it is registered only when a first listener arrives.
		eventAdaptor=new EventAdaptor();
	}
	
	/**
	 * Add a listener to this filter.
	 */
	public void addSmartCardListener(SmartCardListener aListener){
		// Registers only for the first chain listener, and only if a preemptive listener is not
		// already keeping the adaptor registered, so the adaptor is never added twice.
		boolean empty=(listeners==null);
		listeners=(SmartCardListener)CardMulticaster.add(listeners, aListener);
		if (empty && eventAdaptor.preemptiveListener==null) regIFD.addSmartCardListener(eventAdaptor);
	} 

	/**
	 * Remove a listener from this filter.
	 */
	public void removeSmartCardListener(SmartCardListener aListener){
		listeners=(SmartCardListener)CardMulticaster.remove(listeners, aListener);
		// Unregisters once the chain is empty and no preemptive listener is left.
		if (listeners==null && eventAdaptor.preemptiveListener==null) regIFD.removeSmartCardListener(eventAdaptor);
	}

	/**
	 * remove this filter.
	 */
	final public void dispose(){
		// Unregisters only if some listener kept the adaptor registered, then clears both kinds so
		// later adds register it afresh.
		if (listeners!=null || eventAdaptor.preemptiveListener!=null) 
			regIFD.removeSmartCardListener(eventAdaptor);
		listeners=null;
		eventAdaptor.setPreemptiveListener(null);
	}
	
	/**
	 * Runs dispose before the superclass finalizer so the filter's registration is dropped.
	 */
	public void finalize() throws Throwable{
		dispose();
		super.finalize();
	}
	
	/**
	 * Any two filters of the same concrete class are equal whatever their listeners; hashCode uses
	 * the class name to stay consistent with this.
	 */
	public boolean equals(Object obj){
		// if two have the same class they should behave the same way
		if (obj!=null && obj.getClass().equals(this.getClass())) return true;
		return false;
	}
	
	public int hashCode(){
		return this.getClass().getName().hashCode();
	}
	
	
}
