// Stand-in for the browser bean's history listener (sunw.hotjava.bean).
// HotJavaBrowserBean tells its listeners (the document stack) each new
// document it opens; HotJavaDocumentStack tells its listeners (the bean)
// which document to show when the user goes back or forward.
package sunw.hotjava.bean;

import java.util.EventListener;

public interface BrowserHistoryListener extends EventListener {
    void documentChanged(BrowserHistoryEvent e);
}
