package javax.commerce.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyEditorManager;

import javax.commerce.util.Debug;
import javax.commerce.util.SelfCleaningHashtable;

import sun.misc.Ref;

/**
 * Wraps Introspector with a cache keyed by class loader, bean class and stop class. An explicit
 * CommerceBeanInfo is merged with the generated BeanInfo.
 */
public class CommerceBeanIntrospector {

	/**
	 * This is a cache of bean infos.
	 */
	static SelfCleaningHashtable beanInfoCache = new SelfCleaningHashtable();

	private static Class moneyClass = null;
	private static Class moneyEditorClass = null;
	private static Class quantityClass = null;
	private static Class quantityEditorClass = null;
	private static Class weightClass = null;
	private static Class weightEditorClass = null;
	private static Class dateClass = null;
	private static Class dateEditorClass = null;
	private static Class urlClass = null;
	private static Class urlEditorClass = null;

	static {
		// Runs when the class loads. A missing class throws NoClassDefFoundError from
		// classForName, so the class cannot initialize.
		PropertyEditorManager.registerEditor(
						     (moneyClass != null) ? moneyClass : (moneyClass = classForName("javax.commerce.util.Money")),
						     (moneyEditorClass != null) ? moneyEditorClass : (moneyEditorClass = classForName("javax.commerce.util.MoneyEditor")));
		PropertyEditorManager.registerEditor(
						     (quantityClass != null) ? quantityClass : (quantityClass = classForName("javax.commerce.util.Quantity")),
						     (quantityEditorClass != null) ? quantityEditorClass : (quantityEditorClass = classForName("javax.commerce.util.QuantityEditor")));
		PropertyEditorManager.registerEditor(
						     (weightClass != null) ? weightClass : (weightClass = classForName("javax.commerce.util.Weight")),
						     (weightEditorClass != null) ? weightEditorClass : (weightEditorClass = classForName("javax.commerce.util.WeightEditor")));
		PropertyEditorManager.registerEditor(
						     (dateClass != null) ? dateClass : (dateClass = classForName("java.util.Date")),
						     (dateEditorClass != null) ? dateEditorClass : (dateEditorClass = classForName("javax.commerce.util.DateEditor")));
		PropertyEditorManager.registerEditor(
						     (urlClass != null) ? urlClass : (urlClass = classForName("java.net.URL")),
						     (urlEditorClass != null) ? urlEditorClass : (urlEditorClass = classForName("javax.commerce.util.URLEditor")));
	}

	/**
	 * Get rid of all the cached bean infos
	 */
	public static void flushCaches() {
		beanInfoCache.clear();
	}

	/**
	 * Kill the cached bean info.
	 */
	public static void flushFromCaches (Class beanClass) {
		beanInfoCache.remove(cacheKey(beanClass));
	}

	/**
	 * The cache key of a bean class: its loader, or "SYSTEM" for bootstrap classes, and its name.
	 */
	private static String cacheKey(Class beanClass) {
		ClassLoader cl = beanClass.getClassLoader();
		return ((cl == null) ? "SYSTEM" : cl.toString()) + "_" + beanClass.getName();
	}

	/**
	 * Calls getBeanInfo and crawls up the class hierarchy searching
	 * for a CommerceBeanInfo.
	 * @see #getBeanInfo
	 */
	public static CommerceBeanInfo getCommerceBeanInfo (Class beanClass)
	    throws InvalidCommerceBeanException{
	    
		// Walks up superclasses until one yields a CommerceBeanInfo. A class whose introspection
		// fails is skipped.
		Class c = beanClass;
		while (c != null) {
			BeanInfo bi;
			try {
				bi = CommerceBeanIntrospector.getBeanInfo(c);
				if (Debug.beans)
					Debug.bns("<<>> FOUND BEANINFO: " + bi.getClass().getName());
				if (!(bi instanceof CommerceBeanInfo)) {
					c = c.getSuperclass();
				} else {
					return (CommerceBeanInfo)bi;
				}
			} catch (IntrospectionException ie) {
				ie.printStackTrace();
				c = c.getSuperclass();
			}
		}
		// Reached only after the chain runs past the top class.
		throw new InvalidCommerceBeanException("No CommerceBeanInfo available for class " + beanClass.getName() + "!");
	}


	public static String decapitalize (String toDecap) {
		return Introspector.decapitalize(toDecap);
	}

	public static String[] getBeanInfoSearchPath() {
		return Introspector.getBeanInfoSearchPath();
	}

	public static void setBeanInfoSearchPath(String[] path) {
		Introspector.setBeanInfoSearchPath(path);
	}

	public static BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
		return getBeanInfo(beanClass, null);
	}

	public static BeanInfo getBeanInfo(Class beanClass, Class stopClass) throws IntrospectionException {

		// Bootstrap classes use "SYSTEM". Bean a.B from the bootstrap loader with stop class
		// java.lang.Object gets the key "SYSTEM_a.B_java.lang.Object". The loader is in the key so
		// same-named classes from different loaders do not share an entry.
		String key = cacheKey(beanClass);
		Ref beanInfoRef;

		if (stopClass != null)
			key = key + "_" + stopClass.getName();

		// A hit counts only while the Ref still holds its value. A cleared Ref falls through to a
		// rebuild.
		synchronized (beanInfoCache) {
			BeanInfo bi;
			beanInfoRef = (BeanInfoRef)beanInfoCache.get(key);
			if (beanInfoRef != null) {
				bi = (BeanInfo)beanInfoRef.get();
				if (bi != null) {
					return bi;
				}
			}
		}

		// Another thread may build the same key between the two blocks; the later put replaces the
		// earlier entry.
		synchronized (beanInfoCache) {
			BeanInfo bi;
			beanInfoRef = new BeanInfoRef(beanClass,stopClass);
			// A new Ref holds nothing, so get() runs reconstitute. Null means it failed, and
			// failures are never cached.
			bi = (BeanInfo)beanInfoRef.get();
			if (bi != null) {
				beanInfoCache.put(key,beanInfoRef);
			} else {
				throw new IntrospectionException("Cannot reconstitute bean info from weak ref");
			}
			return bi;
		}
	}

	/**
	 * An explicit BeanInfo is used only when it is a CommerceBeanInfo. A plain one is ignored in
	 * favour of the generated info.
	 */
	protected static BeanInfo getBeanInfoTheHardWay(Class beanClass, Class stopClass) throws IntrospectionException {

		// (1) See if we can find a BeanInfo for this class.
		BeanInfo beanInfoForClass = findBeanInfo(beanClass);

		// (2) Let the Introspector generate the standard BeanInfo.
		BeanInfo generatedBeanInfo = Introspector.getBeanInfo(beanClass, stopClass);

		// (3) If there is a BeanInfo, then we should use ours
		// in preference to the generated one, but should use the
		// generated one on all methods we don't understand.
		if (beanInfoForClass != null) {
			if (beanInfoForClass instanceof CommerceBeanInfo) {
				return new GenericCommerceBeanInfo((CommerceBeanInfo)beanInfoForClass, generatedBeanInfo);
			}
		}
		return generatedBeanInfo;
	}

	/**
	 * The first candidate that instantiates wins, and any exception moves on to the next one.
	 */
	protected static BeanInfo findBeanInfo (Class beanClass) {

		// Look for an explicit BeanInfo with the right name in a
		// variety of locations:

		String name = beanClass.getName() + "BeanInfo";

		String path[] = Introspector.getBeanInfoSearchPath();

		try {
			// (a) try the beanClass's own package
			return (BeanInfo)instantiate(beanClass, name);
		} catch (Exception ex) {}

		// (b) try the unqualified name on the BeanInfo search path.
		while (name.indexOf('.') > 0)
			name = name.substring(name.indexOf('.')+1);
		// After the full name, only the unqualified name is tried on each search path entry. For
		// a.b.Foo: a.b.FooBeanInfo, then <entry>.FooBeanInfo.
		for (int i = 0; i < path.length; i++) {
			try {
				BeanInfo beanInfo = (BeanInfo)instantiate(beanClass, path[i] + "." + name);
				return beanInfo;
			} catch (Exception ex) {
				continue;
			}
		}

		// (c) give up.
		return null;
	}

	/**
	 * Instantiate the named class, trying the bean class's own
	 * class loader first.
	 */
	protected static Object instantiate(Class beanClass, String className) throws InstantiationException,
	IllegalAccessException, ClassNotFoundException {

		// Any failure with the bean's own loader falls back to Class.forName.
		ClassLoader cl = beanClass.getClassLoader();
		if (cl != null) {
			try {
				return cl.loadClass(className).newInstance();
			} catch (Exception e) {}
		}
		return Class.forName(className).newInstance();
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so it can be used in the static
	 * initializer.
	 */
	static Class classForName (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
