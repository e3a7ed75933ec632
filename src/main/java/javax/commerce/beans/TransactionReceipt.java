/*
 * A serializable receipt that offers an AWT viewer, a byte form and the creating bean's name.
 */
package javax.commerce.beans;

import java.awt.Component;

public interface TransactionReceipt extends java.io.Serializable {
        public Component getViewer();
        public byte[] getStandardBytes();
        public String getCreatorBeanName();
}
