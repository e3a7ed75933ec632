/*
 * Row record kept as an Object array and externalized as that single array. The sized constructor
 * allocates len+1 slots and the accessors add one to the field number, so fields 0..len-1 are
 * valid: with len 10 the array has 11 slots, field 9 lands in slot 10 and field 10 throws
 * InvalidFieldException.
 */
package javax.commerce.database;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TestRow extends RecordImpl implements Externalizable {
    private Object[] fields;
    static final long serialVersionUID = -2136447629113030114L;

    /**
     * Needed for Externalizable reading; fields stay null until readExternal, and both accessors
     * throw InvalidFieldException meanwhile.
     */
    public TestRow(){}

    TestRow (RecordManager db, int len) {
	super (db);
	fields = new Object[len+1];
    }

    // field numbers are shifted by one; slot 0 of the array is unused
    public Object getField (int field) throws InvalidFieldException {
       	field++;
	if (fields == null || field >= fields.length)
	    throw new InvalidFieldException();
	return fields[field];
    }

    public void setField (int field, Object obj) throws InvalidFieldException {
       	field++;
	if (fields == null || field >= fields.length)
	    throw new InvalidFieldException();
	fields[field] = obj;
    }
    public void writeExternal(ObjectOutput out) throws IOException {
	out.writeObject(fields);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	fields = (Object[]) in.readObject();
    }
}
