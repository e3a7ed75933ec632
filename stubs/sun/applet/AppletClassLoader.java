/*
 * Stands in for the JDK 1.1 internal class sun.applet.AppletClassLoader: a class loader made for
 * a code base URL, which it holds. Subclasses do their own loading with the ClassLoader members.
 */
package sun.applet;

import java.net.URL;

public class AppletClassLoader extends ClassLoader {
    private final URL base;

    protected AppletClassLoader(URL base) {
        this.base = base;
    }
}
