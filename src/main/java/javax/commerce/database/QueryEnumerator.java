/*
 * Enumerates a QueryCursor's rows as row objects, optionally keeping only those a SimpleQuery
 * accepts. Each constructor gets a row enumeration from the cursor (whole table, one index, or an
 * index positioned at a bound) and records a count; any failure is printed and rethrown as
 * NoSuchElementException. Without a query, hasMoreElements asks the row enumeration and
 * nextElement builds the object through cursor.nextObject. With a query, hasMoreElements fetches
 * and holds the next match, which nextElement hands out once, so the two calls must alternate.
 */
package javax.commerce.database;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class QueryEnumerator implements Enumeration
{
	private Enumeration ri;
	private QueryCursor cursor;
	private SimpleQuery query;
	private Class retClass;
	private String fieldName;
	private Object value;
	private Object nextQueryObj;
	private boolean moreRecs = false;
	/**
	 * Set once at construction and not changed while enumerating.
	 */
	private int count;

	public QueryEnumerator(QueryCursor source, String list_name, Object last,
		Class rtn_class ) throws NoSuchElementException
	{
		try
		{
			cursor = source;
			ri = source.searchTo( list_name, last );
			count = getCount( source, list_name, last, ri );
			value = last;
			retClass = rtn_class;
			fieldName = list_name;
		} catch (Exception e)	{
			(e).printStackTrace();
			throw new NoSuchElementException(e.toString());
		}
	}

	/**
	 * Only an IndexEnumeration reports a true count; otherwise the result is 1 if any row remains
	 * and 0 if none, a presence flag rather than a size.
	 */
	int getCount( Cursor source, String list_name, Object last, Enumeration ri ) {
		if ( ri instanceof IndexEnumeration) {
			return ((IndexEnumeration)ri).getCount();
		}
		else
		if (ri.hasMoreElements() )
			return 1;

		return 0;
	}

	public QueryEnumerator(QueryCursor source, Class rtn_class)
		throws NoSuchElementException
	{
		try {
			cursor = source;
			ri = source.rows();
			count = getCount( source, null, null, ri );
			retClass = rtn_class;
		} catch (Exception e) {
			(e).printStackTrace();
			throw new NoSuchElementException(e.toString());
		}
	}

	public QueryEnumerator(QueryCursor source, String list_name,
					Class rtn_class ) throws NoSuchElementException
	{
		try	{
			cursor = source;
			ri = source.rows( list_name );
			count = getCount( source, null, null, ri );
			retClass = rtn_class;
			fieldName = list_name;
		} catch (Exception e) {
			(e).printStackTrace();
			throw new NoSuchElementException(e.toString());
		}
	}

	public QueryEnumerator(QueryCursor source, String list_name,
					SimpleQuery qobj) throws NoSuchElementException
	{
		try	{
			cursor = source;
			ri = source.rows( list_name );
			count = getCount( source, null, null, ri );
			fieldName = list_name;
			query = qobj;
		} catch (Exception e) {
			(e).printStackTrace();
			throw new NoSuchElementException(e.toString());
		}
	}

	public boolean hasMoreElements()
	{
		if ( query == null )
			return moreItems();
		else {
			// Each call consumes rows up to the next match, so two calls without nextElement in
			// between lose the first match.
			moreRecs = moreByQuery();
		}
		return moreRecs;
	}
 
	public Object nextElement() throws NoSuchElementException
	{
       	Object obj = null;
        	if ( query == null )
 			obj = nextItem();
    	else
    	{
        	// Returns the held match only right after hasMoreElements found one; clearing moreRecs
        	// stops it being returned twice.
        	if (moreRecs == false)
            	throw new NoSuchElementException();
        	else
        {
            obj = nextQueryObj;
            moreRecs = false;
        }
        }

		return obj;
	}

	public int getCount()	{	return count; }

	private Object nextItem() throws NoSuchElementException
	{
		Object obj = null;
		if ( ri==null)
			throw new NoSuchElementException();

		try {
			obj = cursor.nextObject(ri);
		} catch (Exception e)	{
			throw new NoSuchElementException(e.toString());
		}
		return obj;
	}

	public boolean moreItems()
	{
		boolean b = false;
		if (ri!=null)
		{
			b = ri.hasMoreElements();
			// Dropping the exhausted enumeration makes later calls return false and makes nextItem
			// throw.
			if (!b)
				ri = null;
		}
		return b;
	}

	private boolean moreByQuery()
	{
		nextQueryObj = nextByQuery();
		if (nextQueryObj == null)
			return false;
		else
			return true;
	}
 
	private Object nextByQuery()
	{
		Object o;
		while (moreItems())
		{
			o = nextItem();
			// A row that could not be built ends the search as though no rows were left.
			if (o == null)
				return null;
			else
			{
				if (query.evaluate(o) == true)
					return o;
			}
		}
		return null;
	}
} /* QueryEnumerator */
