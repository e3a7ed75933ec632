package javax.commerce.cassette;

/*
 * An Exception which is thrown when a single
 * Cassette cannot be successfully
 * resolved by a classloader. This Exception takes a 
 * CassetteIdentifier and a string describing the load
 * error as parameters.
 */
public class CassetteLoadError extends CassetteClassLoaderException {

        /*
         * The CassetteIdentifier associated with this Loader
         * Error
         */
        CassetteIdentifier cid;

        /*
         * Construct an exception with no message
         */
        public CassetteLoadError() {
        }

        /*
         * Construct a new exception with a message
         */
        public CassetteLoadError(CassetteIdentifier cid, String message) {
            // Keeps the identifier so handlers can tell which cassette failed.
            super(message);
            this.cid = cid;
        }

        public CassetteLoadError(String message) {
            super(message);
        }
       /*
        * Returns the CassetteIdentifier for a Cassette which
        * couldn't be loaded
        */
       public CassetteIdentifier getCassetteIdentifier(){
           return cid;
       }
}
