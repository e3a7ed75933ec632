// Stand-in for the browser bean's BeanPolicy (sunw.hotjava.bean): the
// security policy of the bean. The stand-in bean runs no applets, so the
// policy has nothing to decide; it is here to be extended.
package sunw.hotjava.bean;

public class BeanPolicy {
    public BeanPolicy() {
    }
}
