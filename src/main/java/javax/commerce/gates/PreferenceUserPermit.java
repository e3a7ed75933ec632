package javax.commerce.gates;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.database.Blob;

/**
 * Read-only access to named preference blobs; nothing in this interface writes or deletes a blob.
 */
public interface PreferenceUserPermit {


    void addPropertyChangeListener( PropertyChangeListener pcl );
    void removePropertyChangeListener( PropertyChangeListener pcl );

    /** 
     * get the preference blob with this name
     * @return the blob or null if there is no blob with the given name
     */
    Blob read( String name ) throws NoSuchElementException;

    /**
     * returns an enumeration of the names of all blobs in this store
     */
    Enumeration list() throws NoSuchElementException; 
}
