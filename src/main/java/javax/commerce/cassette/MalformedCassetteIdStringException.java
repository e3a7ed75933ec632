package javax.commerce.cassette;

/**
 * Exception thrown when a cassette identifier string is malformed
 */ 

public class MalformedCassetteIdStringException extends java.lang.Exception {
    
    /**
     * Construct a MalformedCassetteIdStringException without detail string.
     */
    public MalformedCassetteIdStringException() {
        // Thrown when a cassette identifier string cannot be parsed. This form leaves the detail
        // message null.
        super();
    }
    
    /**
     * Construct a MalformedCassetteIdStringException with the specified detail string.
     * @param s The detailed string
     */
    public MalformedCassetteIdStringException(String s) {
        super(s);
    }
    
} // MalformedCassetteIdStringException
