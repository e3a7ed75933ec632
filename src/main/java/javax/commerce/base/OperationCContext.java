/*
 * Wraps a CommerceContext for operation beans. When an applet context was given, document display
 * goes to it; otherwise display falls back to the inherited ReferContext behaviour. Bean creation
 * goes through CommerceBeans with this context passed as the owner, and is logged first when
 * resource debugging is on.
 */
package javax.commerce.base;

import java.applet.AppletContext;
import java.net.URL;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.ReferContext;
import javax.commerce.util.Debug;

public class OperationCContext extends ReferContext {
    private AppletContext appletContext;

    public OperationCContext(CommerceContext context, AppletContext appletContext) {
        super(context);
        this.appletContext = appletContext;
    }

    public void showDocument(URL url) {
        // A null applet context falls back to the superclass for display.
        if (appletContext == null)
            super.showDocument(url);
        else 
            appletContext.showDocument(url);
    }

    public void showDocument(URL url, String target) {
        // Prints on every call, whatever the debug flags are set to.
        System.out.println("Showing Document: " + url + " Applet Context = " + appletContext);
        if (appletContext == null) 
            super.showDocument(url, target);
        else
            appletContext.showDocument(url, target);
    }

    public CommerceBean instantiateBean(Class c) throws InvalidCommerceBeanException {
        if (Debug.resources) 
            Debug.res("<= " + this.toString() + " Instantiating Bean " + c.getName() + "  =>");
        return CommerceBeans.instantiate(this, c);
    }

    /**
     * The class is found by name through the given loader; a failed lookup surfaces as
     * ClassNotFoundException.
     */
    public CommerceBean instantiateBean(ClassLoader cl, String name) throws InvalidCommerceBeanException, ClassNotFoundException {
        if (Debug.resources) 
            Debug.res("<= " + this.toString() + " Instantiating Bean " + name + "  =>");
        return CommerceBeans.instantiate(this, cl, name);
    }

}
