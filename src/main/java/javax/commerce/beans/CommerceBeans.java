package javax.commerce.beans;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.Beans;
import java.beans.Customizer;
import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.Vector;

import javax.commerce.util.Debug;

/**
 * A collection of static methods that provide services for CommerceBeans.
 *
 * CommerceBeans have requirements beyond ordinary beans because
 * of their interaction with a CommerceContext.
 * When creating a CommerceBean you should use the <code>instantiate</code>
 * methods in this class, which set the context on the new bean.
 * Any Commerce Bean which may want to search for the resources of customizers
 * at runtime must have the context set.
 */

public class CommerceBeans extends Beans {

    /**
     * Class objects cached on first use by the "(field != null) ? field : (field =
     * loadClass(...))" pattern used throughout this class, so each name is looked up at most once
     * while its field stays set.
     */
    static Class instrumentClass, protocolClass, operationClass, serviceClass,
                 walletUIClass, preferenceClass, serviceUIClass, gateClass,
                 commerceBeanClass, cwBeanCustomizerClass, componentClass;

    /**
     * Order matters. Each index must equal the matching *_BEAN constant, and the catagorize
     * methods return the first entry the class is assignable to. A class that is both an
     * Instrument and a Protocol is therefore an Instrument, and CommerceBean comes last as the
     * catch-all. A missing class here fails initialization of CommerceBeans with
     * NoClassDefFoundError.
     */
    public final static Class[] beanTypes = {
        (instrumentClass != null) ? instrumentClass :
                 (instrumentClass = loadClass("javax.commerce.beans.Instrument")),

        (protocolClass != null) ? protocolClass :
                 (protocolClass = loadClass("javax.commerce.beans.Protocol")),

        (operationClass != null) ? operationClass :
                 (operationClass = loadClass("javax.commerce.beans.Operation")),

        (serviceClass != null) ? serviceClass :
                 (serviceClass = loadClass("javax.commerce.beans.Service")),

        (walletUIClass != null) ? walletUIClass :
                 (walletUIClass = loadClass("javax.commerce.beans.WalletUI")),

        (preferenceClass != null) ? preferenceClass :
                 (preferenceClass = loadClass("javax.commerce.beans.Preference")),

        (serviceUIClass != null) ? serviceUIClass :
                 (serviceUIClass = loadClass("javax.commerce.beans.ServiceUI")),

        (gateClass != null) ? gateClass :
                 (gateClass = loadClass("javax.commerce.beans.Gate")),

        (commerceBeanClass != null) ? commerceBeanClass :
                 (commerceBeanClass = loadClass("javax.commerce.beans.CommerceBean"))
    };

    /**
     * Indices into beanTypes, as returned by catagorizeToInt; keep them in step if that array is
     * reordered.
     */
    public final static int INSTRUMENT_BEAN = 0;
    public final static int PROTOCOL_BEAN = 1;
    public final static int OPERATION_BEAN = 2;
    public final static int SERVICE_BEAN = 3;
    public final static int WALLETUI_BEAN = 4;
    public final static int PREFERENCE_BEAN = 5;
    public final static int SERVICEUI_BEAN = 6;
    public final static int GATE_BEAN = 7;
    public final static int GENERIC_BEAN = 8;

    /**
     * Packages searched for interface-named views after the bean's own package. The array is
     * shared by all callers.
     */
    public static String[] viewSearchPath = {
	    "javax.commerce.gui"
    };

    public final static CommerceContext defaultContext = new BaseContext();

    public static CommerceContext getDefaultContext(){
        return defaultContext;
    }

    /**
     * Returns the name of the first matching entry of beanTypes, so a plain CommerceBean gives
     * "javax.commerce.beans.CommerceBean". Throws for a class that is not a CommerceBean at all.
     */
    public static String catagorizeToString(Class beanClass)
                throws InvalidCommerceBeanException {
        for (int i=0; i<beanTypes.length; i++)  {
            if (beanTypes[i].isAssignableFrom(beanClass)) {
                return beanTypes[i].getName();
            }
        }
        throw new InvalidCommerceBeanException(
            "Class " + beanClass +
            " is not a valid Commerce Bean");
    }

    /**
     * Same search as catagorizeToString, but returns the index, comparable to the *_BEAN
     * constants.
     */
    public static int catagorizeToInt(Class beanClass)
                throws InvalidCommerceBeanException {
        for (int i=0; i<beanTypes.length; i++)  {
            if (beanTypes[i].isAssignableFrom(beanClass)) {
                return i;
            }
        }
        throw new InvalidCommerceBeanException(
            "Class " + beanClass +
            " is not a valid Commerce Bean");
    }

    /**
     * Instantiate a bean from a given class and set its context.
     */

    public static CommerceBean instantiate(Class beanClass)
            throws InvalidCommerceBeanException {
        return instantiate(getDefaultContext(), beanClass);
    }

    public static CommerceBean instantiate(CommerceContext context,
                                           Class beanClass)
            throws InvalidCommerceBeanException {

        // Checked before construction, so a class that is not a CommerceBean is never
        // instantiated.
        if (!((commerceBeanClass != null) ? commerceBeanClass :
                 (commerceBeanClass = loadClass("javax.commerce.beans.CommerceBean")))
                                    .isAssignableFrom(beanClass)) {
            throw new InvalidCommerceBeanException("Class " +
            beanClass.toString() + " is not a Commerce Bean.");
        }

        try {
            // Any failure, such as no public no-argument constructor or an exception in the
            // constructor, is printed and rethrown as InvalidCommerceBeanException carrying only
            // the original's text.
            CommerceBean cb = (CommerceBean) beanClass.newInstance();
            // The context is set after construction, so the bean's constructor cannot see it.
            cb.setContext(context);
            return cb;
        } catch (Exception ex1) {
            ex1.printStackTrace();
            throw new InvalidCommerceBeanException(ex1.toString());
        }
    }

    /**
     * Instantiate a bean from a given name and set its context.
     *
     * Like Beans.instantiate(), but also sets the context.
     */

    public static CommerceBean instantiate(
        CommerceContext context,
        ClassLoader cls,
        String beanName)
            throws InvalidCommerceBeanException, ClassNotFoundException {
        Object result = null;
        try {
            // An IOException from Beans.instantiate is reported as ClassNotFoundException. A
            // non-CommerceBean result becomes an InvalidCommerceBeanException with no message.
            result = Beans.instantiate(cls, beanName);
            if (!(result instanceof CommerceBean))  {
                throw new InvalidCommerceBeanException();
            }
            CommerceBean cb = (CommerceBean) result;
            cb.setContext(context);
            return cb;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ClassNotFoundException(beanName);
        }
    }

    /**
     * Gets a customizer for the target bean.
     */

    public static Customizer getCustomizer(Object targetBean)
            throws IntrospectionException, InvalidCommerceBeanException {
        CommerceContext bc;
        if (targetBean instanceof CommerceBean) {
            bc = ((CommerceBean) targetBean).getContext();
        } else {
            // Objects that are not CommerceBeans are handled with the default context.
            bc = getDefaultContext();
        }
        return getCustomizer(bc, targetBean);
    }

    /**
     * Gets a customizer for the target bean using a base context.
     */

    public static Customizer getCustomizer(CommerceContext bc,
                                           Object targetBean)
        throws IntrospectionException, InvalidCommerceBeanException {

        Customizer customizer = null;
        // The default customizer is CWBeanCustomizer, replaced by the BeanDescriptor's customizer
        // class whenever it names one. It is built through the context, and the cast below fails
        // if it is not a Customizer.
        Class custClass = (cwBeanCustomizerClass != null)? cwBeanCustomizerClass :
                         (cwBeanCustomizerClass = loadClass("javax.commerce.gui.CWBeanCustomizer"));
        Class targetBeanClass = targetBean.getClass();

        BeanDescriptor bd = CommerceBeanIntrospector.getBeanInfo
                                                    (targetBeanClass).getBeanDescriptor();

        if (bd != null) {
            Class bdClass = bd.getCustomizerClass();
            if (bdClass != null) {
                custClass = bdClass;
            }
        }
        customizer = (Customizer) bc.instantiateBean(custClass);
        customizer.setObject(targetBean);
        return customizer;

    }

   /**
    * Get the current views search path.
    * @return  the current views search path as an array
    *          of strings
    */
   public static String[] getViewSearchPath() {
	// Returns the live array, so changing its elements changes the path for every caller.
	return(viewSearchPath);
   }

   /**
    * Set the views search path.
    * @param  path   the views search path as an array of strings
    */
   public static void setViewSearchPath(String[] path) {
	// A null path is allowed; privLocateView then tries only the bean's own package.
	viewSearchPath = path;
   }

    /**
     * Locate the most appropriate View of this bean that can be cast
     * to the viewType.
     *
     * @param bean the bean we are looking to get a view of.
     * @param viewType  the class or interface the view must be assignable to.
     *
     * @return a view of the bean with the appropriate view type.
     *
     * @exception InvalidCommerceBeanException
     * @exception ViewNotAvailableException if no suitable view could be found.
     */

    public static Object getView(CommerceBean bean, Class viewType)
	    throws InvalidCommerceBeanException, ViewNotAvailableException {

	// If the bean is assignable to viewType then the bean
	// itself can be returned.
	if (viewType.isAssignableFrom(bean.getClass())) {
	    return (Object) bean;
	}

	// Try Beans.getInstanceOf() to see if the bean offers an object
	// that can be cast to viewType.  If not, we'll use the
	// name-mapping scheme below.
        try {
            // Any failure in this step falls through silently to the name search. A
            // NotCompatibleException from setBean is only printed, and the view is still returned.
            Object view = Beans.getInstanceOf(bean, viewType);
            if (viewType.isAssignableFrom(view.getClass())) {
	        if (view instanceof CommerceBeanView) {
		    CommerceBeanView cbv = (CommerceBeanView)view;
		    try {
			cbv.setBean(bean);
		    } catch (NotCompatibleException ex) {
			ex.printStackTrace();
                    }
                }
                if (view instanceof CommerceBean) {
                    ((CommerceBean)view).setContext( bean.getContext());
                }
                return view;
            }
        } catch (Exception ignored) {}

	// Search for a View using a name-mapping scheme based on the
	// bean's class and the interfaces it implements.
        Class beanClass = bean.getClass();
        // For bean class com.x.Pay and viewType java.awt.Component, the first name tried is
        // "com.x.PayComponentView".
        String beanName = getSimpleName(viewType);

	// Try the name <bean class name><simple name of viewType>View.
	CommerceBeanView view;
	if ((view = privGetView(bean,
                 beanClass.getName() + beanName + "View",
                 viewType)) != null) {
            return view;
	}

	// Build a list of all the CommerceBean interfaces the class implements
	Class[] interfaces = beanClass.getInterfaces();
	String pkg = getPackage(beanClass);
        Vector iList = new Vector();

	buildInterfaceVector(iList, interfaces);

	// Breadth-first walk. Entries from numLeft to nextGuy are the current level, and their
	// superinterfaces are appended after them. The loop ends when a pass adds nothing, which is
	// certain because duplicates are never added. The resulting order is the search priority.
	int numLeft = 0;
	int nextGuy = iList.size();
	while (nextGuy > numLeft) {
	    for (int i = numLeft; i < nextGuy; i++) {
		interfaces = ((Class)iList.elementAt(i)).getInterfaces();
		buildInterfaceVector(iList, interfaces);
	    }
	    numLeft = nextGuy;
	    nextGuy = iList.size();
	}

	// Try the name-mapping scheme for each of those interfaces
	if ((view =  privLocateView(bean, iList, viewType,
	      beanName, pkg)) != null) {
	    return view;
	}

	throw new ViewNotAvailableException();
    }

    /**
     * Returns an AWT component for this bean -- uses getView().
     *
     * @param bean
     *
     * @return a java.awt.Component
     * @exception InvalidCommerceBeanException
     * @exception ViewNotAvailableException
     */

    public static Component getComponentView(CommerceBean bean)
	    throws InvalidCommerceBeanException, ViewNotAvailableException {
       // The cast holds because getView returns only objects assignable to viewType.
       return (Component) getView( bean,
                (componentClass != null) ? componentClass :
                 (componentClass = loadClass("java.awt.Component")));
    }

    // Private methods

    static private final void buildInterfaceVector(Vector iList,
	Class[] interfaces) {
	// Loop over "interfaces"
	for (int i = 0; i < interfaces.length; i++) {
	    Class iFace = interfaces[i];

	    // does the interface class implement CommerceBean?
	   if (((commerceBeanClass != null) ? commerceBeanClass :
                 (commerceBeanClass = loadClass("javax.commerce.beans.CommerceBean")))
                                    .isAssignableFrom(iFace)) {

		// interface has not been added?
		if (iList.indexOf(iFace) < 0) {
		    iList.addElement(iFace);
		}
	    }
	}
    }

    /*
     * For each CommerceBean interface in iList, try a view named
     * <interface simple name><beanName>View, first in the bean's own
     * package and then in each package of the view search path.
     */

    static private final CommerceBeanView
	privLocateView(CommerceBean bean, Vector iList,
	    Class viewType, String beanName, String pkg) {

	// Loop over the interfaces the class implements.
	CommerceBeanView iView = null;
	int n = iList.size();

       // Read once, so a change to the path during this search is not seen.
       String[] searchPath = getViewSearchPath();
	for (int i = 0; i < n; i++) {
	    Class iBase = (Class)iList.elementAt(i);

	    // Interface extends CommerceBean? yes
	    if (((commerceBeanClass != null) ? commerceBeanClass :
                 (commerceBeanClass = loadClass("javax.commerce.beans.CommerceBean")))
                                    .isAssignableFrom(iBase)) {

		// Build a name for the view directly related to this
		// interface of the bean
		String iViewName =
		    getSimpleName(iBase) + beanName + "View";

		// Try the bean's own package, and then try the
		// search path packages in order.
		String tryPack = pkg;
		int xPack = 0;
		while (true) {
		    if ((iView = privGetView(bean,
			tryPack + "." + iViewName, viewType)) != null) {
			return iView;
		    }
		    if (searchPath == null || xPack >= searchPath.length) {
			break;
		    }
		    tryPack = searchPath[xPack++];
		}
	    }
	}

	// not found
	return null;
    }

    static private final CommerceBeanView privGetView (CommerceBean bean,
                                         String aView,
					 Class viewType) {

        if (Debug.beans) {
            Debug.bns("/// Searching for " + viewType.getName() +
                      " view of " + bean + " current attempt = " +
                                      aView);
        }
        // Try to instantiate a view with the given name.
        try {
            // Uses the bean's own class loader. Any failure, such as a missing class, yields null
            // so the caller moves on to the next name.
            Object obj = Beans.instantiate(bean.getClass().getClassLoader(),
                                            aView);
            // The found object must be a CommerceBeanView as well as a viewType; anything else is
            // discarded and null returned.
            if (obj instanceof CommerceBeanView &&
                viewType.isAssignableFrom(obj.getClass())) {

                CommerceBeanView theView = (CommerceBeanView) obj;

                // Set the newly located view to manage this bean.
                try {
                    // A NotCompatibleException is only printed; the view is still returned.
                    theView.setBean(bean);
                } catch (NotCompatibleException ex) {
                    ex.printStackTrace();
                }

                if (theView instanceof CommerceBean) {
                    ((CommerceBean)theView).setContext( bean.getContext());
                }
                return theView;
            }
        } catch(Exception ignored) {
        }
        return null;
    }

    /**
     * Static method to strip package info off of a class name.
     */

    static private final String getSimpleName(Class t) {
        // "java.awt.Component" gives "Component"; a name without a dot is returned unchanged.
        String name = t.getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
            name = name.substring(lastDot+1);
        }
        return name;
    }

    /**
     * Static method to extract the package name of a class name.
     */

    static private final String getPackage(Class t) {
        // "java.awt.Component" gives "java.awt"; a class in the default package gives "".
        String name = t.getName();
        String pack;
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
            pack = name.substring(0, lastDot);
        } else {
            pack = "";
        }
        return pack;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so this can be used inside field
     * initializers such as beanTypes.
     */
    static Class loadClass(String clsName) {

      try {
        return (Class.forName(clsName));
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
