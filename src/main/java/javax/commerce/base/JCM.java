/*
 * Holds configuration as a tree of nested JCM tables built from Java properties text, where dotted
 * keys like a.b.c name nested nodes and each leaf holds a String or a Vector of Strings. Parsing
 * takes each property name apart with parseNodeName and builds a LineItem with parseLineItem,
 * which gathers indexed or comma-separated values; populateJCM then stores the values, creating
 * intermediate JCMs as needed. The operation name and base URL are kept in fields rather than in
 * the table. Typed getters walk the tree through getNode and convert the text. Beans are filled
 * from the tree by setBeanProperties, and fillWithBeanProperties builds a template tree that
 * describes a bean class.
 */
package javax.commerce.base;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.commerce.beans.CommerceBeanException;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.cassette.MalformedCassetteIdStringException;
import javax.commerce.util.Debug;
import javax.commerce.util.Money;
import javax.commerce.util.Quantity;
import javax.commerce.util.TaxRate;
import javax.commerce.util.Weight;

import sun.misc.Compare;
import sun.misc.Sort;

/**
 * Contains a Set of unique Name-Value mappings with a potentially deep containment hierarchy.
 * Names are addressed with a dotted format (i.e. tree.branch.subbranch.leaf).  Values are
 * Strings, or Vectors of Strings for multi-valued entries.
 */
public class JCM extends Hashtable {
  private static final String CURRENT_VERSION = "1.0beta";

  private static final String OPERATION = "Operation";
  private static final String OPERATIONl = "operation";
  public static final String OP = "op";
  private static final String PROTOCOL = "protocol";
  public static final String PROT = "prot";
  private static final String INSTRUMENT = "instrument";
  public static final String INST = "inst";
  private static final String CASSETTE = "cassette";

  public static final String INSTALL = "install";
  public static final String BASEURL = "baseurl";

  public static final String VALID_INSTRUMENTS = "valid.instruments";
  public static final String VALID_PROTOCOLS = "valid.protocols";
  public static final String JCM_DESCRIPTION = "jcm.description";
  /**
   * Kept as an ordinary table entry, unlike Operation, so setBeanProperties meets it as a key and
   * needs a property of that name.
   */
  static final String LOG_FLAG = "jcm.logged";

  /**
   * Maps the long names of single path segments to their short forms and is applied to every
   * segment in parseNodeName, so storing and lookup both normalize: "protocol.x" and "prot.x"
   * reach the same node. The keys are case-sensitive, so "Protocol" is not mapped.
   */
  private static final Hashtable mapping = new Hashtable ();
  static {
    mapping.put(OPERATION, OP);
    mapping.put(OPERATIONl, OP);
    mapping.put(PROTOCOL, PROT);
    mapping.put(INSTRUMENT, INST);
  }

  /**
   * Set by parse from the first "op" or "Operation" key, in any case, and never stored in the
   * table; once it is set, later such keys from mergeProperties are parsed as ordinary entries
   * under "op".
   */
  private String Operation; // Operation
  /**
   * Base for resolving relative URLs in makeURL; parse stores it with a trailing slash and getJCM
   * and the bean setters pass it down to sub-JCMs.
   */
  private URL baseURL;

  /**
   * Unlike the table getters, this reads the field, so it throws even when an "op" subtree exists
   * in the table.
   */
  public String getOperation() throws JCMItemNotFoundException {
    if (Operation == null) throw new JCMItemNotFoundException(OP);
    return Operation;
  }
  public void setOperation(String operation) {
    this.Operation = operation;
  }

  /**
   * Any value stored under the flag counts as logged; only its presence is tested.
   */
  public boolean getIsLogged () {
    if (get(LOG_FLAG)==null) return false;
    return true;
  }

  /**
   * Removing the key rather than storing "false" keeps getIsLogged correct, since it only tests
   * for presence.
   */
  void setIsLogged (boolean logged) {
    if (!logged)
      remove(LOG_FLAG);
    else
      put(LOG_FLAG, "true");
  }

  /**
   * StringBufferInputStream keeps only the low eight bits of each character, so characters outside
   * Latin-1 arrive changed.
   */
  public JCM(String s) throws IOException {
    super();
    load(new StringBufferInputStream(s));
  }

  /**
   * The stream is read to its end but not closed; the caller still owns it.
   */
  public JCM(InputStream s) throws IOException {
    super();
    load(s);
  }

  public JCM(Properties p) throws IOException {
    super();
    parse(p);
  }

  public JCM(File f) throws IOException {
    super();
    // A missing or unreadable file throws here; errors later in reading are swallowed by load, so
    // close is still reached.
    FileInputStream fis = new FileInputStream(f);
    load(fis);
    fis.close();
  }

  /**
   * Loads the mappings from the contents of a URL.
   *
   * @param u URL
   */
  public JCM (URL u) throws IOException {
    super();
    // Opening the connection can throw IOException, while failures inside load are swallowed.
    InputStream is = u.openStream();
    load(is);
    is.close();
  }

  /** Use only with fillWithBeanProperties() */
  public JCM() {
    super();
  }

  /**
   * Any exception from reading or parsing is caught and dropped, so the JCM keeps whatever entries
   * were stored before the failure. New entries merge into existing ones, and later values for the
   * same path replace earlier ones.
   */
  public void load(InputStream i){
    try {
      Properties p = new Properties();
      p.load(i);
      parse(p);
    } catch (Exception e) {
    }
  }

  // ****************************************************************
  // Public accessors
  // ****************************************************************

  public String getString(String nodeName)
    throws JCMException {
    // A multi-valued node comes back as its elements joined by fetchString, for example
    // ["ab","cd"] gives "abcd".
    return fetchString(nodeName);
  }

  public String[] getStrings(String nodeName)
    throws JCMException {
    return fetchStringArray(nodeName);
  }

  public CassetteIdentifier getCassetteIdentifier(String nodeName)
    throws JCMException {
    try {
      // Goes through fetchString, so a multi-valued node is joined into one string before it is
      // parsed as an identifier.
      String s = fetchString(nodeName);
      if (s==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      return new CassetteIdentifier(s);
    } catch (MalformedCassetteIdStringException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type CassetteIdentifier", e);
    }
  }

  public CassetteIdentifier[] getCassetteIdentifiers(String nodeName)
    throws JCMException {
    try {
      // A single String value is promoted to a one-element array, so a scalar key also works here.
      String result[] = fetchStringArray(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      CassetteIdentifier[] cvs = new CassetteIdentifier[result.length];
      for (int i=0; i<result.length; i++){
        cvs[i] = new CassetteIdentifier(result[i]);
      }
      return cvs;
    } catch (MalformedCassetteIdStringException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type CassetteIdentifier", e);
    }
  }

  public int getInt(String nodeName)
    throws JCMException {
    try {
      String result = fetchString(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // No trimming takes place: "12" gives 12, while "12.5" or "abc" raise NumberFormatException,
      // which is reported as a type mismatch.
      return Integer.parseInt(result);
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Integer", e);
    }
  }

  public int[] getInts(String nodeName)
    throws JCMException {
    try {
      // Any element that is not an integer fails the whole call; no partial array is returned.
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      int[] values = new int[results.length];
      for (int i=0; i<results.length; i++){
        values[i] = Integer.parseInt(results[i]);
      }
      return values;
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Integer", e);
    }
  }

  /**
   * The string will specify a parsable Class, remember though that the ClassPath has to point
   * to the installation.
   */
  public Money getMoney(String nodeName)
    throws JCMException {
    String result = fetchString(nodeName);
    if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
    try {
      // Money.Make picks the type from the text; a ClassNotFoundException from it means the named
      // type is not on the class path.
      return Money.Make(result);
    } catch (ClassNotFoundException e) {
      throw new JCMException ("Unknown Money type: " + result);
    }
  }

  public Money[] getMoneys(String nodeName)
    throws JCMException {
    try {
      String result[] = fetchStringArray(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      Money rs[] = new Money[result.length];
      for (int i=0; i<result.length; i++){
        rs[i] = Money.Make(result[i]);
      }
      return rs;
    } catch (ClassNotFoundException e) {
      // The message carries the exception text rather than the offending value, since the failing
      // element is not tracked.
      throw new JCMException ("Unknown Money type: " + e.toString());
    }
  }

  public double getDouble(String nodeName)
    throws JCMException {
    try {
      String result = fetchString(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // Double parsing accepts forms such as "1e3" and "NaN" as well as plain decimals.
      return new Double(result).doubleValue();
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Double", e);
    }
  }

  public double[] getDoubles(String nodeName)
    throws JCMException {
    try {
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      double[] values = new double[results.length];
      for (int i=0; i<results.length; i++){
        values[i] = new Double(results[i]).doubleValue();
      }
      return values;
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Double", e);
    }
  }

  /**
   * The default is returned for every JCMException: missing key, broken path, wrong type or
   * non-singleton node.
   */
  public String getStringWithDefault(String nodeName, String def){
    try{
      String tr = fetchString(nodeName);
      return tr;
    } catch (JCMException ie) {
    }
    return def;
  }

  public TaxRate getTaxRate(String nodeName)
    throws JCMException {
    try {
      String result = fetchString(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // The text must parse as a Double; "0.08" gives a rate built from 0.08.
      return new TaxRate(new Double(result));
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type TaxRate", e);
    }
  }

  public TaxRate[] getTaxRates(String nodeName)
    throws JCMException {
    try {
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      TaxRate[] values = new TaxRate[results.length];
      for (int i=0; i<results.length; i++){
        values[i] = new TaxRate(new Double(results[i]));
      }
      return values;
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type TaxRate", e);
    }
  }

  // ****************************************************************
  public Weight getWeight(String nodeName)
    throws JCMException {
    try {
      String result = fetchString(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // A NumberFormatException raised by Weight.Make is turned into a type mismatch; other
      // exceptions pass through.
      return Weight.Make(result);
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Weight", e);
    }
  }

  public Weight[] getWeights(String nodeName)
    throws JCMException {
    try {
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      Weight[] values = new Weight[results.length];
      for (int i=0; i<results.length; i++){
        values[i] = Weight.Make(results[i]);
      }
      return values;
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Weight", e);
    }
  }

  public Quantity getQuantity(String nodeName)
    throws JCMException {
    try {
      String result = fetchString(nodeName);
      if (result==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // As with getWeight, only a NumberFormatException from Quantity.Make is turned into a type
      // mismatch.
      return Quantity.Make(result);
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Quantity", e);
    }
  }

  public Quantity[] getQuantities(String nodeName)
    throws JCMException {
    try {
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      Quantity[] values = new Quantity[results.length];
      for (int i=0; i<results.length; i++){
        values[i] = Quantity.Make(results[i]);
      }
      return values;
    } catch (NumberFormatException e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type Quantity", e);
    }
  }

  // ****************************************************************
  // ****************************************************************
  public URL getURL(String nodeName)
    throws JCMException {
    // Declared outside the try so the fallback in the catch can reuse the fetched text.
    String t = null;
    try {
      t = fetchString(nodeName);
      if (t==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      // The value is read as an absolute URL first; on MalformedURLException it is treated as a
      // file path relative to the working directory, for example "conf/x" gives "file:" plus the
      // absolute path. Unlike makeURL, baseURL is not used and the file need not exist.
      return new URL (t);
    } catch (MalformedURLException e) {
      try {
        File f = new File(t);
        return new URL ("file:"+f.getAbsolutePath());
      } catch (Exception f){
        throw new JCMTypeMismatchException (
          nodeName + "=" + t + " is not of type URL", e);
      }
    }
  }

  public void setBaseURL (URL u){
    baseURL = u;
  }

  public URL getBaseURL (){
    return baseURL;
  }

  /**
   * Returns null, rather than throwing, when the text resolves neither way.
   */
  URL makeURL (String s) throws JCMTypeMismatchException {
    URL u = null;
    if (Debug.cassettes) Debug.cas("Base URL: "+baseURL+" suffix: "+s);
    // Try expand baseURL
    try {
      u = new URL (baseURL, s);
    } catch (Exception e){
      if (u==null) {
        // ... or if not specified, locally
        try {
          File f = new File(s);
          // The local fallback requires the file to exist; otherwise u stays null.
          if (f.exists())
            u = new URL ("file:"+f.getAbsolutePath());
        } catch (Exception g){
        g.printStackTrace();
        }
      }
    }

    return u;
  }

  public URL[] getURLs(String nodeName)
    throws JCMException {
    try {
      String[] results = fetchStringArray(nodeName);
      if (results==null) throw new JCMItemNotFoundException("Key \"" + nodeName + "\" has no value.");
      URL[] values = new URL[results.length];
      for (int i=0; i<results.length; i++){
        try {
          // Each element is tried as an absolute URL first, then through makeURL (base-relative,
          // then existing local file).
          values[i] = new URL(results[i]);
        } catch (MalformedURLException me){
        values[i] = makeURL(results[i]);
        if (values[i]==null)
            throw new JCMTypeMismatchException (
          nodeName + "=" + results[i] + " is not of type URL", me);
      }
      }
      return values;
    } catch (Exception e) {
      throw new JCMTypeMismatchException (
        nodeName + " is not of type URL", e);
    }
  }

  public JCM getJCM(String nodeName)
    throws JCMItemNotFoundException, JCMTypeMismatchException {
    Object o = getNode(nodeName);
    if (o instanceof JCM) {
        JCM result = (JCM)o;

        result.setBaseURL(getBaseURL()); // Sub-JCMs resolve relative URLs against the same base

        return result;
    }
    // getNode never returns null, so o is non-null here and getClass is reached only for String or
    // Vector nodes.
    throw new JCMTypeMismatchException (nodeName + " is not a JCM (" + o.getClass().getName() + ")");
  }

  /**
   * Returns a JCMIterator in place of the plain Hashtable enumeration; getEntries treats each
   * element it yields as a name and value pair of Strings.
   */
  public Enumeration elements() {
    return new JCMIterator(this);
  }

  public String toString(){

    String[] values = getEntries();

    String result = "";
    try {
      // When Operation is null, getOperation throws and the base URL line is skipped too, since
      // both are in one try; the entries are still appended.
      result += "Operation" + "=" + getOperation() + "\n\n";
      URL b = getBaseURL();
      if (b!=null) result += "baseurl=" + b.toString() +"\n";
    } catch (Exception e){
      e.printStackTrace();
    }
    for (int i=0; i<values.length; i++)
      result += values[i] + "\n";
    return result;
  }

  // ****************************************************************
  // Private methods
  // ****************************************************************

  private String fetchString(String nodeName)
    throws JCMItemNotFoundException, JCMNotSingletonException, JCMTypeMismatchException {
    // Order matters: plain Strings return at once, and Vectors are joined below rather than
    // rejected.
    Object o = getNode(nodeName);
    if (o instanceof String)
      return (String)o;
    if (o instanceof String[]
        ) throw new JCMNotSingletonException ("Node contains " + ((Vector)o).size() +
                                                   " elements");
    // Joining has no separator, so ["1","2"] gives "12".
    if (o instanceof Vector){
      StringBuffer sb = new StringBuffer();
      Vector v = (Vector)o;
      // Elements are concatenated without trimming
      for (int i=0; i<v.size(); i++) sb.append((v.elementAt(i)).toString());
      return sb.toString();
    }

    throw new JCMTypeMismatchException (nodeName + " is not a String (" + o.getClass().getName() + ")");
  }

  private String[] fetchStringArray(String nodeName)
    throws JCMItemNotFoundException, JCMTypeMismatchException {
    // A nested JCM falls through to the type-mismatch exception.
    Object o = getNode(nodeName);
    if (o instanceof Vector) {
      Vector v = (Vector)o;
      String[] result = new String[v.size()];
      v.copyInto(result);
      return result;
    }
    // Promotion of singletons to vectors...
    if (o instanceof String) {
      String[] result = new String[1];
      result[0] = (String)o;
      return result;
    }
    throw new JCMTypeMismatchException (nodeName + " is not a String (" + o.getClass().getName() + ")");
  }

  /**
   * @return String, Vector, or JCM
   */
  private Object getNode(String nodeName) throws JCMItemNotFoundException {
    try {
      // A path such as "prot.cc.url" becomes ["prot","cc","url"]; each segment but the last
      // selects a sub-JCM, and the last is looked up in the final table.
      Vector nodes = parseNodeName(nodeName);
      int s = nodes.size();
      Hashtable h = (Hashtable)this;
      int i = 0;
      // When an intermediate segment is missing, h becomes null; when it holds a String, the cast
      // fails. Both end in the catch below and surface as JCMItemNotFoundException.
      for (; i<s-1; i++)
        h = (JCM)h.get((String)nodes.elementAt(i));
      Object o = h.get(nodes.elementAt(i));
      if (o==null) throw new JCMItemNotFoundException ("Cannot find " + nodeName);
      return o;
    } catch (Exception e){
      throw new JCMItemNotFoundException ("Cannot find " + nodeName, e);
    }
  }


  // ****************************************************************
  // ****************************************************************
  // ****************************************************************
  private void parse (Properties p){
    LineItem li;

    // ************************************************************
    // Parse and normalize
    // ************************************************************
    Enumeration e = p.propertyNames();
    String name;
    // propertyNames is read from p while parseLineItem removes from p. The null check below is
    // what lets already-consumed names pass without being stored twice.
    while (e.hasMoreElements()){
      name = (String)e.nextElement();
      // Parse
      if (Operation==null)
      if (name.equalsIgnoreCase(OP) ||
          name.equalsIgnoreCase(OPERATION))
        {
      // Only the first operation key is taken into the field; continue keeps it out of the table.
      Operation = p.getProperty(name);
          continue;
        }

      // Only the first baseurl key becomes the base; once it is set, a later baseurl key is stored
      // as an ordinary entry.
      if (baseURL==null)
        if (name.equalsIgnoreCase(BASEURL)) {
        try {
          String url = p.getProperty(name);
          if (!url.endsWith("/") && !url.endsWith(File.separator))
            url += "/";
          setBaseURL(new URL(url));
        } catch (MalformedURLException ex) {
          ex.printStackTrace();
        }
        continue;
      }

      // parseLineItem removes the consumed properties from p while this enumeration over p is
      // still running, so names already consumed are skipped; a null LineItem from a key without
      // '[' would reach populateJCM.
      if (p.getProperty(name) == null) continue;
      li = parseLineItem(p, name);
      populateJCM(li);
    }
  }

  /**
   * Parses further properties into this JCM.
   */
  public void mergeProperties(Properties properties){
    // Shares parse with the constructors, so Operation and baseURL are taken from these properties
    // only when they are still unset.
    parse(properties);
  }

  /**
   * Holds one parsed property: name is the list of normalized path segments and value is the list
   * of Strings it carries.
   */
  public class LineItem {
    public Vector name;
    public Vector value;
    public LineItem(){
      name = new Vector ();
      value = new Vector ();
    }

  /**
   * Renders segments joined by "->" and values by " & ", for example name [a,b] with values [1,2]
   * gives "a->b==1 & 2".
   */
  public String toString(){
  String tr = "";
  for (int i=0; i<name.size(); i++){
      if (i==0) tr = (String)name.elementAt(0);
      else tr += "->" + (String)name.elementAt(i);
    }
    tr += "==";
  for (int i=0; i<value.size(); i++){
    if (i==0) tr += (String)value.elementAt(0);
    else tr += " & " + (String)value.elementAt(i);
    }
  return tr;
  }
  }

  /**
   * Walks or creates one sub-JCM per segment except the last, then stores the values at the last
   * segment. If a prefix already holds a String, the cast to JCM throws ClassCastException.
   */
  private void populateJCM(LineItem li){
    int s = li.name.size();
    Hashtable h = this;
    int i = 0;
    for (; i<s-1; i++){
      String nameItem = (String)li.name.elementAt(i);
      Hashtable hh = (JCM)h.get(nameItem);
      if (hh == null) {
        hh = new JCM ();
        h.put(nameItem, hh);
      }
      h = hh;
    }
    String lastItem = (String)li.name.elementAt(i);
    // One value is stored as a plain String and any other count as the Vector itself. So "a=x"
    // stores "x", while "a=x,y" or an empty indexed set stores a Vector.
    if (li.value.size()==1) // Singletons promoted to string
      h.put(lastItem, li.value.elementAt(0));
    else
      h.put(lastItem, li.value); // Converted to String[] when fetched
  }

  /**
   * Maps alternative node names to their standard short form.
   * @param s String
   * @return String
   */
  private String getStandardForm(String s){
    // Names without a mapping are returned unchanged.
    String tr = (String)mapping.get(s);
    if (tr==null)
      return s;
    else
      return tr;
  }

  /**
   * Allows multiple levels of hierarchy with a dot delimiter.
   *
   * @param s String
   * @return Vector - of Strings
   */
  private Vector parseNodeName(String s){
    // Splits on every dot, so "a..b" gives ["a","","b"] and "a." gives ["a",""].
    Vector nameItem = new Vector ();
    boolean eos = false;
    int cursor = 0;
    int oldCursor = 0;
    while (!eos){
      cursor = s.indexOf('.', oldCursor);
      if (cursor>=0){
        // The mapping is applied before trimming, so a segment is recognized only when it has no
        // surrounding spaces.
        nameItem.addElement(getStandardForm(s.substring(oldCursor, cursor)).trim());
      } else {
        nameItem.addElement(getStandardForm(s.substring(oldCursor)).trim());
        eos = true;
      }
      oldCursor = cursor+1;
    }
    return nameItem;
  }

 /**
  * Rebuilds the indexed property key from segments and an index: segments [a,b] with index 3 give
  * "a.b[3]", and no segments give "[3]".
  */
 private String composeLineItem (Vector name, int index){
   String fullName = "";
   boolean first = true;
   for (Enumeration e = name.elements(); e.hasMoreElements(); ){
     String nameItem = (String)e.nextElement();
     if (first){
       fullName = nameItem;
       first = false;
     } else
      fullName += "." + nameItem;
   }
    fullName += "[" + index + "]";
  return fullName;
  }

  /**
   * Builds a LineItem from a property, collecting indexed entries (name[1], name[2], ...)
   * or comma separated values, and removes the consumed properties.
   *
   * @return LineItem
   */
  private LineItem parseLineItem (Properties p, String fullName){
    LineItem anotherElement = new LineItem();
    // fill in a new item
    // parse node names
    anotherElement.name = parseNodeName(fullName);
    // For "a.items[2]" the last segment is "items[2]"; a trailing "]" selects the indexed branch.
    String lastNameItem = (String)anotherElement.name.elementAt(anotherElement.name.size()-1);
    // get values
    String value = null;
    String mValue;
    // Check for a string vector or not
    if (lastNameItem.endsWith("]")){
      // The bracket pair is taken from the last "[" in the segment; a segment ending in "]" with
      // no "[" has its key dropped and yields null.
      int sStart = lastNameItem.lastIndexOf('[');
      int sEnd   = lastNameItem.indexOf(']', sStart);
      if (sStart<0) {
        p.remove(fullName);
        return null;
      }
      // max is the index written in the key being parsed; the index text must be an integer or
      // Integer.valueOf throws.
      int max = Integer.valueOf(lastNameItem.substring(sStart+1, sEnd)).intValue();
      lastNameItem = lastNameItem.substring(0, sStart);
      anotherElement.name.setElementAt(lastNameItem, anotherElement.name.size()-1);
      int index = 0;
      // searchName keeps the full dotted prefix, so the search below uses the raw key text rather
      // than the normalized segments.
      String searchName = fullName.substring(0, fullName.lastIndexOf('['));
      boolean done = false;
      // Indexes are read from 1 upward and stop at the first gap. With a.items[1]=x and
      // a.items[2]=y, reaching either key collects [x,y] and removes both, and index ends at 3.
      while (!done){
        index+=1;
        mValue = p.getProperty(searchName + "[" + index + "]" );
        if (mValue != null){
          anotherElement.value.addElement(mValue);
          p.remove(searchName + "[" + index + "]");
        } else {
          done = true;
        }
      }
      // Removes the key being parsed when the scan stopped at or below its own index, for example
      // a.items[5] with only [1] and [2] present, so it is not visited again.
      if (index <= max)
        p.remove(fullName);
    } else {
      // The value "1, 2 ,3" is split on commas and trimmed to ["1","2","3"]; a value with no comma
      // gives one element, and an empty value gives [""].
      value = p.getProperty(fullName);
      // strip into string[]
      int sStart = 0;
      int sEnd = 0;
      boolean done = false;
      while (!done){
        // sStart moves past each comma; when no comma remains, the rest of the string is the final
        // element and the loop ends.
        sEnd = value.indexOf(',', sStart);
        if (sEnd<0){
          mValue = value.substring(sStart);
          done = true;
        } else
          mValue = value.substring(sStart, sEnd);
        sStart = sEnd+1;
        anotherElement.value.addElement(mValue.trim());
      }
      // remove original
      p.remove(fullName);
    } // !array
    return anotherElement;
  }

  // ****************************************************************
  // ****************************************************************
  // ****************************************************************
  public void setBeanProperties (Object o) throws JCMException,
    IntrospectionException, InstantiationException, IllegalAccessException,
    java.lang.reflect.InvocationTargetException {
    // setup hashtable of property descriptors
    Class c = o.getClass();
    // Descriptors are indexed by name so each top-level key can be matched to a property.
    PropertyDescriptor[] pd = CommerceBeanIntrospector.getBeanInfo(c).getPropertyDescriptors();
    Hashtable hPd = new Hashtable ();
    for (int i=0; i<pd.length; i++) hPd.put(pd[i].getName(), pd[i]);

    // iterate through the properties, setting each in turn
    Enumeration e = keys();
    // Only this level's keys are visited; nested JCMs are handled by the setBeanProperty
    // overloads, which recurse.
    while (e.hasMoreElements()){
      PropertyDescriptor pDesc;
      Object value;
      String keyName = (String)e.nextElement();

      // Every key must name a property of the bean; one unknown key stops the call, and setters
      // already invoked stay applied.
      pDesc = (PropertyDescriptor)hPd.get(keyName);
      if (pDesc==null)
        throw new JCMException("JCM Specified property " + keyName + " for class " + c + " which does not exist");
      value = get(keyName);
      // The value's type picks the overload: String for a simple property, JCM for a nested bean
      // or numbered set, Vector for an indexed property.
      if (value instanceof String){
        setBeanProperty (o, pDesc, keyName);
      } else if (value instanceof JCM ){
        setBeanProperty (o, pDesc, (JCM)value);
      } else if (value instanceof Vector){
        if (pDesc instanceof IndexedPropertyDescriptor){
          setBeanProperty (o, (IndexedPropertyDescriptor)pDesc, (Vector)value);
        } else {
          throw new JCMException("The property " + keyName + " is not indexed " +
          "in the class " + c);
        }
      } else {
        throw new JCMException ("Unrecognized value stored in JCM (" + keyName + "," + value.getClass().getName());
      }

    }


  }

  // Classes resolved lazily by name
  static Class stringClass, urlClass, operationClass, protocolClass;

  /**
   * Sets a single bean property from the String stored under the given key.
   *
   * @param o Object
   * @param pd descriptor of the property
   * @param value key of the stored value
   */
  private void setBeanProperty(Object o, PropertyDescriptor pd, String value)
    throws JCMException, IntrospectionException, InstantiationException,
    IllegalAccessException, InvocationTargetException {

    // The third argument is the key, not the value; the stored String is fetched with get(value)
    // in each branch below.
    Method writeMethod = pd.getWriteMethod();
    if (writeMethod == null){
      throw new JCMException(
        "Bean " + o.getClass().getName() + " does not have " +
        "a write method for setting the " + value + " property. ");
    }
    Class [] writeParms = writeMethod.getParameterTypes();
    if (writeParms.length > 1){
      throw new JCMException(
        "Bean " + o.getClass().getName() + " does not have " +
        "a conforming method for setting the " + value + " property.  " +
        "It's setter takes " + writeParms.length + " parameters.");
    }
    Class parmType = pd.getPropertyType();

    // An exact String type is passed through without conversion.
    if (parmType.equals(stringClass!=null ? stringClass : (stringClass=classForName("java.lang.String")))){
      Object args [] = new Object[1];
      args[0] = get(value);
      writeMethod.invoke(o, args);
    } else {
        // URL and its subtypes are resolved through makeURL, so relative text uses the base URL or
        // an existing local file and may give null.
        if ((urlClass!=null ? urlClass : (urlClass=classForName("java.net.URL")))
      .isAssignableFrom(parmType) ) {
        Object args [] = new Object[1];
        String s =(String) get(value);
        args[0] = makeURL(s);
        if (Debug.cassettes) Debug.cas ("URL: "+s);
        writeMethod.invoke(o, args);
    } else {
      // Any other type needs a registered PropertyEditor to convert the text, for example an int
      // property through its editor's setAsText.
      PropertyEditor pe = PropertyEditorManager.findEditor(pd.getPropertyType());
      if (pe==null){
        throw new JCMException(
          "No property editor available for the " +
          pd.getPropertyType().getName() + " class.");
      } else {
        // otherwise use the property editor
        pe.setAsText( (String)get(value) );
        Object args [] = new Object[1];
        args[0] = pe.getValue();
        writeMethod.invoke(o, args);
      }
    }
    }

  }


  private void setBeanProperty(Object o, PropertyDescriptor pd, JCM hash)
    throws JCMException, IntrospectionException, InstantiationException,
    IllegalAccessException, InvocationTargetException {

    // Numeric keys mark an indexed property; elements are placed in indexedValues in ascending key order.
    hash.setBaseURL(getBaseURL());
    // check if it has integers for keys
    boolean isIndexed = false;
    Vector indexedValues = new Vector ();
    Vector indexKeys = new Vector ();
    // Keys are inserted in ascending numeric order: keys "3","1","2" give indexedValues in the
    // order for 1, 2, 3. The setter then receives indexes 0, 1, 2, not the key numbers.
    for (Enumeration e = hash.keys(); e.hasMoreElements();){
      String key = (String)e.nextElement();
      try {
        int k = Integer.valueOf(key).intValue();
        isIndexed = true;
        Object value = hash.get(key);
        if (value!=null) {
          int pos = 0;
          while (pos<indexKeys.size() && ((Integer)indexKeys.elementAt(pos)).intValue() < k) pos++;
          indexKeys.insertElementAt(new Integer(k), pos);
          indexedValues.insertElementAt(value, pos);
        }
      } catch (NumberFormatException nfe){
        // not indexed
        isIndexed=false;
        indexedValues = null;
        break;
      }
    }
    // A non-numeric key clears isIndexed even after numeric keys, so a mixed table is treated as a
    // nested bean. When indexed, pd must be an IndexedPropertyDescriptor or the cast fails.
    if (isIndexed){
      setBeanProperty(o, (IndexedPropertyDescriptor)pd, indexedValues);
    } else {
      // nope, it's a standard bean
      Method writeMethod = pd.getWriteMethod();
      if (writeMethod == null){
        throw new JCMException(
          "Bean " + o.getClass().getName() + " does not have " +
          "a write method for setting the " + pd.getName() + " property. ");
      }
      Class [] writeParms = writeMethod.getParameterTypes();
      if (writeParms.length > 1){
        throw new JCMException(
          "Bean " + o.getClass().getName() + " does not have " +
          "a conforming method for setting the " + pd.getName() + " property.  " +
          "It's setter takes " + writeParms.length + " parameters.");
      }
      // create the nested bean and fill it from the sub-JCM

      Object pval = pd.getPropertyType().newInstance();
      // The property type needs an accessible no-argument constructor; the new instance is filled
      // from the sub-JCM, which carries this JCM's base URL.
      hash.setBeanProperties(pval);
      Object args [] = new Object[1];
      args[0] = pval;
      writeMethod.invoke(o, args);
    }

  }

  /**
   * Sets an indexed bean property from the elements of a Vector.
   * @param o Object
   * @param pd descriptor of the indexed property
   * @param value the values, either JCMs or Strings
   */
  private void setBeanProperty(Object o, IndexedPropertyDescriptor pd, Vector value)
    throws JCMException, IntrospectionException, InstantiationException,
    IllegalAccessException, InvocationTargetException {

    // The indexed setter takes (int index, value) pairs; the value is written element by element.
    Method writeMethod = pd.getIndexedWriteMethod();
    Class [] writeParms = writeMethod.getParameterTypes();
    if (writeParms.length != 2){
      throw new JCMException(
        "Bean " + o.getClass().getName() + " does not have " +
        "a conforming method for setting indexed " +
        "properties.  It's setter takes " + writeParms.length + " parameters.");
    }

    // An empty Vector sets nothing, but the setter shape is still checked first.
    if (value.size() <= 0 ) return;
    // See if it is a JCM or a String
    if (value.elementAt(0) instanceof JCM){
      for (int i=0; i<value.size(); i++){
        Object pval = pd.getIndexedPropertyType().newInstance();
        JCM hash = (JCM)value.elementAt(i);

        hash.setBaseURL(getBaseURL());
        hash.setBeanProperties(pval);

        Object args [] = new Object[2];
        args[0] = new Integer (i);
        args[1] = pval;
        writeMethod.invoke(o, args);
      }
    } else {
      // The first element alone decides between the JCM path and the String path; the type tests
      // are done once before the loop.
      boolean eqS = pd.getIndexedPropertyType().equals(stringClass!=null ? stringClass : (stringClass=classForName("java.lang.String")));
      boolean eqURL = false;
      PropertyEditor pe = null;
      Object args [] = new Object[2];
      if (!eqS) eqURL = (urlClass!=null ? urlClass : (urlClass=classForName("java.net.URL"))).isAssignableFrom(pd.getIndexedPropertyType());
      if (!(eqS || eqURL)){
        pe = PropertyEditorManager.findEditor(pd.getIndexedPropertyType());
        if (pe==null){
         throw new JCMException(
          "No property editor available for the " +
          pd.getIndexedPropertyType().getName() + " class.  " +
          "The JCM specifies the type as " + value.elementAt(0).getClass().getName());
        }
      }
      // Elements are written at indexes 0 upward in Vector order.
      for (int i=0; i<value.size(); i++){
        args[0] = new Integer (i);
        if (eqS)
          args[1] = value.elementAt(i);
        else if (eqURL){
          URL url = makeURL((String)value.elementAt(i));
          args[1] = url;
          if (Debug.cassettes) Debug.cas ("URL: "+url);
        } else {
          // otherwise use the property editor
          pe.setAsText((String) value.elementAt(i));
          args[1] = pe.getValue();
        }

        if (Debug.beans) {
          Debug.bns("Initializing " + o.getClass()
                                    + " property=" + pd.getName()
                                    + " index=" + i
                                    + " value=" + args[1]);
          Debug.bns("Invoking method :" + writeMethod + " on object " + o);
        }

        // Stack traces are printed before rethrowing, so failures inside the setter show their
        // cause here.
        try {
          writeMethod.invoke(o, args);
        } catch (InvocationTargetException ite){
          ite.printStackTrace();
          ite.getTargetException().printStackTrace();
          throw ite;
        }
      }
    }
  }

  /**
   * Fills this JCM with a template of the properties of c: simple types become "[TypeName]",
   * nested beans become sub-JCMs, and indexed properties become a sub-JCM whose single entry "1"
   * describes the element type.
   */
  public void fillWithBeanProperties (Class c){
    // If operation is passed, put it down one level
    JCM root = this;
    // Operation classes are placed under "op", giving keys like op.amount.
    if ((operationClass!=null ? operationClass : (operationClass=classForName("javax.commerce.beans.Operation"))).isAssignableFrom(c)){
      JCM subOp = new JCM();
      put(OP, subOp);
      root = subOp;
    }
    else if ((protocolClass!=null ? protocolClass : (protocolClass=classForName("javax.commerce.beans.Protocol"))).isAssignableFrom(c)){
      // Protocol classes are placed under "prot" and then the bean name from its commerce bean
      // info; if that lookup fails, the properties go at top level.
      try {
        CommerceBeanInfo cbi = CommerceBeanIntrospector.getCommerceBeanInfo(c);
        JCM subOp = new JCM();
        JCM subOpName = new JCM();
        subOp.put(cbi.getBeanName(), subOpName);
        root.put(PROT, subOp);
        root = subOpName;
      } catch (CommerceBeanException e) {
      }
    }
    root.fillWithBeanProperties(c, new Hashtable ());
  }

  private void fillWithBeanProperties (Class c, Hashtable superChecked){
    // Setup duplicate class check
    Hashtable checked = (Hashtable) superChecked.clone();
    // checked holds the classes on the current path only, since it is cloned per call. Sibling
    // properties of one type are each expanded, while a class met again below itself is marked.
    boolean recurse = checked.get(c) != null;
    if (!recurse)
      checked.put(c, c);
    BeanInfo bi = null;
    try {
      bi = CommerceBeanIntrospector.getBeanInfo(c);
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return ;
    }
    // Includes descriptors from additional BeanInfo objects; a repeated name overwrites the
    // earlier entry when put into the table.
    PropertyDescriptor[] pd = getAllPropertyDescriptors(bi);

    for (int i=0; i<pd.length; i++){
      PropertyDescriptor p = pd[i];

      if (p instanceof IndexedPropertyDescriptor) {
        IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor)p;
        // Only read-write indexed properties are described, matching what setBeanProperty can set.
        if (ipd.getIndexedReadMethod()==null ||
            ipd.getIndexedWriteMethod()==null) continue;
        JCM jcm = new JCM ();
        put(ipd.getName(), jcm);
        Class propType = ipd.getIndexedPropertyType();
        if (propType.equals(stringClass!=null ? stringClass : (stringClass=classForName("java.lang.String")))){
          // Strings and types with a property editor are leaves shown by their type name, for
          // example "[String]".
          jcm.put("1", trimClassName(propType));
        } else if (PropertyEditorManager.findEditor(propType) != null) {
          jcm.put("1", trimClassName(propType));
        } else {
          // For a class Node with an indexed property of type Node, the first level is expanded,
          // and inside it the element becomes "[Recursive] [Node]".
          if (!recurse) {
            JCM sjcm = new JCM();
            sjcm.fillWithBeanProperties (propType, checked);
            // Nested types without readable and writable properties are left out, with their
            // empty entry (an empty branch stops JCMIterator).
            if (sjcm.size() > 0 )jcm.put("1", sjcm); else remove(ipd.getName());
          } else
            jcm.put("1", "[Recursive] " + trimClassName(propType));
        }
      } else {
        // Properties lacking a getter or setter are skipped.
        if (p.getReadMethod()==null ||
            p.getWriteMethod()==null) continue;
        Class propType = p.getPropertyType();
        if (propType.equals(stringClass!=null ? stringClass : (stringClass=classForName("java.lang.String")))) {
          put(p.getName(), trimClassName(propType));
        } else if (PropertyEditorManager.findEditor(propType) != null) {
          put(p.getName(), trimClassName(propType));
        } else {
          // Nested types with no describable properties are left out entirely.
          if (!recurse){
            JCM jcm = new JCM();
            jcm.fillWithBeanProperties (propType, checked);
            if (jcm.size() > 0 ) put(p.getName(), jcm);
          } else
            put(p.getName(), "[Recursive] " + trimClassName(propType));
        }
      }
    }
  }

  /**
   * A null array adds nothing, since getPropertyDescriptors may return null.
   */
  void copyInto(Object[] descriptors, Vector vd) {
    if (descriptors!=null){
      for (int i=0;i<descriptors.length; i++)
        vd.addElement(descriptors[i]);
    }
  }

  PropertyDescriptor[] getAllPropertyDescriptors(BeanInfo bi){
    // construct the complete list of property descriptors.
    Vector vd = new Vector();
    copyInto(bi.getPropertyDescriptors(), vd);
    BeanInfo[] superbinfos = bi.getAdditionalBeanInfo();
    if (superbinfos!=null){
      for (int s=0; s<superbinfos.length; s++)
        copyInto(superbinfos[s].getPropertyDescriptors(), vd);
    }
    PropertyDescriptor[] pd = new PropertyDescriptor[vd.size()];
    vd.copyInto(pd);
    return pd;
  }


  /**
   * "java.lang.String" gives "[String]"; a class in no package keeps its full name.
   */
  public String trimClassName(Class c){
    String cn = c.getName();
    int i = cn.lastIndexOf('.');
    if (i>0) cn = cn.substring(i+1);
    return "[" + cn + "]";
  }

  /**
   * @return All entries in a sorted array
   */
  public String[] getEntries() {
    // Get values
    Vector stringVector = new Vector ();
    // Each element is a name and value pair; a null element ends the listing early.
    for (Enumeration ej = elements(); ej.hasMoreElements(); ){
      String[] h = (String[])ej.nextElement();
      if (h==null) {
        System.out.println("NULL???");
        break;
      }
      String entire = h[1];
      int i = 0;
      // Only text after the first line is cut; a value that starts with a newline has i equal to 0
      // and is kept whole.
      if ((i = entire.indexOf('\n'))>0) // Avoid outputing all multi lines
        entire = entire.substring(0, i)+" ... (MULTIPLE LINES OF TEXT) ";
      stringVector.addElement(h[0] + "=" + entire);
    }
    // Sort String [] Array
    String[] values = new String [stringVector.size()];
    stringVector.copyInto(values);
    // Entries are sorted by the whole "name=value" line, without regard to case.
    Sort.quicksort(values, new StringCompare());
    return values;
  }

  /**
   * Orders Strings by comparing lower-cased copies, so "Op=x" and "op=x" compare as equal.
   */
  class StringCompare implements Compare {
    public int doCompare(Object src1, Object src2) {
      String s1 = (String)src1;
      String s2 = (String)src2;
      return s1.toLowerCase().compareTo(s2.toLowerCase());
    }
  }

  /**
   * Raises a NoClassDefFoundError if the class cannot be found.
   */
  static Class classForName (String s){
    try {
    // Turns ClassNotFoundException into NoClassDefFoundError, so the conditional expressions that
    // fill the cached Class fields need no catch.
    return Class.forName(s);
    }  catch (ClassNotFoundException cnf){
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

}
