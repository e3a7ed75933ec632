package javax.commerce.cassette;

public class CassetteCacheFactoryImpl implements CassetteCacheFactory {
	
	/**
	 * @see CassetteCacheFactory#createCassetteCache(String)
	**/
	public CassetteCache createCassetteCache(String namespace){
		// The namespace is ignored, so every call returns the same shared instance, even for
		// distinct namespaces.
		return CassetteCacheImpl.getInstance();
	}
	
	/**
	 * Returns the singleton instance of CassetteCache.
	**/
	public static CassetteCache getCassetteCache(){
		return CassetteCacheImpl.getInstance();
	}
}
