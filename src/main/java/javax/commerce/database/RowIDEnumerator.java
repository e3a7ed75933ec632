/*
 * Wraps a Vector's Enumeration and records the vector's size at construction, so getCount reports
 * that size rather than the number of elements left.
 */
package javax.commerce.database;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/** 
see IndexEnumeration
*/

class RowIDEnumerator implements IndexEnumeration
{
  Enumeration realEnum;
  int size;
    
  RowIDEnumerator(Vector data)
  {
    size = data.size();
    realEnum = data.elements();
  }

  public int getCount()
  {
    return size;
  }

  public boolean hasMoreElements()
  { 
    return realEnum.hasMoreElements();
  }

  public Object nextElement()
    throws NoSuchElementException
  {
    return realEnum.nextElement();
  }
}
