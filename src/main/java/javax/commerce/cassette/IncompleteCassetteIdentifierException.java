package javax.commerce.cassette;

/**
 * Thrown when a cassette identifier is incomplete.
 */
public class IncompleteCassetteIdentifierException extends Exception {
  /**
   * Without a detail message, getMessage() returns null.
   */
  public IncompleteCassetteIdentifierException () {
    super();
  }
  public IncompleteCassetteIdentifierException (String s) {
    super(s);
  }
}
