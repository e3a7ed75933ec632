package javax.commerce.gates;

import javax.commerce.beans.CommerceBeanException;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Gate;

/**
 * Base gate that registers itself once per class from getInterfaces(). It keeps one registration
 * token per class at the same index, for unregistering.
 */
public abstract class BaseGate implements Gate{
	/** the context for this gate **/
	protected CommerceContext context = null;
	/** the array of gate registration tokens */
	private Object regToken[];
	/** returns an array of the classes this gate implements
         * @return an array of the classes this gate implements
	 */
	protected abstract Class[] getInterfaces();

 	/**	
         * Called by the container to set this gate's context.
         * The gate registers itself under the classes
         * in the array returned by getInterfaces
         * @param context  the commerce system's context for this instance
 	 */
	public void setContext(CommerceContext context){
		// check for spurious call
		if(this.context == context){
			// The same context again means nothing to do. Going on would dispose and register a
			// second time.
			return;
		}
		// dispose
		dispose();
		// set the context
		this.context = context;
		// register
		Class classes[] = getInterfaces();
		regToken = new Object[classes.length];
        
		for(int i = 0;i< classes.length;i++){
			try{
				regToken[i] = context.registerGate(classes[i],this);
			}catch(CommerceBeanException e){	
				// A null slot marks a failed registration, so dispose() skips that class.
				regToken[i] = null;	
				e.printStackTrace();
			}
		}
	}
    

	/**
        * accessor for gate's Context 
        * @return context that this gate is registered under
	 */
	public CommerceContext getContext(){
		return context;	
	}

        /** 
         * Unregisters the gate and sets the context to null,
         * effectively releasing all resources held by the gate.
	 */
	public void dispose(){

		// unregister
		if((context == null) || (regToken == null)){
			// still null!
			return;
		}
		// getInterfaces() must return the same classes in the same order as at registration,
		// because tokens are matched by index.
		Class classes[] = getInterfaces();
		for(int i = 0;i< classes.length;i++){
			if(regToken[i] != null){
				try{
					context.unregisterGate(classes[i],regToken[i]);
				}catch(CommerceBeanException e0){	
					e0.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}
		regToken = null;
		// Clearing context lets a later setContext with the same context register again.
		context = null;
	}
}
