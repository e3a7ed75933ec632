package javax.commerce.cassette;

/**
 * Creates cassette caches, selected by a namespace string.
 */
public interface CassetteCacheFactory {
	
	/**
	 * Creates a cassette cache with the given parameter.
	 * @param	namespace a unique key to identify this cassette cache. If uniqueness is not required, pass in null.
	 * @return	the created cassette cache.
	**/
	public CassetteCache createCassetteCache(String namespace);
}
