// Stand-in for the browser bean's history event (sunw.hotjava.bean): names
// the document (its URL as a string) that was opened or is to be shown.
package sunw.hotjava.bean;

import java.util.EventObject;

public class BrowserHistoryEvent extends EventObject {
    private String documentString;

    public BrowserHistoryEvent(Object source, String documentString) {
	super(source);
	this.documentString = documentString;
    }

    public String getDocumentString() {
	return documentString;
    }
}
