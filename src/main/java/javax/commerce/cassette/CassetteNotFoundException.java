package javax.commerce.cassette;

/*
 * Thrown when a cassette is not in the cassette registry, so no
 * class loader can be made for it.
 */
public class CassetteNotFoundException extends Exception {

    public CassetteNotFoundException() {
        super();
    }

    /**
     * CassetteManager puts the cassette's identifier in the message.
     */
    public CassetteNotFoundException(String message) {
        super(message);
    }
}
