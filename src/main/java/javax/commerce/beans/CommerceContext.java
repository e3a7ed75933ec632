package javax.commerce.beans;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.commerce.gui.CWView;

import sun.audio.AudioStream;

/**
 * An application context, used by CommerceBeans, that supports resources
 * like gates and GUI widgets.  CommerceBeans should
 * be able to find resources they need solely by using their context.
 */

public interface CommerceContext {

    /**
     * Returns an Image.
     *
     * @param imageName a relative URL
     * @param context an object providing a base URL for relative URLs
     * @return an image.
     */
    public Image getImage(Object context, String imageName) throws IOException;

    /**
     * Returns an InputStream from a given relative URL.
     *
     * @param context the object for whose URL this is operating
     * @param relativeURL a URL relative to the context
     *
     * @return an InputStream associated with the relativeURL off of context
     */
    public InputStream getInputStream(Object context, String relativeURL) 
                                       throws IOException;

    /**
     * Returns a visual media object as an AWT component.
     *
     * @return an java.awt.Component object
     */
    public Component getVisualMedia(Object context, String relativeURL) 
                                     throws IOException;


    /**
     * Returns an audio object.
     *
     * @param caller The calling object
     * @param relativeURL relative to the context of the caller
     *
     * @return an sun.audio.AudioStream object
     */
    public sun.audio.AudioStream getAudio(Object caller, String relativeURL)
                                           throws IOException;

    /**
     * Provided to higher level services for consistent access to the
     * GUI objects.
     */

    public UIFactory getUIFactory();

    /**
     * Sets the UIFactory used by this context.
     *
     * @param t a wrapper of a family of Widgets.
     */

    public void setUIFactory(UIFactory t);

    /**
     * Returns a widget view for the requested widget class.
     */

    public CWView getWidgetView(Class requestedWidgetClass)
                                         throws CWViewNotAvailableException;


    /**
     * Shows a document.
     *
     * @param url the url to file to display
     */
    public void showDocument(URL url);

    /**
     * Shows a document.
     *
     * @param url the url to file to display
     * @param name the target name
     */
    public void showDocument(URL url, String name);

    /**
     * Displays a status message.
     */
    public void showStatus(String str);

    /**
     * Returns the gate registered for the given class.
     */
    Gate getGate(Class gateName) throws GateNotAvailableException;

    /**
     * Register a gate.  Once registered, no one else can register this gate.
     *
     * @param name the class this gate would like to be associated with.
     *
     * @param gr the interface to the gate.
     *
     * @return a token issued to the caller for the lifetime of the registration;
     * unregistration attempts should be done with this unique token.
     */

    public Object registerGate(Class name, Gate gr)  throws GateExistsException, CommerceBeanException;

    /**
     * Unregister a gate, given the token issued to the caller while registering.
     */

    public void unregisterGate(Class name, Object token) throws GateNotAvailableException, IllegalAccessException;

    /**
     * Creates a bean of the class with a context set on it. CommerceBeans.getCustomizer builds
     * customizers through this method and casts the result to Customizer.
     */
    public CommerceBean instantiateBean(Class beanClass)
            throws InvalidCommerceBeanException;

    /**
     * Named-bean variant. Throws ClassNotFoundException when the name cannot be resolved.
     */
    public CommerceBean instantiateBean(ClassLoader cls, String beanName)
       throws InvalidCommerceBeanException, ClassNotFoundException;

    /**
     * Returns a thread for the runnable; ReferContext hands this to the context it refers to.
     */
    public Thread makeThread(Runnable r);

    /**
     * ReferContext answers true for itself and otherwise asks its other context. A context
     * therefore reports being a specific instance of every context beneath it in the chain.
     */
    boolean isSpecificInstanceOf(CommerceContext cc);
}
