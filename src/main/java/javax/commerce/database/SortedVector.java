package javax.commerce.database;

import java.util.Vector;

import sun.misc.Compare;

/**
	A SortedVector is designed to be a serializable object which supports sorted retrieval.
	Keys are compared with a MultiKeyCompare. The user of the SortedVector
	is not required to have control over the internal contents of the vector. The SortedVector
	maintains control over it's own contents. This is somewhat obfuscated by the fact that
	the user still has access to all of the vectors methods. The vector consists of 2 element
	arrays of Objects. The 0th Object in the array
	is the key upon which the sort is based and the first Object is the value. The comparison
	should be performed on objects which are not themselves mutable (i.e. primitives and
	objects which have a UID). 

	A SortedVector can represent either a multi-map or a map. Other than the construction of
	the object the rest of the interface is identical. 
	
	The implementation is a simple binary search.
*/

public final class SortedVector extends Vector
{
  
  /**
   * A shared comparator for all instances; elements are two-element arrays of key and value.
   */
  public static final Compare compare = new MultiKeyCompare();

  private boolean unique = false;
  
  public SortedVector(boolean isUnique)
    {
      unique = isUnique;
    }

  public synchronized void setUnique(boolean isUnique) throws DuplicateEntryException
    {
      System.out.println("This.unique="+unique+" Unique="+isUnique);
      if(unique == isUnique) return;
      // Relaxing uniqueness needs no check.
      if(unique) 
	{
	  unique = false;
	  return;
	}
      
      Object next = null;
      // Because the vector is sorted, any duplicates sit next to each other, so comparing
      // neighbours is enough before allowing the unique setting.
      for(int i = 0; i < elementCount; i++)
	{
	  Object current[] = (Object[]) elementData[i];
	  if(next == null) next = current;
	  else
	    {
	      if(compare.doCompare(next, current) == 0)
		{
		  throw new DuplicateEntryException();
		}
	      next = current;
	    }
	}
      unique = true;
      System.out.println("This.unique="+unique+" Unique="+isUnique);
    }

  public final boolean hasUniqueKeys() { return unique; }

  public final synchronized int insertOrdered(Object obj[]) throws DuplicateEntryException
    {
      // Store a copy of the key and value rather than the caller's array.
      Object key[] = new Object[2];
      // The caller's array is copied, so later changes to it cannot break the sort order.
      key[0] = obj[0];
      key[1] = obj[1];
      
      // Perform a binary search over the array
      int index = binSearch(key, 0, elementCount);
      if(index < elementCount) System.out.println("UNIQUE = "+unique+" COMPARE: "+compare.doCompare(key, elementData[index]));
      // In a multi-map, a duplicate key is inserted at the found position, which is not always
      // after the existing equal keys.
      if(!unique || index >= elementCount || compare.doCompare(key, elementData[index]) != 0)
	{
	  insertElementAt(key, index);
	}
      else throw new DuplicateEntryException();
      
      return index;
    }

  // Find the Object[] associated with this key -- it returns null if not
  // found
  public final synchronized Object[] get(Object key[])
    {
      int index = binSearch(key, 0, elementCount);
      if(index == elementCount || compare.doCompare(key, elementData[index]) != 0) return null;

      return (Object[]) elementData[index];
    }
  
  public final synchronized int put(Object key[]) throws DuplicateEntryException
    {
      return insertOrdered(key);
    }

  public final synchronized Object keyAt(int index)
    {
      if(index >= 0 && index < elementCount) return ((Object[]) elementData[index])[0];
      return null;
    }
  
  // This returns the complete stored object array rather than a specific
  // value element. 
  public final synchronized Object[] itemAt(int index)
    {
      if(index >= 0 && index < elementCount) return (Object[]) elementData[index];
      return null;
    }
  
  public final synchronized Object valueAt(int index)
    {
      if(index >= 0 && index < elementCount) return ((Object[]) elementData[index])[1];
      return null;
    }

  // This looks for the key only.
  public final synchronized int searchFor(Object key)
    {
      // The comparator is given a key array whose value slot is null, so comparisons must depend
      // on the key only.
      Object realKey[] = new Object[2];
      realKey[0] = key;
      int index = binSearch(realKey, 0, elementCount);
      if(index >= elementCount) return -1;
      if(compare.doCompare(realKey, elementData[index]) != 0) return -1;
      return index;
    }

  // This returns the index of where this key would be, NOT where
  // it actually is. Subtle difference. 
  protected final synchronized int insertionPoint(Object key)
    {
      Object realKey[] = new Object[2];
      realKey[0] = key;
      return binSearch(realKey, 0, elementCount);
    }

  // This performs a lookup on the key only with no regard to
  // value. The returned index is either the exact index where the
  // key will be found or the index where this key should be stored.
  // In order to determine if the key is found, the caller should compare
  // key[0] with the key found at that index. 
  protected final synchronized int binSearch(Object key, int startIndex, int endIndex)
    {
      // Returns the insertion point in startIndex..endIndex; an empty range gives its start.
      if(startIndex == endIndex) return startIndex;
      int index = (startIndex + endIndex) / 2;
      int compareResult = compare.doCompare(key, elementData[index]);
      if(compareResult == 0) return index;
      if(compareResult < 0)
	{
	  if(index <= startIndex) return index;
	  return binSearch(key, startIndex, index);
	}
      else
	{
	  // When the key is greater than the last candidate, it belongs at endIndex, for example after
	  // all elements.
	  if(index+1 >= endIndex) return endIndex;
	  return binSearch(key, index+1, endIndex);
	}
    }

  // This is slightly less optimized than binSearch because it performs
  // a less efficient sequential search in the special case where there is a match
  // this is because duplicates may exist and a match should always return the
  // first row. 
  public final synchronized int firstIndexOf(Object key)
    {
      if(elementCount == 0) return -1;
      Object realKey[] = new Object[2];
      realKey[0] = key;
      int index = binSearch(realKey, 0, elementCount);
      if(index == elementCount || compare.doCompare(realKey, elementData[index]) != 0) return -1;

      // Get the first index of this key since duplicates may exist, 
      // while, at the same time, this may not be scalable for maps...

      int wasIndex = index;
      // binSearch may land on any one of equal keys, so the scan walks back to the first one; the
      // cost is linear in the number of duplicates.
      while(--index >= 0 && compare.doCompare(realKey, elementData[index]) == 0)
	{
	  wasIndex = index;
	}

      return wasIndex;
    }
  
  public final synchronized void removeItemAt(int index)
    {
      // Removal keeps the order intact, unlike inserting through plain Vector methods.
      removeElementAt(index);
    }

  public final synchronized String sortedToString()
    {
      String buf = "Sorted Vector: ";
      for(int i = 0; i < elementCount; i++)
	{
	  Object key[] = (Object[]) elementData[i];
	  buf += "["+i+"]=(" + key[0] + " = "+ key[1] + "), ";
	}
      return buf;
    }
}
