package javax.commerce.beans;

import java.io.Serializable;

/**
 * This interface is the superclass of all Instruments.
 * It extends the Serializable interface, so instruments
 * support serialization.
 */

public abstract interface Instrument extends CommerceBean, Serializable {

    /**
     * Describes the function of this instrument.
     * @return the Instruments's description
     */

    public String getDescription();

    /**
     * Sets the function of this instrument 
     */

    public void setDescription(String value);

    /**
     * Access the name of this instrument.
     *
      * A way for the user to name this instantiation of the instrument,
      * for example "MyBank's Visa".
     */

    public String getName();
    /**
     * Sets the user-chosen name, for example "MyBank's Visa", returned by getName.
     */
    public void setName(String value);
}
