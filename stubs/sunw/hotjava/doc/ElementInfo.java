// Stand-in for the browser bean's ElementInfo (sunw.hotjava.doc): the
// document element under the user's pointer, as handed out with the
// "indicatedElement" property change of HotJavaBrowserBean.
package sunw.hotjava.doc;

public class ElementInfo {
    /** the absolute URL the element links to, or null */
    public String hrefURL;
    /** the absolute URL of the element's image, or null */
    public String imageURL;
}
