/*
 * Extends CWForm so that each edit text field, when it loses focus or fires an action, writes its
 * text back into the bound field through setValue. A property change event then goes out, named
 * after the field and carrying its old and new values, to listeners registered on this form.
 */
package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.commerce.util.Debug;

/**
 * An extended CWForm that updates the java bean property when a text field changes
 * and fires a property change event.
 */
public class CWActiveForm extends CWForm {

    class PropertyAdaptor implements FocusListener, ActionListener {

        FieldAdapter fa;

        PropertyAdaptor(CWTextField tf, FieldAdapter fa) {
            this.fa = fa;
            tf.addFocusListener(this);
            tf.addActionListener(this);
        }
        public void focusGained(FocusEvent e) {
        }
        public void focusLost(FocusEvent e) {
            propChanged();
        }
        public void actionPerformed(ActionEvent e) {
            propChanged();
        }
        /**
         * Reads the field before and after setValue; PropertyChangeSupport fires nothing when both
         * values are equal and non-null.
         */
        void propChanged() {
            try {
                String oldValue = (String) fa.field.get(form);
                setValue(fa);
                String newValue = (String) fa.field.get(form);
                pchange.firePropertyChange(fa.field.getName(), oldValue, newValue);
            } catch(IllegalAccessException e) {
                Debug.printStackTrace(e);
            }
        }
    }

    public CWActiveForm(Object o, Dimension d) throws IllegalAccessException, IllegalArgumentException {
        super(o, d);
    }

    /**
     * Field initializers run only after super(o, d) returns, so pchange is null during the
     * superclass constructor; adaptors read it only when an event arrives.
     */
    PropertyChangeSupport pchange = new PropertyChangeSupport(this);

    protected CWTextField newEditField(FieldAdapter fa) throws IllegalAccessException {
        CWTextField tf = super.newEditField(fa);
        // The adaptor stays reachable only through the text field's listener lists.
        new PropertyAdaptor(tf, fa);
        return tf;
    } 

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pchange.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pchange.removePropertyChangeListener(l);
    }
}
