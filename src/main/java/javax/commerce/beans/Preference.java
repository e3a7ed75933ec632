package javax.commerce.beans;

import java.io.Serializable;

/**
 * A Preference Bean encapsulates the user data that is required to
 * customize other Beans.
 * Preference beans support object serialization.
 */

public interface Preference extends CommerceBean, Serializable {

    // Inherits the Serializable interface directly (look in java.io).

}
