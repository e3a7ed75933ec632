/*
 * Wraps another CommerceContext and passes image, media, audio, stream, widget-view, document,
 * status and thread requests straight to it. Gate registrations are kept in a table of its own
 * that is searched before the wrapped context, and a UIFactory set here likewise takes precedence
 * over the wrapped one. Beans it instantiates get this context set on them, not the wrapped one.
 * Registering a gate hands back a private token that must be presented again to unregister it.
 */
package javax.commerce.beans;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.commerce.gui.CWView;
import javax.commerce.util.Debug;

import sun.audio.AudioStream;

/**
 * A context that refers resource requests to another context.
 * It keeps its own gates and may have its own UIFactory; everything
 * else is delegated to the other context.
 */

public class ReferContext implements CommerceContext {

    protected CommerceContext otherContext;
    protected UIFactory widgets;
    /**
     * Maps a gate Class to the GateToken issued when it was registered here; entries in the
     * wrapped context are not included.
     */
    protected Hashtable gates;

    protected void dbg(Exception e) {
        Debug.printStackTrace(e);
    }

    public ReferContext(CommerceContext from) {
        // widgets stays null until setUIFactory is called, so getUIFactory falls through to the
        // wrapped context.
        otherContext = from;
        gates = new Hashtable();
    }

    public Image getImage(Object viz,  String url)
                                throws IOException {
        return otherContext.getImage(viz, url);
    }

     public Component getVisualMedia(Object viz,  String url)
                                throws IOException {
        return otherContext.getVisualMedia(viz, url);
    }

    public AudioStream getAudio(Object viz,  String url)
                                throws IOException {
        return otherContext.getAudio(viz, url);
    }

    public InputStream getInputStream(Object viz,  String url) throws IOException {
        return otherContext.getInputStream(viz, url);
    }

    public UIFactory getUIFactory() {
        // Passing null to setUIFactory restores this fallback.
        if (widgets == null) {
            return otherContext.getUIFactory();
        } else {
            return widgets;
        }
    }

    public void setUIFactory(UIFactory t) {
        widgets = t;
        // A non-null factory is bound to this context, so it is this context and not the wrapped
        // one that the factory is given.
        if (widgets != null) {
            widgets.setCommerceContext(this);
        }
    }

    public CWView getWidgetView(Class requested)
                                throws CWViewNotAvailableException {
        return otherContext.getWidgetView(requested);
    }

    public void showDocument(URL url) {
        otherContext.showDocument(url);
    }

    public void showDocument(URL url, String name) {
        otherContext.showDocument(url, name);
    }

    public void showStatus(String str) {
        otherContext.showStatus(str);
    }

    /**
     * Returns the gate registered locally for the class, or asks the
     * other context.
     */
    public Gate getGate(Class gateName) throws GateNotAvailableException {
        // Classes that are not Gates are rejected here and never reach the wrapped context; a null
        // gateName throws NullPointerException.
        if (!Gate.class.isAssignableFrom(gateName)) {
            throw new GateNotAvailableException("Class " + gateName +
                " does not " +
                "implement the Gate interface");
        }

        // A local entry shadows the wrapped context; if both have a gate for the same class, the
        // one registered here is returned.
        GateToken me = (GateToken) gates.get(gateName);
        if (me == null) { // not registered locally
            return otherContext.getGate(gateName);
        } else { 
            return me.gate;
        }
    }

    /**
     * Register a gate.  Once registered, no one else can register this gate.
     */

    public Object registerGate(Class gateName, Gate gr)
           throws GateExistsException, CommerceBeanException {

        // Only the local table is checked, so a class already registered in the wrapped context
        // can still be registered here, and it then shadows that one.
        if (gates.get(gateName) != null) {
            throw new GateExistsException();
        }
        // For example, a Gate registered under Object.class fails the first test, and a gate whose
        // class is not a subtype of gateName fails the second; a null gr throws
        // NullPointerException.
        if (!Gate.class.isAssignableFrom(gateName)
            || !gateName.isAssignableFrom(gr.getClass())) {
            throw new CommerceBeanException("Invalid Gate/Gate Class combination");
        }
        GateToken t = new GateToken(gr);
        gates.put(gateName, t);
        return t;
    }

    /**
     * Unregister a gate, given the token issued to the caller while registering.
     * Throws IllegalAccessException if the token does not match.
     */

    public void unregisterGate(Class name, Object token) throws GateNotAvailableException,
                                           IllegalAccessException {
        // Only local registrations can be removed; a gate held by the wrapped context gives
        // GateNotAvailableException.
        if (gates.get(name) == null) {
            throw new GateNotAvailableException();
        }
        if (!(token instanceof GateToken)) {
            throw new IllegalAccessException();
        }
        GateToken goner = (GateToken)token;
        // Identity comparison: only the exact token returned by registerGate for this class is
        // accepted.
        if (((GateToken) gates.get(name)) != goner) {
            throw new IllegalAccessException();
        }
        gates.remove(name);
    }

    /**
     * Private, so outside code cannot create a token and can only pass one back.
     */
    private class GateToken {
        private Gate gate;

        private GateToken(Gate g) {
            this.gate = g;
        }
    }

    public CommerceBean instantiateBean(Class c)
            throws InvalidCommerceBeanException {
        if (Debug.resources) {
            Debug.res("<= " + this.toString() +
                         " Instantiating Bean " + c.getName() +
                         "  =>");
            }
        // Passing this rather than otherContext makes the new bean resolve gates and factories
        // through this context first.
        return CommerceBeans.instantiate(this, c);
    }

    public CommerceBean instantiateBean(ClassLoader cls, String beanName)
            throws InvalidCommerceBeanException, ClassNotFoundException {
        if (Debug.resources) {
            Debug.res("<= " + this.toString() +
                      " Instantiating Bean " + beanName +
                      "  =>");
        }
        return CommerceBeans.instantiate(this, cls, beanName);
    }

    public Thread makeThread(Runnable runner) {
        return otherContext.makeThread(runner);
    }
    
    /**
     * For example, javax.commerce.beans.ReferContext becomes ReferContext; it appears in the debug
     * messages above.
     */
    public String toString() {
        String name = this.getClass().getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
            name = name.substring(lastDot + 1);
        }
        return name;
    }

    /**
     * Returns true if sample is this context, otherwise asks the
     * other context.
     *
     * @param sample - a reference context.
     */

    public boolean isSpecificInstanceOf(CommerceContext sample) {
       // In a chain of ReferContexts, each link checks identity before asking the next.
       if (this == sample) {
           return true;
        } else {
            return this.otherContext.isSpecificInstanceOf(sample);
        }
    }

}
