package javax.commerce.database;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

//--------------------------------------------------------
/// (class: SimpleQuery)
// Implements a simple query, based on a list of per-field conditionals
//--------------------------------------------------------
public class SimpleQuery {

  /**
   * The LT and GT comparisons work on string forms, so numbers compare lexically, for example "10"
   * < "9".
   */
  public static final int LT=10; // "less than", as in a<b (compares string forms)
  public static final int EQ=20; // "equal", a.equals(b)
  public static final int EQI=21; // "equal (ignoreCase)", a.equalsIgnoreCase(b) on string forms
  public static final int STW=22; // "starts with", a.startsWith(b)
  public static final int GT=30; // "greater than", as in a>b (compares string forms)
  
  private class Condition {
    public String db_field;
    public int oper;
    public Object value;

    // db_field must belong to the mapped class
    Condition (String db_field,int oper,Object value) {
      this.db_field=db_field;
      this.oper=oper;
      this.value=value;
    }
  }

  private Class className;
  private Vector list;
  private Hashtable fields;

  //--------------------------------------------------------
  /// constructor: used to inizialize query on 'cl' object
  //--------------------------------------------------------
  public SimpleQuery (Class cl) {
    className=cl;
    list=new Vector(1,2);

    // create a list of field names
    fields=new Hashtable(5);
    // Only public fields, the ones QueryCursor fills, are accepted as conditions.
    Field[] f=className.getFields();
    for (int i=0 ; i<f.length ; i++) fields.put(f[i].getName(),f[i]);
  }

  //--------------------------------------------------------
  /// addCondition: add conditional expression to list
  //--------------------------------------------------------
  public void addCondition (String db_field,int oper,Object value)
    throws NoSuchElementException {

    // checks if db_field exists in object.class
    //FIXME: should check also value-type and db_field-type consistency
    //
    if (fields.get(db_field)==null)
      throw new NoSuchElementException("Field '"+db_field+
                                       "' not consistent with the data class");

    // check if operator exists
    //
    if (oper!=EQ && oper!=GT && oper!=LT && oper!=EQI && oper!=STW)
      throw new NoSuchElementException("Invalid condition '"+oper+"'");

    // Conditions are combined with AND and checked in the order they were added.
    list.addElement(new Condition(db_field,oper,value));
  }

  //--------------------------------------------------------
  /// evaluate: evaluate a (check) object against query
  /// return true if object matches query, false otherwise
  //--------------------------------------------------------
  public boolean evaluate (Object check)
    throws NoSuchElementException {
    Condition act;

    try {
      Class className=check.getClass();

      int size=list.size();
      for (int i=0 ; i<size ; i++) {
        act=(Condition) list.elementAt(i);

        // Any reflection error or null field value becomes NoSuchElementException.
        Field f=className.getField(act.db_field);
        Object value=f.get(check);

        // check if check-fields matches
        if (!eval(value,act.oper,act.value))
            return false;
      }

      return true;
    } catch (Exception e) {
      throw new NoSuchElementException(e.toString());
    }
  }
  public Class getQueryClass() { return className; }

  /**
   * val1 must be non-null; an unknown operator evaluates to false.
   */
  private boolean eval (Object val1,int oper,Object val2) {
    switch (oper) {
      case GT: if (val1.toString().compareTo(val2.toString())<=0) return false;
               else return true;
      case LT: if (val1.toString().compareTo(val2.toString())>=0) return false;
               else return true;
      case EQ: return val1.equals(val2);
      case EQI: return val1.toString().equalsIgnoreCase(val2.toString());
      case STW: return val1.toString().startsWith(val2.toString());
    }
     
    return false;
  }


}
