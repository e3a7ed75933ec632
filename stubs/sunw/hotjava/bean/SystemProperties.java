// Stand-in for the browser bean's SystemProperties (sunw.hotjava.bean): a
// set of named settings, name -> String value.
package sunw.hotjava.bean;

import java.util.Hashtable;

public class SystemProperties {
    private Hashtable values;

    public SystemProperties(Hashtable values) {
	this.values = values;
    }

    public Hashtable getValues() {
	return values;
    }
}
