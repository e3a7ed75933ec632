/*
 * Beans that hold a CommerceContext and can be explicitly disposed.
 */
package javax.commerce.beans;

public interface CommerceBean {
	
    public void setContext(CommerceContext ctx);
    public CommerceContext getContext();
    public void dispose();

}
