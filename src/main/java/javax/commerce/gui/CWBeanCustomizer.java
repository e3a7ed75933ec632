/*
 * Builds an editing form for an arbitrary JavaBean. setObject introspects the bean and makes one
 * FieldAdaptor for each property that has a property editor. It then orders the adaptors by where
 * their getters fall in the class's public method list and lays each one out as an optional
 * heading row above a label and a text field. Each FieldAdaptor reads its starting value through
 * the getter. It sends text edits to its editor, and the editor's change event writes the value
 * through the setter and refires it on the shared pMulticaster. smallHTML turns a property's short
 * description into that heading.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.beans.CommerceBeanCustomizer;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.util.Debug;

public class CWBeanCustomizer extends CWScrollPanel implements CommerceBeanCustomizer {
  protected Object beanObject;
  protected BeanInfo bi;
  /**
   * Holds one FieldAdaptor per shown property, in display order; setObject appends to it and then
   * reorders it in place.
   */
  protected Vector fields = new Vector();
  protected CWPanel panel;
  protected PropertyChangeSupport pMulticaster;

  public static final Font TXT_FONT = new Font ("GilSans", 0, 11);
  public static final Font BOLD_TXT_FONT = new Font ("GilSans", Font.BOLD, 16);

  public CWBeanCustomizer () {
    panel = new CWPanel ();
    panel.setLayout (new GridBagLayout ());
    // setObject lays the rows out before the customizer has a parent to take a font from
    setFont (TXT_FONT);
  }

  /**
   * Expects a non-null bean, since getClass on null throws before anything is built; beanObject
   * has to be set first because every FieldAdaptor constructor calls a getter on it.
   */
  public void setObject (Object obj)  {
    // the bean for which we're a customizer
    beanObject = obj;

    // get the bean class, bean info
    Class cl = beanObject.getClass ();

    PropertyEditor pe = null;
    // Created before any adaptor, because each adaptor's propertyChange fires through it.
    pMulticaster = new PropertyChangeSupport (obj);

    // Each position is an index into fields, so a name maps to i exactly when fields[i] holds that
    // property.
    Hashtable h = new Hashtable ();  // of the form [<BeanMethodName (String)>, <locationOfMethod (Int))>]

    if (Debug.beans)
      Debug.bns ("GENERATING CUSTOMIZER for " + cl.getName ());

    int maxLocation = 0;

    // go through, building field adaptors for the properties that have an editor //

    try {
      PropertyDescriptor[] pd;
      int i;

      bi = CommerceBeanIntrospector.getBeanInfo (cl);

      pd = bi.getPropertyDescriptors ();

      for (i = 0; i < pd.length; i++)  {
        pe = null;

        Class propertyType = pd[i].getPropertyType ();  // for example, int.class

        Class propertyEditorClass = pd[i].getPropertyEditorClass ();   // like sun.beans.editors.IntEditor

        // An editor class named by the descriptor comes first; if it cannot be instantiated the
        // exception is dropped and the registry lookup below is tried instead.
        if (propertyEditorClass != null)  {
          try {
            pe = (PropertyEditor) propertyEditorClass.newInstance ();
          }
          catch (Exception ee)  {
          }
        }

        // if there's no property editor class, check the global registry for a property editor for
        // this class and its superclasses
        
        if (pe == null)
          pe = PropertyEditorManager.findEditor (propertyType);

        // if we found one, add it
        
        if (pe != null)
        try {
          // If the property has no getter or its getter throws, the FieldAdaptor constructor
          // throws before anything is added; the catch then drops just this property, and
          // maxLocation stays equal to fields.size(), so m below is never null.
          fields.addElement (new FieldAdaptor (pd[i], pe));

          Method m = pd[i].getReadMethod ();

          h.put (m.getName (), new Integer (maxLocation));

          if (Debug.beans)
            Debug.bns ("GENERATING CUSTOMIZER: Putting " + m.getName () + " into position " + maxLocation);

          maxLocation++;
        }
        catch (Exception e)  {
          Debug.printStackTrace (e);
        }
      }   
    }
    catch (Exception e)  {
      // When introspection fails the method returns before the panel is added, leaving the
      // customizer empty.
      Debug.printStackTrace (e);

      return;
    }

    // order field adaptors as their read methods appear in the class's method list //

    Method[] methods = cl.getMethods ();

    int method_index = 0, field_index = 0;

    // field_index counts the leading fields already in method order. Example: fields [a,b,c] with
    // getA=0, getB=1, getC=2, and methods ordered getC, getA, getB. getC swaps slots 0 and 2 to
    // give [c,b,a] and remaps getA to 2. getA then swaps slots 1 and 2 to give [c,a,b] and remaps
    // getB to 2. getB matches slot 2, so the list now follows the methods.
    while (method_index < methods.length && field_index < fields.size ())  {
      String methodname = methods[method_index].getName ();

      Integer i = (Integer) h.get (methodname);

      if (Debug.beans)
        Debug.bns ("GENERATING CUSTOMIZER: Looking for " + methodname);

      // Methods that are not getters of a shown property have no entry and only advance
      // method_index.
      if (i != null)  {
        if (field_index == i.intValue ())  {
          if (Debug.beans)
            Debug.bns ("GENERATING CUSTOMIZER: Found " + methodname + " position correct at " + field_index);

          field_index++;
        }
        else  {
          if (Debug.beans)
            Debug.bns ("GENERATING CUSTOMIZER: Found " + methodname + " placing at position " + field_index);
  
          // swap field_index with i
          
          Object o1 = fields.elementAt (field_index), o2 = fields.elementAt (i.intValue ());

          fields.setElementAt (o2, field_index);
          fields.setElementAt (o1, i.intValue ());

          // remove methods from lookup table
          
          if (Debug.beans)
            Debug.bns ("GENERATING CUSTOMIZER: Removing " + methodname + " from lookup table");

          // The getter just placed is dropped, since its slot before field_index is final.
          h.remove (methodname);

          // After the swap, slot i holds the adaptor that was at field_index, so its getter's
          // entry is pointed at i for later lookups.
          String mn2 = ((FieldAdaptor) fields.elementAt (i.intValue ())).descriptor.getReadMethod ().getName ();

          if (Debug.beans)
            Debug.bns ("GENERATING CUSTOMIZER: Moving " + mn2 + " to position " + i.intValue ());

          h.remove (mn2);
          h.put (mn2, i);

          field_index++;
        }
      }

      method_index++;
    }

    // add to view //

    int i, row;

    // row runs ahead of i by one for each heading, because a heading takes a full-width row of its
    // own. For example, if only the first field has a heading, the heading is row 0, its label and
    // field row 1, and the second field row 2.
    for (i = row = 0; i < fields.size (); i++, row++)  {
      FieldAdaptor fa = (FieldAdaptor) fields.elementAt (i);

      if (fa.heading != null)  {
        constrain (panel, fa.heading, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 5, 5, 0);
        row++;
      }

      // The label keeps its natural size with zero weight, while the text field stretches
      // horizontally and takes all extra width.
      constrain (panel, fa.label, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 0, 0, 0);
      constrain (panel, fa.textField, 1, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);
    }

    addComponent (panel);
  }

  public void addPropertyChangeListener (PropertyChangeListener pListener)  {
  }

  public void removePropertyChangeListener (PropertyChangeListener pListener)  {
  }

  /**
   * Ties one property to one text field. Text goes through setData to editor.setAsText, and the
   * editor's change event goes through propertyChange to the setter and pMulticaster. oldValue is
   * the value last read from or written to the bean.
   */
  class FieldAdaptor implements FocusListener, PropertyChangeListener, ActionListener, TextListener {
    CWidget heading;
    PropertyDescriptor descriptor;
    PropertyEditor editor;
    CWLabel label;
    CWTextField textField;
    Object oldValue;

    /**
     * Throws IllegalAccessException when the property has no getter and InvocationTargetException
     * when the getter fails, so setObject skips that property. A heading is made only when the
     * short description is present and differs from the display name.
     */
    FieldAdaptor (PropertyDescriptor pd, PropertyEditor pe) throws InvocationTargetException,
                                                                   IllegalAccessException  {
      descriptor = pd;
      editor = pe;

      // set up heading if there is one
      
      if (pd.getShortDescription () != null && !pd.getShortDescription ().equals(pd.getDisplayName()))
        heading = smallHTML (pd.getShortDescription ());

      // set up label
      
      label = new CWLabel (pd.getDisplayName (), 2);

      // get initial value 
      
      Method m = pd.getReadMethod ();

      if (m == null)
        throw new IllegalAccessException ();

      Object[] args = new Object[0];

      Object o = m.invoke (beanObject, args);

      // Seeding the editor lets getAsText render the current value, and oldValue becomes the
      // baseline that propertyChange compares against.
      pe.setValue (o);

      oldValue = o;

      // set up textfield
      
      textField = new CWTextField ();
      textField.setText (pe.getAsText ());
      
      textField.addActionListener (this);
      textField.addFocusListener (this);
      textField.addTextListener (this);

      // set up propertyChange listener 
      
      pe.addPropertyChangeListener (this);
    }

    public void actionPerformed (ActionEvent ae)  {
      if (ae.getSource () == textField)
        setData ();
    }

    public void focusGained (FocusEvent fe)  {
    }

    public void focusLost (FocusEvent fe)  {
      setData ();
    }

    /**
     * Every text change is sent to the editor, not just Enter or focus loss, so the bean follows
     * the typing whenever the partial text is accepted.
     */
    public void textValueChanged (TextEvent te)  {
      if (te.getSource () == textField)
        setData ();
    }

    void setData ()  {
      try {
        String s = textField.getText ();

        // Text the editor rejects throws here; the catch prints the trace and the bean keeps its
        // previous value.
        editor.setAsText (s);
      }
      catch (Exception e)  {
        Debug.printStackTrace (e);
      }
    }

    public void propertyChange (PropertyChangeEvent evt)  {
      try {
        Object o = editor.getValue ();

        // Equal values are skipped, so Enter followed by focus loss on the same text writes and
        // fires only once; a null editor value or a property without a setter throws into the
        // catch, which only prints the trace.
        if (o.equals (oldValue))
          return;

        Method m = descriptor.getWriteMethod ();

        Object[] args = new Object[1];

        args[0] = o;

        if (Debug.beans)
          Debug.bns ("CUSTOMIZER PROPERTY CHANGE: " + descriptor.getName () + " from " + oldValue + " to " + o);

        m.invoke (beanObject, args);

        // Fired only after the setter succeeded; oldValue is updated last, so a failed write keeps
        // the old baseline for the next attempt.
        pMulticaster.firePropertyChange (descriptor.getName (), oldValue, o);

        oldValue = o;
      }
      catch (Exception e)  {
        Debug.printStackTrace (e);
      }
    }
  }

  /**
   * The container must use GridBagLayout or the cast throws ClassCastException; the insets are
   * replaced only when some margin is positive, otherwise the default zero insets stay.
   */
  public void constrain (Container container, Component component, 
      int grid_x, int grid_y, 
      int grid_width, int grid_height, 
      int fill, int anchor, 
      double weight_x, double weight_y,
      int top, int left, int bottom, int right)  {

    GridBagConstraints gridBagConstraints = new GridBagConstraints ();

    gridBagConstraints.gridx = grid_x;
    gridBagConstraints.gridy = grid_y;
    gridBagConstraints.gridwidth = grid_width;
    gridBagConstraints.gridheight = grid_height;

    gridBagConstraints.fill = fill;
    gridBagConstraints.anchor = anchor;

    gridBagConstraints.weightx = weight_x;
    gridBagConstraints.weighty = weight_y;
    if (top + bottom + left + right > 0)
      gridBagConstraints.insets = new Insets (top, left, bottom, right);

    ((GridBagLayout) container.getLayout ()).setConstraints (component, gridBagConstraints);

    container.add (component);
  }


  // Renders a small HTML subset (<b>, <center>, <br>) as up to three stacked labels
  public static CWidget smallHTML (String s)  {
    // Text without '<' becomes a single label in TXT_FONT, with no panel around it.
    if(s.indexOf('<') < 0) {
      CWLabel lbl = new CWLabel(s, 0);
      lbl.setFont(TXT_FONT);
      return lbl;
    }

    CWPanel out = new CWPanel();

    out.setLayout (new BorderLayout ());

    String[] positions = {"North", "Center", "South"};

    boolean done = false;
    int sidx = 0, eidx = 0, end = 0;
    int pos = 0;
    boolean isBold = false;
    int alignment = 0;

    String currentStr = "";
    CWLabel lbl = null;

    // Each pass consumes the text up to the next tag; end is the index just past the last tag
    // handled.
    while (!done)  {
      sidx = s.indexOf ('<', end);
      eidx = s.indexOf ('>', sidx);

      // With no complete tag left, the rest of the string, including a '<' that has no closing
      // '>', is appended verbatim and becomes the last label in the current slot.
      if (sidx < 0 || eidx < 0 || pos >= positions.length)  {
        //append the end of the string to the current string
        String str = s.substring(end);
        currentStr = currentStr + str;
        lbl = new CWLabel(currentStr, alignment);
        if(isBold) {
          lbl.setFont(BOLD_TXT_FONT);
        }
        else {
          lbl.setFont(TXT_FONT);
        }
        lbl.setMultiline(true);
        out.add (lbl, positions[pos]);
        done = true;
      } else {
        if (sidx > end)  {
          String str = s.substring (end, sidx);
          currentStr = currentStr + str;
        }

        String command = s.substring (sidx + 1, eidx).trim();

        // Only b, center and br are understood; any other tag, closing ones such as </b> included,
        // is removed with no effect, and bold and centring apply to the whole label being built.
        if (command.equalsIgnoreCase ("b"))
          isBold = true;
        else if (command.equalsIgnoreCase ("center"))
          alignment = 1;
        else if(command.equalsIgnoreCase ("br") && pos < positions.length - 1) {
          lbl = new CWLabel(currentStr, alignment);
          if(isBold) {
            lbl.setFont(BOLD_TXT_FONT);
          } else {
            lbl.setFont(TXT_FONT);
          }
          lbl.setMultiline(true);
          out.add (lbl, positions[pos]);
          currentStr = "";

          pos++;
          // Style resets for each label, so b or center must be repeated after a br.
          isBold = false;
          alignment = 0;
        }

        end = eidx + 1;
      }
    }

    return out;
  }
}
