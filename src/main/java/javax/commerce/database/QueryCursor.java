/*
 * Turns each row of a Cursor into a new instance of a caller-given row class by copying fields
 * whose names appear on both classes. The constructor pairs the row class's public fields with
 * public fields of the same name on the concrete cursor subclass, once. getRows wraps this cursor
 * in a QueryEnumerator, which calls nextObject to advance the cursor and then getData to build the
 * object. uniqueId is refreshed from the current row id on every getData call.
 */
package javax.commerce.database;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.cassette.Ticket;

public abstract class QueryCursor extends Cursor
{
    /*--------------------------------
    Public attributes
    --------------------------------*/
	public Object uniqueId;

    /*--------------------------------
    Private attributes
    --------------------------------*/
    private Field objFields[];
    /**
     * Parallel to objFields: entry i of each holds fields with the same name, and only the first
     * fieldsNum entries are filled.
     */
    private Field cursorFields[];
	private int fieldsNum;
	private Class retClass;

    /*--------------------------------
    Constructor
    --------------------------------*/
    public QueryCursor(  DatabaseOwnerPermit   parent, 
                         Ticket   perm,
                         String   tablename, 
                        boolean readonly,
                         Class    retClass  )
      throws
              Exception
    {
        super(parent, perm, tablename, readonly);
		this.retClass = retClass;
		getFields(retClass);
	}

    /*--------------------------------
    Query
    --------------------------------*/
    public Enumeration getRows(String indexname, SimpleQuery query)
      throws
              NoSuchElementException
    {
		// Only this overload filters with a SimpleQuery; the others return every row of the table
		// or index.
		return new QueryEnumerator(this, indexname, query);
	}

    public Enumeration getRows(String indexname, final Class rowClass)
      throws
              NoSuchElementException
    {
		return new QueryEnumerator(this, indexname, rowClass);
	}

    public Enumeration getRows(final Class rowClass)
      throws
              NoSuchElementException
    {
		return new QueryEnumerator(this, rowClass);
	}

	public Enumeration getRows( String indexname, Object bound, Class rowClass )
		throws NoSuchElementException
	{
		return new QueryEnumerator( this, indexname, bound, rowClass );
	}

    /**
     * Synchronized on the cursor so no other nextObject call can move the row between nextRow and
     * the field copy in getData.
     */
    public synchronized Object nextObject(final Enumeration ri)
        throws
                IOException
    {
		super.nextRow(ri);
        return getData();
	}

	public Object getData()
	{
		Object obj = null;
		try	{
			// Needs a public no-argument constructor; on failure null is returned, which the query
			// path of QueryEnumerator treats as the end of results.
			obj = retClass.newInstance();
		} catch ( Exception e )	{
			System.out.println(e);
			return null;
		}

		uniqueId = makeUniqueId( getRowID() );
		for ( int i = 0; i < fieldsNum; i++ ) {
			try	{
				// A field that cannot be set is printed and left at its default, while the
				// remaining fields are still copied.
				objFields[i].set( obj, cursorFields[i].get( this ) ) ;
			} catch( Exception e ) {
				System.out.println("EX getData: " + e);
			}
		}
 
		return obj;
	}

	protected RowID makeRowId( String uniqueStr )
	{
		return new RowID( uniqueStr );
	}

	protected String makeUniqueId( RowID rowid )
	{
		return rowid.toString();
	}

	protected Object updateField(Object oldobj, Object newobj)
	{   
		// Keeps the old value unless a new one is given, e.g. updateField("a", null) returns "a".
		if (newobj != null)
			return newobj;
		else
			return oldobj;
	}
 
	/* pairs each public field of the row class with the cursor field of the same name */
	private void getFields( final Class obj )
	{
		Field ofields[];
		int j = 0;
       final Class cclass = this.getClass();
 
        fieldsNum = 0;
 
        ofields = obj.getFields();
        objFields = new Field[ofields.length];
        cursorFields = new Field[ofields.length];
 
        for (int i = 0; i < objFields.length; i++)  {
            try {
                final Field f;
                // getField throws rather than returning null when the cursor lacks the field; the
                // empty catch skips it, so j counts matches only. With row fields id, name, extra
                // and cursor fields id, name, fieldsNum ends at 2.
                if ((f = cclass.getField(ofields[i].getName())) != null) {
                    cursorFields[j] = f;
                    objFields[j] = ofields[i];
                    fieldsNum++;
                    j++;      
            }
           } catch (Exception e) {
           }
        }
    }
} /* QueryCursor */
