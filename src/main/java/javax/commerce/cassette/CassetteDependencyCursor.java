package javax.commerce.cassette;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.database.Cursor;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.database.RowID;

/*
 * Provides methods for inserting new cassette dependencies into
 * the Cassette Dependency table. A cassette may have one or
 * more depedencies on other cassettes. The user of the cursor
 * can enumerate the dependencies based on the cassette id or the row id
 * of the {TargetCassette, RowID}. 
 */
public final class CassetteDependencyCursor extends Cursor {

    /* 
     * Columns in the CDT (Cassette Dependency Table)
     */
    public String db_UniqueKey;
    /**
     * Field values are filled by nextRow and read back by TypeEnumeration, so these are shared
     * cursor state.
     */
    public RowID  db_TargetRowID;
    public String db_TargetCID;
    public RowID  db_DependencyRowID;
    public String db_DependencyCID;

    //
    // TypeEnumeration returns an Enumeration of the
    // CassetteIdentifiers in the rows whose given column matches
    // the item. Columns from 3 on yield the target cassette,
    // lower columns the dependency cassette.
    //
    public class TypeEnumeration implements Enumeration {
        /**
         * Null once the search found nothing or the rows ran out; hasMoreElements then stays
         * false.
         */
        Enumeration rowEnum;
        int collumn;

        public TypeEnumeration(int collumn, Object item)
            throws IOException {
            this.collumn = collumn;
            try {
                // An empty search is folded into the null state instead of failing the
                // constructor.
                rowEnum = searchTo(getFieldName(collumn),item);
                if(!rowEnum.hasMoreElements()){
                    throw new NoSuchItemException();                         
                }
            }catch(NoSuchItemException nsie) {
                rowEnum = null;
            }
        }

        public boolean hasMoreElements() {
            if(rowEnum == null) {
                return false;
            }
            boolean b = rowEnum.hasMoreElements();
            if(!b)
                rowEnum = null;

            return b;
        }

        public Object nextElement()
            throws NoSuchElementException {

            CassetteIdentifier id;
            // Locks the outer cursor because nextRow overwrites its shared db_ fields.
            synchronized(CassetteDependencyCursor.this) {
            if(rowEnum == null) {
                throw new NoSuchElementException();
            }
            try{
                nextRow(rowEnum);
            }catch(IOException ie) { 
                ie.printStackTrace();
                throw new NoSuchElementException();
            }
            try{
                // Column 3 and above yields the target cassette, lower columns the dependency.
                if(collumn >= 3){
                    id = new CassetteIdentifier(db_TargetCID);
                    id.setRegistrationRow(db_TargetRowID);
                }
                else{
                    id = new CassetteIdentifier(db_DependencyCID);
                    id.setRegistrationRow(db_DependencyRowID);
                }
            }catch(Exception e){
                e.printStackTrace();
                // A row whose identifier cannot be parsed is skipped by recursing to the next row.
                return(nextElement());
            }
            return id;
            }
        }
    }

    /*
     * Create a cursor into the Cassette Dependency table
     */
    public CassetteDependencyCursor(DatabaseOwnerPermit permit,
                                    Ticket bTicket, String tableName)
        throws Exception {
        super(permit, bTicket, tableName, false);
    }

    /*
     * Save a new dependency entry into the database
     */
    public synchronized void newEntry(RowID targetRowID,
                                      CassetteIdentifier target,
                                      RowID depRowID,
                                      CassetteIdentifier dependency)
	throws IOException {

        // The key "target_dependency" makes each pair unique, for example "a_1.0_b_2.0".
        String key = target.toString() + "_" + dependency.toString();

        try {
            Enumeration e = searchTo(getFieldName(0), key);
            if(e.hasMoreElements())
                throw new IOException("The entry " + key + " already exists");
        } catch (NoSuchItemException nsie) {
            // Inserts only when the search throws NoSuchItemException; an empty enumeration
            // without that exception inserts nothing.
            db_UniqueKey = key;
            db_TargetRowID = targetRowID;
            db_TargetCID = target.toString();
            db_DependencyRowID = depRowID;
            db_DependencyCID = dependency.toString();
            insert();
        }
    }

    /*
     * Returns an enumeration of the CassetteIdentifiers of the cassettes 
     * which the target cassette depends on. The target cassette is idendified
     * by its RowID in the Cassette Registration Table.
     */
    public synchronized Enumeration dependencies(RowID target)
        throws IOException {
        // Searches the target row column and yields dependency cassettes.
        return new TypeEnumeration(1,target);
    }

    /*
     * Returns an enumeration of the CassetteIdentifiers of the cassettes
     * which the target cassette depends on. The target cassette is
     * identified by its CassetteIdentifier.
     */
    public synchronized Enumeration dependencies(CassetteIdentifier target)
        throws IOException {
        // Searches the target identifier column and yields dependency cassettes.
        return new TypeEnumeration(2,target.toString());
    }
}
