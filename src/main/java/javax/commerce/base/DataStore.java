package javax.commerce.base;

import java.io.IOException;
import java.io.Serializable;

import javax.commerce.database.Blob;

/**
 * A DataStore represents some data which might be persistent.
 * This class can be used as holder for instance data.
 * <p>
 * The value is kept serialized in a Blob; a listener, if set, is told
 * when the value is committed.
 */

public final class DataStore {
    private Blob data;
    /**
     * Opaque to this class: it is only stored and returned.
     */
    private Object token;  // handle settable externally by supplier
    private DataStoreListener listener;
    /**
     * Loader of the last value set or produced. It stays null for a DataStore built from a Blob
     * until an object is read.
     */
    private ClassLoader objectClassLoader;
    
    /**
     * Create a DataStore which will hold data (a buffer).
     * Initialize the value in the store from the indicated buffer.
     */
    public DataStore(Serializable data) throws IOException {
	// A null value still gets a Blob, so getObject then goes through produceObject rather than its
	// null check.
	this.data = new Blob(data);
	if(data != null) objectClassLoader = data.getClass().getClassLoader();
    }
    
    /**
     * Create a DataStore which will maintain data in a buffer
     * which will be retrieved.  
     */
    public DataStore(Blob data, Object token) {
	// No listener is set here, so commit returns false until setListener is called.
	this.data = data;
	this.token = token;
    }

    /**
     * Set the DataStore listener.
     */
    void setListener(DataStoreListener listener){
	this.listener = listener;
    }
    
    /**
     * Cause the DataStore to call its listener and commit any changes.
     * Return true if the changes were commited.
     */
    public boolean commit() throws IOException {
	// Without a listener nothing is saved and false is returned.
	if(listener != null) return listener.dataStoreCommitted(this);
	return false;
    }
    
    /**
     * Modify the value in the dataStore.
     * If there are changes the commit() method should be called.
     */
    public void setObject(Serializable data) throws IOException {
	// Replaces the value without telling the listener; call commit to have it saved.
	this.data = new Blob(data);
	if(data != null) objectClassLoader = data.getClass().getClassLoader();
    }
    
    /**
     * Get the value in the DataStore.
     * Access the datastore contents and get an instance of an object.
     */
    public Serializable getObject() throws IOException{
	// Null only after construction or setBlob with a null Blob.
	if(data == null) return null;
	Serializable result = data.produceObject();
	if(result != null) {
	    objectClassLoader = result.getClass().getClassLoader();
	}
	return result;
    }

    /**
     * Same as above but uses a passed in class loader to instantiate
     * the object.
     */
    public Serializable getObject(ClassLoader classLoader) throws IOException {
	if(data==null) return null;
	// The loader passed in is not recorded. The result's own class loader is, so the two can
	// differ.
	Serializable result = data.produceObject(classLoader);
	if(result != null) {
	    objectClassLoader = result.getClass().getClassLoader();
	}
	return result;
    }
    
    //////////////////////////////////////////////////
    //
    // package accessors
    //
    Blob getBlob(){return data;}
    void setBlob(Blob data) { this.data = data; }
    Object getToken() {return token;}
    void setToken(Object token) { this.token = token;}

    ClassLoader getObjectClassLoader() { return objectClassLoader; }
}
