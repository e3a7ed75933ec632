package javax.commerce.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.util.Debug;

/*
Maps the public db_* fields of a user's object to the columns of a Row.
Instead of blobbing the entire object, fields declared as
java.io.Serializable are put in a Blob per-field.
*/
class DBReflect
{

	/*
	** HACKS
	*/


	class NFPair
	{
		/**
		 * name is the field name without "db_"; idx is the 0-based column position. Row fields are
		 * 1-based, so they are read and written at idx+1.
		 */
		public String name;
		public int idx;
		public Field field;
		public boolean isSerializedBlob;
		public NFPair (String anam, int aord, Field f) {
			name = anam;
			idx = aord;
			field = f;
			isSerializedBlob = false;
		}
	} 

	/*
	** STATIC VARIABLES
	*/


	// field classes mapped to their row field type codes
	private static Hashtable descTable = new Hashtable();
	/**
	 * Keys must match the declared field type exactly; primitive types such as int have no entry,
	 * so a db_ field declared int makes the constructor throw.
	 */
	static
	{
		descTable.put (String.class,                new Integer(9));
		descTable.put (Byte.class,               	new Integer(2));
		descTable.put (Character.class,             new Integer(3));
		descTable.put (Short.class,                 new Integer(4));
		descTable.put (Integer.class,               new Integer(5));
		descTable.put (Long.class,                  new Integer(6));
		descTable.put (Float.class,                 new Integer(7));
		descTable.put (Double.class,                new Integer(8));
		descTable.put (Boolean.class,       	    new Integer(1));
		descTable.put (Blob.class,       	        new Integer(10));
		descTable.put (RowID.class,       	        new Integer(11));
	}


	/*
	** INSTANCE VARIABLES
	*/


	private Class          prototype_class;

	private TableDescriptor descriptor;
	private Hashtable         fields;
	private Vector            names;


	/*
	** METHODS
	*/

	public DBReflect(Object o)
		throws Exception
	{

		prototype_class = o.getClass();

		// getFields returns public fields, inherited ones included, in no order the platform
		// guarantees; column order follows that order.
		Field fieldz[] = prototype_class.getFields();

		fields = new Hashtable();
		names = new Vector();

		int j = 0;
		for (int i=0; i<fieldz.length; ++i) {
			String s = fieldz[i].getName();
			if (s.startsWith("db_")) {

				// "db_name" becomes column "name".
				s = s.substring(3);
				Integer I = ((Integer)descTable.get(fieldz[i].getType()));
				NFPair p = new NFPair(s, j++, fieldz[i]);
				if (I == null) {

					// ** CHECK FOR SERIALIZABLE INTERFACE **
					if (fieldz[i].getType().getName().equals("java.io.Serializable")) {
						I = new Integer(10);
						// ** "MARK" .. **
						p.isSerializedBlob = true;
					} else {
						throw new Exception("Undefined type relative to Row class");
					}

				}

				fields.put(s, I);

				names.addElement(p);

			} // else, NOT INTERESTED
		}

		// ** create TableDescriptor **
		if (names.size()<1) {
			// An object with no db_ fields cannot be stored.
			throw new Exception("No db_fields defined in object");
		}

		// Example: db_name (String) and db_count (Integer), found in that order, give names
		// {"name","count"} and type codes {9,5}.
		String colNameArray[] = new String[names.size()];
		byte colTypeArray[] = new byte[names.size()];
		for (int i=0; i<colNameArray.length; ++i) {
			String str = (String)((NFPair)names.elementAt(i)).name;
			Integer b = (Integer)fields.get(str);
			if ((str==null)||(b==null)) {
				throw new Exception("NULL name or type in creating TableDescriptor");
			}
			colNameArray[i] = str;
			colTypeArray[i] = b.byteValue();
		}
		descriptor = new TableDescriptor(colNameArray, colTypeArray);


	}

	public String getFieldName(int ord) {
		try {
			return ((NFPair)names.elementAt(ord)).name;
		} catch (Exception e) {
			return null;
		}
	}

	public TableDescriptor getTableDescriptor() {
		return descriptor;
	}

	/* *
	*  Fill an object with the data from the given
	*  row.
	*
	* @param r the row to read from
	* @param o the object to write to
	*
	*/
	public synchronized Object fillObject(Row r, Object o)
		throws Exception
	{

		// Only the exact class seen at construction is accepted; a subclass instance is rejected.
		if (o.getClass()!=prototype_class) {
			throw new Exception("Different class!");
		}

		Enumeration e = names.elements();

		while (e.hasMoreElements())
		{
			NFPair p = (NFPair)e.nextElement();
			Object o2 = r.getField(p.idx+1);

			// ** ONLY EXCEPTION IS FOR SERIALIZABLE **
			if (p.isSerializedBlob) {
				if (Debug.resources) {
					Debug.res("Deserializing: "+p.name);
				}
				// Serializable columns hold a Blob, which is turned back into an object here.
				p.field.set(o,((Blob)o2).produceObject());
			} else {
				p.field.set(o,o2);
			}
			Thread.yield();
		}
		return o;
	}

	/* * 
	*   Fill a Row with the data from the given
	*   objects' fields.
	* 
	* @param r the row to write to
	* @param o the object to get data from .
	*      
	*/      
	public synchronized void fillRow(Row r, Object o)
		throws Exception
	{

		if (o.getClass()!=prototype_class) {
			throw new Exception("Different class!");
		}

		Enumeration e = names.elements();

		while (e.hasMoreElements())
		{            
			NFPair p = (NFPair)e.nextElement();
			Object o2;
			
			if (p.isSerializedBlob) {
				// Each Serializable field goes into its own Blob rather than the whole object
				// being blobbed.
				o2 = new Blob((Serializable)p.field.get(o));
			} else {	
				o2 = p.field.get(o); 
			}
			
			r.setField(p.idx+1, o2);
			Thread.yield();
			
		}

	}

	public synchronized Row createRow (TableOwnerPermit t, Object o) 
		throws Exception
	{
		// The row is made by the table and filled, but not yet stored.
		Row r = t.makeRow();
		fillRow(r, o);
		return r;
	}

}
