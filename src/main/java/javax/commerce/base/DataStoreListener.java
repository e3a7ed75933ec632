package javax.commerce.base;

import java.io.IOException;

/**
 * Define an interface which can receive data as a dataStore
 * and return a boolean value to indicate if the data was saved or updated.
 * @see DataStore
 */

interface DataStoreListener {
    /**
     * DataStore.commit passes this value straight back: true when the data was saved or updated.
     */
    public boolean dataStoreCommitted(DataStore dStore) throws IOException;
}
