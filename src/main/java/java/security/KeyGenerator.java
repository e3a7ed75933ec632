package java.security;

// Engine class for generating keys for symmetrical ciphers
public abstract class KeyGenerator {

  // String for the name of the algorithm
  private String algorithm;
  // permit this generator was obtained through
  protected CipherPermit permit;

  // constructor is protected, accessable by subclasses only
  protected KeyGenerator(String algorithm) {
    this.algorithm = algorithm;
  }

  // returns a string with the name of the algorithm 
  public String getAlgorithm() {
    return algorithm;
  }

  // returns a Key generator for the given algorithm
  static KeyGenerator getInstance(CipherPermit permit, String algorithm)
	throws NoSuchAlgorithmException
       { 
	KeyGenerator kg;
	try {
	    // A null provider lets Security choose any provider that offers the algorithm.
	    kg = (KeyGenerator) Security.getImpl(algorithm, "KeyGenerator", (String) null)[0];
	    kg.permit = permit;
	    return kg;
	} catch (NoSuchProviderException e) {
	    e.printStackTrace();
	    System.err.println("internal error! Please send a bug report to "+
                               "bug-reports@mail.example.");
	    // Provider errors are printed and turned into a null return, so callers must check for
	    // null.
	    return null;
	}
    }

    static KeyGenerator getInstance(CipherPermit permit, String algorithm,
                                 String provider)
	throws NoSuchAlgorithmException, NoSuchProviderException
    { 
	KeyGenerator kg;
	// Here NoSuchProviderException reaches the caller instead of becoming null.
	kg = (KeyGenerator) Security.getImpl(algorithm, "KeyGenerator", provider)[0];
	return kg;
    }

    public abstract void initialize(SecureRandom secureRandom);

    // generate a key
    public abstract SecretKey generateKey();


}
