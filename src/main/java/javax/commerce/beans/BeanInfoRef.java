/*
 * Holds a BeanInfo that may be dropped and rebuilt on demand. Only class names and loaders are
 * kept. reconstitute, which Ref.get calls when no BeanInfo is held, reloads the classes and has
 * CommerceBeanIntrospector.getBeanInfoTheHardWay build a fresh one.
 */
package javax.commerce.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

import javax.commerce.util.Debug;

import sun.misc.Ref;

class BeanInfoRef extends Ref { 

    String beanClassName;
    String stopClassName;
    private int reloadCount;

    ClassLoader beanClassLoader;
    ClassLoader stopClassLoader;

    public BeanInfoRef( Class beanClass, Class stopClass ) {
	this.beanClassLoader = beanClass.getClassLoader();
	this.beanClassName = beanClass.getName();
	// A null stop class leaves both stop fields null, so reconstitute introspects without a stop
	// class.
	if (stopClass == null) {
	    this.stopClassLoader = null;
	    this.stopClassName = null;
	    return;
	}
	this.stopClassLoader = stopClass.getClassLoader();
	this.stopClassName = stopClass.getName();
    }

    public int getReloadCount() {
	return reloadCount;
    }

    /**
     * Reloads the classes by name and rebuilds their BeanInfo;
     * returns null if that fails.
     */
    public Object reconstitute() {
	Class beanClass =  null;
	Class stopClass = null;
	BeanInfo bi = null;
	try { 
	    // A null loader marks a bootstrap class, which Class.forName resolves.
	    if (beanClassLoader != null) {
	        beanClass = beanClassLoader.loadClass(beanClassName);
	    } else {
		beanClass = Class.forName(beanClassName);
	    }

	    if (stopClassName != null) {
		if (stopClassLoader != null) {
		    stopClass = stopClassLoader.loadClass(stopClassName);
		} else {
		    stopClass = Class.forName(stopClassName);
		}
	    }

	    // Counted before introspecting, so failed attempts count too; debug output traces each
	    // reconstitution after the first.
	    reloadCount++;
	    bi = CommerceBeanIntrospector.getBeanInfoTheHardWay(beanClass, stopClass);

	} catch (IntrospectionException ie) {
	    ie.printStackTrace();
	} catch (ClassNotFoundException ce) {
	    ce.printStackTrace();
	} finally {
		if ((bi != null) && Debug.beans) {
		    Debug.bns("Reconstituting BeanInfo for " + beanClassName + " for the " + reloadCount + " time.");
		    if (reloadCount > 1) {
			new Exception(beanClassName).printStackTrace();
		    }
		}
	}
	return bi;
    }
}
