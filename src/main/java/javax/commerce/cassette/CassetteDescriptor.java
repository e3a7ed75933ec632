package javax.commerce.cassette;

import java.net.URL;
import java.util.Vector;

public class CassetteDescriptor extends CassetteIdentifier implements Cloneable {
    static final long serialVersionUID = -6558430327361804141L;
    private URL helpURL;
    private String description;
    /**
     * -1 means the size is unknown; toString prints only positive sizes.
     */
    private int casSize = -1;
    private Vector locators = new Vector();


    /*
     * Returns a URL for the location of the archive of cassette
     * class files. 
     */
    public URL getLocator(int i) {
        return (URL) locators.elementAt(i);
    }

    /*
     * Stores a URL for a location of the archive of the cassette
     * class files.
     */
    public void setLocator(int i, URL url) {
        if(i >= locators.size()){
            // Grows the list so index i exists; skipped slots are left null.
            locators.setSize(i+1);
        }
        locators.setElementAt(url, i);
    }
    
    /*
     * Returns an array of locator URLs for the cassette.
     */
    public URL[] getLocators() {
        URL urls[] = new URL[locators.size()];
        locators.copyInto(urls);
        return urls;
    }

    /*
     * Stores an array of locator URLs for the cassette.
     */
    public void setLocators(URL[] urls) {
        locators.removeAllElements();
        for(int i = 0; i < urls.length; i++){
            locators.addElement(urls[i]);
        }
    }

    /*
     * Returns the number of locators in the cassette
     * representation associated with this object.
     */
    public int getLocatorCount() {
        return locators.size();
    }

    /*
     * A String description of the cassette.
     */
    public String getDescription() {
        return description;
    }

    /*
     * A String description of the cassette.
     */
    public void setDescription(String str) {
        description = str; 
    }

    /*
     * Returns a URL for the online help about this cassette.
     */
    public URL getHelpURL() {
        return helpURL; 
    }

    /*
     * Sets the help URL for the cassette.
     */
    public void setHelpURL(URL url) {
        helpURL = url; 
    }

    public int getCassetteSize() {
        return casSize;
    }

    public void setCassetteSize(int size) {
        casSize = size;
    }

    public String toString(String indent) {
        String s = indent + "identifier=" + super.toString() + "\n";

        if (helpURL != null) {
            s = s + indent + "helpURL=" + helpURL + "\n";
        }

        if (casSize > 0) {
            s = s + indent + "cassetteSize=" + casSize + "\n";
        }

        if (description != null) {
            s = s + indent + "description=" + description + "\n";
        }

        for (int i = 0; i < locators.size(); i++) {
            URL url = (URL)locators.elementAt(i);
            // Locators are printed numbered from 1, although they are indexed from 0.
            s = s + indent + "locator." + (i+1) + "=" + url + "\n";
        }

        return s;
    }

    public synchronized Object clone() throws CloneNotSupportedException {
    	CassetteDescriptor clone = (CassetteDescriptor) super.clone();
    	// Copies the vector so a clone does not share locator edits with this object; the URLs
    	// themselves stay shared.
    	clone.locators = (Vector) locators.clone(); 
        return clone;
    }
}
