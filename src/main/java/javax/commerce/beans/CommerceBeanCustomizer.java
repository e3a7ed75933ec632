package javax.commerce.beans;

import java.beans.Customizer;

/**
 * A customizer for a CommerceBean. The CommerceBeanInfo for a bean
 * class can be retrieved with
 * CommerceBeanIntrospector.getCommerceBeanInfo(); its bean
 * descriptor names the Customizer class for that bean. The Customizer
 * must implement this interface.
 * <P>
 * @see CommerceBean
 * @see Customizer
 */
public interface CommerceBeanCustomizer extends Customizer, CommerceBean {
}
