package javax.commerce.database;

import java.io.Serializable;

/**
 * Extends Serializable, so every trigger implementation must be serializable too.
 */
public interface Trigger extends Serializable {
    // no methods.  This is just a way to dispatch to the correct trigger interface
}
