/*
 * Orders two strings ignoring case by lowercasing both before comparing; getTables sorts table
 * names with it.
 */
package javax.commerce.browser.protocols.wallet;

import sun.misc.Compare;

class StringCompare implements Compare {
    public int doCompare(java.lang.Object x, java.lang.Object y) {
	String A = (String)x;
	String B = (String)y;
	return A.toLowerCase().compareTo(B.toLowerCase());
    }
}
