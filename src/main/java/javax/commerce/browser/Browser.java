/*
 * Runs a standalone web browser window. main merges bundled property resources into the system
 * properties, initializes the commerce framework, then the constructor builds a trusted frame
 * holding a tiled toolbar, an address field and the browser bean. Button, menu and address-field
 * actions go through actionPerformed, which drives the bean or the document stack. The bean and
 * the stack are registered as each other's history listeners. Bean property changes flow back into
 * the address field, the status line and the cursor, while window size, edited user settings and
 * bookmarks are saved to framework properties or a file under the framework home.
 */
package javax.commerce.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.commerce.base.JECF;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.gui.CWBasePanel;
import javax.commerce.gui.CWButton;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.CWTextField;
import javax.commerce.gui.HTTPAuth;
import javax.commerce.gui.TextDrawMetrics;
import javax.commerce.gui.TrustedFrame;

import sun.net.www.protocol.http.HttpURLConnection;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.bean.HotJavaDocumentStack;
import sunw.hotjava.bean.HotJavaSystemState;
import sunw.hotjava.bean.SystemProperties;
import sunw.hotjava.doc.ElementInfo;

public class Browser
   implements ActionListener, PropertyChangeListener,
	      WindowListener, ComponentListener {

  // User Changeable Properties
  public final static String[] USRProperties = {
    "http.proxyHost", "http.proxyPort", "ftpProxySet", "ftpProxyHost",
    "ftpProxyPort", "gopherProxySet", "gopherProxyHost", "gopherProxyPort",
    "delayAppletLoading", "delayImageLoading", "displayBackgroundImages",
    "user.language"
  };

  // Developer Properties
  public final static String[] DEVProperties = {
    "fonts.sizes", "hotjava.docfontsize",
    "hotjava.docfont", "hotjava.docbgcolor", "hotjava.curcolor",
    "hotjava.selcolor", "hotjava.alttextcolor", "hotjava.errorcolor",
    "anchorStyle", "http.agent", "urlpool.expires",
    "hotjava.enableCookies", "hotjava.security.getInterFrameApplets",
    "trustProxy", "package.restrict.access", "package.restrict.definition"
  };

  public final static String TITLE = new String("JECF Browser");

  /**
   * Property names fired by the browser bean and the system state; the change handlers dispatch on
   * them with equals.
   */
  public final static String PROP_STATUSMESSAGE="statusMessage";
  public final static String PROP_DOCUMENTSTRING="documentString";
  public final static String PROP_INDICATEDELEMENT="indicatedElement";
  public final static String PROP_USERPROPERTIES="UserProperties";

  private Font menuFont = new Font("GilSans", Font.BOLD, 10);

  /**
   * Last known frame size; componentResized compares against it so that only a real change is
   * saved.
   */
  private Dimension frameSize;
  private TrustedFrame frame;
  private CommerceContext context;
  private HotJavaBrowserBean browserBean;
  private HotJavaDocumentStack browserStack;
  private HotJavaSystemState systemState;
  private CWBasePanel basePanel;
  private CWPanel controlPanel;
  private CWPanel buttonPanel;
  private CWTextField textField;
  private CWButton backButton;
  private CWButton forwardButton;
  private CWButton homeButton;
  private CWButton reloadButton;
  private CWButton stopButton;
  /**
   * Shared cursor objects; onHlink and offHlink compare against them by identity to skip redundant
   * setCursor calls.
   */
  private Cursor hlinkCursor;
  private Cursor normalCursor;

  private Panel browserPanel;

  MenuBar mb;
  Menu bookmarksMenu;
  MenuItem configMenuItem;
  MenuItem quitMenuItem;
  MenuItem addBookmarkMenuItem;
  /**
   * Parallel vectors: index i of bookmarks holds the menu item and index i of bookmarksURL its
   * address, so every addition must append to both in the same order.
   */
  Vector bookmarks = new Vector();
  Vector bookmarksURL = new Vector();

  /**
   * Markers used both to parse and to write the bookmarks file: href opener, URL,
   * quote-and-bracket, title, closing anchor.
   */
  public static String BOOKMARKS_FILE = "bookmarks.html";
  public static String BOOKMARKS_HREF1 = "<a href=\"";
  public static String BOOKMARKS_HREF2 = "\">";
  public static String BOOKMARKS_HREF_END = "</a>";

  /**
   * Filled in by mergeProperties on first use so the class lookup is not repeated.
   */
  static Class browserClass;

  /**
   * Builds and shows the window, wires listeners, loads the home page and draws a loading message.
   * The frame must exist before addMenus installs the menu bar on it, and systemState must exist
   * before propertySetup fills it.
   */
  public Browser() {
    context = CommerceBeans.getDefaultContext();
    hlinkCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    normalCursor = Cursor.getDefaultCursor();

    // Create the panels/frames we will be using
    browserPanel = new Panel();
    frame = new TrustedFrame(TITLE, context, browserPanel);
    addMenus();

    systemState = new HotJavaSystemState();
    propertySetup();
    browserBean = new HotJavaBrowserBean();
    browserStack = new HotJavaDocumentStack();

    basePanel = new CWBasePanel(context);
    basePanel.setLayout(new BorderLayout(0, 0));

    controlPanel = new ButtonPanel();
    controlPanel.setLayout(new BorderLayout());

    textField = new CWTextField();
    textField.setBackground(new Color(155, 135, 50));
    textField.setForeground(new Color(224, 183, 13));
    textField.setHilight(Color.white);
    textField.setTransparent(true);
    controlPanel.add(textField, "South");

    buttonPanel = new CWPanel();
    buttonPanel.setLayout(new FlowLayout());

    try {
      // Each button takes a normal and a selected image and reports clicks to actionPerformed,
      // which tells the buttons apart by identity.
      backButton = new CWButton(context.getImage(null, "graphics/browser/back.gif"),
		 		context.getImage(null, "graphics/browser/back_sel.gif"));
      backButton.addActionListener(this);
      forwardButton= new CWButton(context.getImage(null, "graphics/browser/fwd.gif"),
		 		   context.getImage(null, "graphics/browser/fwd_sel.gif"));
      forwardButton.addActionListener(this);
      homeButton= new CWButton(context.getImage(null, "graphics/browser/home.gif"),
		 		context.getImage(null, "graphics/browser/home_sel.gif"));
      homeButton.addActionListener(this);
      reloadButton= new CWButton(context.getImage(null, "graphics/browser/reload.gif"),
		 		  context.getImage(null, "graphics/browser/reload_sel.gif"));
      reloadButton.addActionListener(this);
      stopButton= new CWButton(context.getImage(null, "graphics/browser/stop.gif"),
				context.getImage(null, "graphics/browser/stop_sel.gif"));
      stopButton.addActionListener(this);
    } catch(IOException e) { e.printStackTrace(); }

    buttonPanel.add(backButton);
    buttonPanel.add(forwardButton);
    buttonPanel.add(homeButton);
    buttonPanel.add(reloadButton);
    buttonPanel.add(stopButton);

    Frame pbar = new Frame();
    pbar.setBackground(Color.white);
    pbar.setForeground(Color.black);
    pbar.add(systemState);

    controlPanel.add(buttonPanel, "Center");

    basePanel.add(controlPanel, "Center");
    this.frame.add(basePanel, "North");
    this.frame.add(browserBean, "Center");

    // Size comes from saved framework properties, defaulting to 640 by 480 when absent; a
    // non-numeric saved value makes parseInt throw out of the constructor, which main reports
    // before exiting with status 1.
    String wstr = JECF.getJecfProperty("jecf.browser.width");
    String hstr = JECF.getJecfProperty("jecf.browser.height");
    int width  = ( wstr == null ? 640 : Integer.parseInt(wstr));
    int height = ( hstr == null ? 480 : Integer.parseInt(hstr));

    // Set default frame size
    frameSize = new Dimension(width, height);
    frame.setSize(frameSize);

    String s = System.getProperty("java.content.handler.pkgs");
    System.out.println("Content Handlers: " + s);

    // addNotify creates the native peer before show; listeners are wired only after the frame is
    // visible.
    frame.addNotify();
    frame.show();

    // Link up interested parties up!
    browserBean.addPropertyChangeListener(this);
    browserBean.addBrowserHistoryListener(browserStack);
    browserStack.addBrowserHistoryListener(browserBean);
    textField.addActionListener(this);

    // Remove the splash screen away!
    JECF.closeSplashScreen();

    frame.addComponentListener(this);
    frame.addWindowListener(this);

    // Init HTTP Auth..
    System.out.println("Initializing Authenticators...");
    // Installs a process-wide authenticator for HTTP connections, backed by the commerce context,
    // before the first page is requested.
    HttpURLConnection.setDefaultAuthenticator(new HTTPAuth(context));

    showHome();

    // getGraphics returns null when the panel has no peer, and then nothing is drawn; a Graphics
    // obtained here is disposed once the message is painted.
    Graphics g = browserPanel.getGraphics();
    if(g != null) {
      try {
        g.setFont(new Font("GilSans", Font.BOLD, 20));
        g.setColor(Color.black);
        TextDrawMetrics.drawSingleLine(g, g.getFontMetrics(), "Loading...",
				       browserPanel.getBounds(),
				       0,
				       0,
				       1);
      } catch(Exception e) { e.printStackTrace(); }
      g.dispose();
    }
  }

  /**
   * Loads a properties resource located relative to this class and copies in only keys that old
   * lacks, so values already present win. For example, if old already holds http.agent, the
   * resource's http.agent is ignored; since main calls this three times, an earlier resource also
   * wins over a later one for the same key.
   */
  static void mergeProperties(Properties old, String resName)
       throws IOException {
    Properties props = new Properties();

    Class c = (browserClass != null ? browserClass :
                 (browserClass = classForName("javax.commerce.browser.Browser")));

    InputStream in = c.getResourceAsStream(resName);
    props.load(in);
    in.close();

    String key;
    String value;
    Enumeration e = props.propertyNames();

    while(e.hasMoreElements()) {
      key = (String)e.nextElement();
      value = props.getProperty(key);
 
      if(old.getProperty(key) == null) {
        old.put(key, value);
      }
    }
  }

  /**
   * Both the browser bean and, during Configure, the system state report here; events are routed
   * by source identity.
   */
  public void propertyChange(PropertyChangeEvent e) {
    Object o = e.getSource();

    if(o == browserBean)
      browserBeanPropertyChange(e);
    else  if(o == systemState)
      systemStatePropertyChange(e);
  }

  void browserBeanPropertyChange(PropertyChangeEvent e) {
    String propertyName = e.getPropertyName();

    if(propertyName.equals(PROP_DOCUMENTSTRING)) {
      textField.setText((String)e.getNewValue());
    }
    else if(propertyName.equals(PROP_STATUSMESSAGE)) {
      frame.showStatus((String)e.getNewValue());
    }
    else if(propertyName.equals(PROP_INDICATEDELEMENT)) {
      // A null element means the pointer left an element; the status is cleared only when there
      // was a previous element, so other status messages are not blanked needlessly.
      ElementInfo elmInfo = (ElementInfo)e.getNewValue();

      if(elmInfo == null) {
	if(e.getOldValue() != null)
	  frame.showStatus("");
	return;
      }

      // A link gives the hand cursor, anything else the normal one. The status shows the link URL,
      // else the image URL; an element with neither leaves the status unchanged.
      String url = elmInfo.hrefURL;
      if(url != null)
	onHlink();
      else
	offHlink();

      if(url == null)
	url = elmInfo.imageURL;

      if(url != null)
	frame.showStatus(url);
    }
  }

  void systemStatePropertyChange(PropertyChangeEvent e) {
    String propertyName = e.getPropertyName();

    if(propertyName.equals(PROP_USERPROPERTIES)) {
      // Collects only the user-editable keys that have values after editing and saves them in one
      // call under the owner role. For example, if only http.proxyHost and user.language have
      // values, two names and two values are saved and other keys stay as stored.
      SystemProperties p = systemState.getUserProperties();
      Hashtable h = p.getValues();
      Vector v1 = new Vector();
      Vector v2 = new Vector();

      for(int i = 0; i < USRProperties.length; i++) {
	String nval = (String)h.get(USRProperties[i]);

	if(nval != null) {
	  System.out.println("CHANGING: " + USRProperties[i] + " = " + nval);
	  v1.addElement(USRProperties[i]);
	  v2.addElement(nval);
	} 
      }

      if(v1.size() > 0) { 
	String[] s1 = new String[v1.size()];
	String[] s2 = new String[v1.size()];

	v1.copyInto(s1);
	v2.copyInto(s2);

        JECF.setAndSaveJecfProperties(s1, s2, new RoleTicket("W_OWNER"));
      }
    }
  }

  void onHlink() {
    if(browserPanel.getCursor() != hlinkCursor)
      browserPanel.setCursor(hlinkCursor);
  }

  void offHlink() {
    if(browserPanel.getCursor() != normalCursor)
      browserPanel.setCursor(normalCursor);
  }

  /**
   * Loads whatever page the framework property home.url names.
   */
  void showHome() {
      String url = JECF.getJecfProperty("home.url");
      browserBean.setDocumentString(url);

      // Print out content handlers...
      String s = System.getProperty("java.content.handler.pkgs");
      System.out.println("Content Handlers: " + s);

  }

  /**
   * Routes by event source identity. The specific menu items are tested before the generic
   * MenuItem branch, which treats any other menu item as a bookmark and loads the URL at the
   * matching index.
   */
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();

    if(o == textField)
      browserBean.setDocumentString(textField.getText());
    else if(o == backButton)
      browserStack.previousDocument();
    else if(o == forwardButton)
      browserStack.nextDocument();
    else if(o == homeButton)
      showHome();
    else if(o == reloadButton)
      browserBean.reload();
    else if(o == stopButton)
      browserBean.stopLoading();
    else if(o == configMenuItem) {
      // propertySetup refreshes the dialog's values from current system properties; this listener
      // is attached only around editUserProperties, so edits are saved only while that call runs.
      propertySetup();
      systemState.addPropertyChangeListener(this);
      systemState.editUserProperties();
      systemState.removePropertyChangeListener(this);
    }
    else if(o == quitMenuItem) {
      closeWindow();
    }
    else if(o == addBookmarkMenuItem) { 
      addBookmark();
    }
    else if(o instanceof MenuItem) {
      // Bookmark selected!
      int count = bookmarks.size();

      for(int i = 0; i < count; i++) {
        if(o == (MenuItem)bookmarks.elementAt(i)) {
	  String s = (String)bookmarksURL.elementAt(i);
	  browserBean.setDocumentString(s);
	  break;
        }
      }
    }
  }

  /**
   * Hides and disposes the frame, then ends the whole JVM, so closing the window quits the
   * program.
   */
  void closeWindow() {
    frame.hide();
    frame.dispose();
    System.exit(0);
  }

  public void windowOpened(WindowEvent e) { }
  public void windowClosing(WindowEvent e) {  closeWindow(); }
  public void windowClosed(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
  public void windowActivated(WindowEvent e) { }
  public void windowDeactivated(WindowEvent e) { }

  /**
   * Saves the new width and height under the owner role so the next start opens at this size;
   * events that leave the size equal to frameSize are ignored.
   */
  public void componentResized(ComponentEvent e) {
    Dimension newSize = frame.getSize();

    if(newSize.equals(frameSize))
      return;

    System.out.println("Old Size: " + frameSize + " New Size: " + newSize);
    frameSize = newSize;

    RoleTicket t = new RoleTicket("W_OWNER");
    String[] names = new String[2];
    String[] values = new String[2];
    names[0] = "jecf.browser.width";
    names[1] = "jecf.browser.height";
    values[0] = String.valueOf(newSize.width);
    values[1] = String.valueOf(newSize.height);
    JECF.setAndSaveJecfProperties(names, values, t);
  }

  public void componentMoved(ComponentEvent e) { }
  public void componentShown(ComponentEvent e) {
    System.out.println("Browser shown!!");
  }
  public void componentHidden(ComponentEvent e) { }

  /**
   * Copies the current system values of user keys into the state's user properties and of
   * developer keys into its defaults, skipping keys without a value.
   */
  void propertySetup() {
    Hashtable h = new Hashtable();

    // Grab Users Properties
    for(int i = 0; i < USRProperties.length; i++) {
      String val = System.getProperty(USRProperties[i]);
      if(val != null)
	h.put(USRProperties[i], val);
    }

    // Set the System State.
    systemState.setUserProperties(new SystemProperties(h));

    h = new Hashtable();

    // Grab developer properties
    for(int i = 0; i < DEVProperties .length; i++) {
      String val = System.getProperty(DEVProperties[i]);
      if(val != null)
	h.put(DEVProperties[i], val);
    }

    // Set the System State.
    systemState.setSystemPropertyDefaults(new SystemProperties(h));
  }

  /**
   * Builds File (Configure, Quit with a Q shortcut) and Bookmarks (Add Bookmark, a separator, then
   * saved bookmarks) and installs the bar on the frame, so it must run after the frame is created.
   */
  void addMenus() {
    mb = new MenuBar();
    Menu fileMenu = new Menu("File");
    fileMenu.setFont(menuFont);
    configMenuItem = new MenuItem("Configure");
    configMenuItem.addActionListener(this);
    configMenuItem.setFont(menuFont);
    fileMenu.add(configMenuItem);
    fileMenu.addSeparator();
    quitMenuItem = new MenuItem("Quit", new MenuShortcut('Q'));
    quitMenuItem.addActionListener(this);
    quitMenuItem.setFont(menuFont);
    fileMenu.add(quitMenuItem);
    mb.add(fileMenu);
    bookmarksMenu = new Menu("Bookmarks");
    bookmarksMenu.setFont(menuFont);
    addBookmarkMenuItem = new MenuItem("Add Bookmark");
    addBookmarkMenuItem.addActionListener(this);
    addBookmarkMenuItem.setFont(menuFont);
    bookmarksMenu.add(addBookmarkMenuItem);
    bookmarksMenu.addSeparator();
    addBookmarks(bookmarksMenu);
    mb.add(bookmarksMenu);
    frame.setMenuBar(mb);
  }

  /**
   * Reads the file line by line and takes at most one anchor per line: text after the first href
   * opener up to the quote-and-bracket is the URL, text up to the closing anchor the title. Lines
   * missing any marker are skipped; a missing file leaves only Add Bookmark, and a read error is
   * printed, keeping bookmarks parsed so far.
   */
  void addBookmarks(Menu m) {
    File bookmarksFile = new File(JECF.getJecfHome(), BOOKMARKS_FILE);

    if(bookmarksFile.exists()) {
      try {
        InputStreamReader in = new FileReader(bookmarksFile);
        BufferedReader bin = new BufferedReader(in);
        String s;

        while((s = bin.readLine()) != null) {
          int i = s.indexOf(BOOKMARKS_HREF1);

	  if(i >= 0) {
	    s = s.substring(i + BOOKMARKS_HREF1.length());
            int j = s.indexOf(BOOKMARKS_HREF2);

            if(j >= 0) {
		String url = s.substring(0, j);
		s = s.substring(j + BOOKMARKS_HREF2.length());
                j = s.indexOf(BOOKMARKS_HREF_END);

		if(j >= 0) {
		  String title = s.substring(0, j);
		  bookmarksURL.addElement(url);
		  MenuItem mi = new MenuItem(title);
		  mi.addActionListener(this);
		  mi.setFont(menuFont);
		  bookmarks.addElement(mi);
		  m.add(mi);
		}
	    }
	  }
        }

        bin.close();
        in.close();
      } catch(Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Appends the current page's title and address to the menu and both vectors, then rewrites the
   * whole file from the vectors, one anchor per line, in the form addBookmarks parses.
   */
  void addBookmark() {
    File bookmarksFile = new File(JECF.getJecfHome(), BOOKMARKS_FILE);
    String title = browserBean.getDocumentTitle();
    String url = browserBean.getDocumentString();

    bookmarksURL.addElement(url);
    MenuItem mi = new MenuItem(title);
    mi.addActionListener(this);
    mi.setFont(menuFont);
    bookmarks.addElement(mi);
    bookmarksMenu.add(mi);

    try {
      OutputStreamWriter out = new FileWriter(bookmarksFile);
      BufferedWriter bout = new BufferedWriter(out);
      String s;

      s = new String("<html><title Bookmarks></title><body><br><br>");
      bout.write(s, 0, s.length());
      bout.newLine();

      int count = bookmarks.size();

      for(int i = 0; i < count; i++) {
	MenuItem itm = (MenuItem)bookmarks.elementAt(i);
        url = (String)bookmarksURL.elementAt(i);
        s = BOOKMARKS_HREF1 + url + BOOKMARKS_HREF2 +
	    itm.getLabel() + BOOKMARKS_HREF_END + "<br>";
        bout.write(s, 0, s.length());
        bout.newLine();
      }

      s = new String("</body></html>");
      bout.write(s, 0, s.length());
      bout.newLine();

      bout.close();
      out.close();
    } catch(Exception e) { e.printStackTrace(); }
  }

  /**
   * Resources are merged into the system properties before the framework starts so the bean sees
   * them; hotjava.main.panel defaults to false when unset. Any throwable while building the window
   * is printed and exits with status 1.
   */
  public static void main(String args[]) {
    System.out.println("Loading HotJava Bean...");

    // Load Properties
    try {
      Properties props = System.getProperties();
    
      mergeProperties(props, "/hjResourceBundle.properties");
      mergeProperties(props, "/lib/hotjava.properties");
      mergeProperties(props, "/lib/hotjavaBean.properties");

      if(props.getProperty("hotjava.main.panel") == null)
        props.put("hotjava.main.panel", "false");

      System.setProperties(props);
    } catch(Exception e) { e.printStackTrace(); }

    // Framework init must finish before the constructor reads the default context and framework
    // properties.
    JECF.synchronousInit();

    try {
      new Browser();
    } catch(Throwable e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Turns a missing class into an Error so callers need not handle a checked exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
