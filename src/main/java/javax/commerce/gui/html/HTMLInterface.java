package javax.commerce.gui.html;

public interface HTMLInterface {

    // Methods for Setting and getting HTMLData through strings.

    public int setHTMLData(String str);

    public String getHTMLData();

    /**
     * Numeric kind of the component, as returned by the implementations.
     */
    public int getType();
}
