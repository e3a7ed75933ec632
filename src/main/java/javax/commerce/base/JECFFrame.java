package javax.commerce.base;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.WalletUI;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.MenuGate;
import javax.commerce.gates.MenuPermit;
import javax.commerce.gui.NoticeDialog;
import javax.commerce.gui.TrustedFrame;
import javax.commerce.util.Debug;

/* Main application frame for JECF */

class JECFFrame extends TrustedFrame implements ActionListener,
  WindowListener {

  /*
   ***********************************************************
   *                 MENU NAMES AND PATHS SECTION START
   ***********************************************************
   */

  /*
   * Below are the paths to each specific menu item.  Each path is given both
   * in '|' delimited string form and in array form.
   */

  public static final String WALLET_MENU = "Wallet";
  /**
   * Each path is kept as an array and as a '|' joined string, and both must name the same items.
   * The string is the key in tokens, and the array is what MenuEnumeration returns.
   */
  public static final String[] WALLET_ARRAY_PATH = new String[] { WALLET_MENU };
  public static final String WALLET_PATH = WALLET_MENU;

  public static final String QUIT_MENU = "Quit";
  public static final String[] QUIT_ARRAY_PATH = new String[] { WALLET_MENU, QUIT_MENU };
  public static final String QUIT_PATH = WALLET_MENU + '|' + QUIT_MENU;

  public static final String GC_MENU = "Garbage Collect";
  public static final String[] GC_ARRAY_PATH = new String[] { WALLET_MENU, GC_MENU };
  public static final String GC_PATH = WALLET_MENU + '|' + GC_MENU;

  public static final String HELP_MENU = "Help";
  public static final String[] HELP_ARRAY_PATH = new String[] { HELP_MENU };
  public static final String HELP_PATH = HELP_MENU;

  /*
   ***********************************************************
   *                 MENU NAMES AND PATHS SECTION END
   ***********************************************************
   */

  /*
   * Following declarations are used to store transformations from strings to corresponding
   * menu items, for merge and unmerge of submenu items at runtime...
   */

  Hashtable tokens = new Hashtable();
  /**
   * tokens maps a '|' delimited path to its token, and menus maps that token to its MenuNode.
   * Every add or remove updates both tables together.
   */
  Hashtable menus = new Hashtable();

  /* Declarations for various menu items, may or may not be used depending on debug state */

  MenuBar     mb;
  MenuItem    gcMenuItem;     // Garbage Collection menu item
  MenuItem    quitMenuItem;   // Quit menu selection
  MenuItem    helpAbout;      // Help->About
  MenuItem    helpContents;   // Help->Contents
  NoticeDialog aboutDlg;
  FormAboutBox aboutText;

  /**
   * Role stamped onto each ticket that asks TheMenuGate for the menu permit.
   */
  private static Role     MEN_ROLE = RoleMgr.getExportedRole(null,"MENU");

  /*
   * Reference to the parent WalletUI.
   */

  private WalletUI  wui;

  /*
   * Counter used to generate unique menu tokens.
   */

  private int idx;

  /**
   * Tokens count up from 1, and each one is a new Integer object. The constructor takes 1 for
   * Wallet, 2 for Quit and 3 for Help, so merged items start at 4. unmergeMenu compares tokens by
   * identity, so each token must be a fresh object.
   */
  Object getNextToken() {
    return new Integer(++idx);
  }

  /*
   ***********************************************************
   *       JECFFRAME CONSTRUCTORS SECTION START
   ***********************************************************
   */

  public JECFFrame(String appName,WalletUI _wui) {
    super(appName,_wui.getContext());
    if (Debug.resources)
      Debug.res("<--- JECF FRAME CREATED WITH " + _wui.getContext() + " CONTEXT --->");

    addWindowListener(this);
    wui = _wui;     // save a reference to the WUI...

    // create the menu bar for our menu items

    mb = new MenuBar ();

    // build the wallet menu
    Menu menu1 = new Menu (WALLET_MENU);

    // The Garbage Collect item exists only when debugging; otherwise gcMenuItem stays null. It is
    // never entered in tokens or menus.
    if (Debug.debug) {
      gcMenuItem = new MenuItem (GC_MENU, new MenuShortcut (KeyEvent.VK_G));
      gcMenuItem.addActionListener (this);
      menu1.add (gcMenuItem);
    }

    quitMenuItem = new MenuItem(QUIT_MENU, new MenuShortcut(KeyEvent.VK_Q));
    quitMenuItem.addActionListener(this);
    menu1.add(quitMenuItem);

    // end build the wallet menu
    mb.add (menu1);

    Object token = getNextToken();                  // figure our base token
    tokens.put(WALLET_PATH,token);                  // tokens map name to token
    MenuNode walletNode =
          new MenuNode(null,menu1,token,WALLET_ARRAY_PATH,WALLET_PATH);
    menus.put(token,walletNode);                    // our wallet root menu node

    token = getNextToken();                         // figure our child token
    tokens.put(QUIT_PATH,token);                    // tokens map name to token
    menus.put(token,new MenuNode(walletNode,quitMenuItem,token,QUIT_ARRAY_PATH,QUIT_PATH));
    // Counting Quit keeps Wallet's count above zero, so unmerging merged items does not prune the
    // Wallet menu.
    walletNode.incChildren();                       // quit is a child of wallet

    // build the help menu
    Menu helpMenu = new Menu(HELP_MENU);

    helpContents = new MenuItem("Help Contents");
    helpContents.addActionListener(this);

    helpAbout = new MenuItem("About Java Wallet");
    helpAbout.addActionListener(this);

    helpMenu.add(helpContents);
    helpMenu.addSeparator();
    helpMenu.add(helpAbout);

    // end build the help menu
    mb.add (helpMenu);
    mb.setHelpMenu(helpMenu);   // put it last and mark it as the help menu

    // register the help entry in tokens and menus fields
    token = getNextToken();                         // figure our help token
    tokens.put(HELP_PATH,token);
    MenuNode helpNode = new MenuNode(null,helpMenu,token,HELP_ARRAY_PATH,HELP_PATH);
    // This extra count keeps Help from dropping to zero and leaving the bar when items merged
    // under it are unmerged.
    helpNode.incChildren();                         // help holds its own items
    menus.put(token,helpNode);

    // place it on the frame as the Menu Bar
    setMenuBar(mb);

    // Install MenuGate, before Connecting to any outside players...
    try {
      CommerceContext cc = wui.getContext();
      // The gate is created only after both tables hold the Wallet, Quit and Help entries, so
      // merges onto those paths reuse the existing menus. A failure here is only printed, and the
      // frame is still built.
      TheMenuGate mg = new TheMenuGate();
      mg.setContext(cc);
    } catch (Exception e) {
      Debug.printStackTrace(e);
    }
  }

  /*
   ***********************************************************
   *       JECFFRAME CONSTRUCTORS SECTION END
   ***********************************************************
   */

  // listen for some actions on the menu item before you...
  public void actionPerformed (ActionEvent evt) {

    if (evt.getSource () == quitMenuItem) {
      // user has selected quit from the menu...
      closeWindow();

    } else if (evt.getSource () == gcMenuItem) {
      // user wishes to garbage collect

      Runtime rt = Runtime.getRuntime();

      // Used memory is total minus free. With 8 MB total and 3 MB free, this reports 5242880.
      String msg = "before = " + (rt.totalMemory() - rt.freeMemory());

      rt.gc();  // perform garbage collection now
      msg = msg + " after = " + (rt.totalMemory() - rt.freeMemory());

      context.showStatus("" + msg);

    } else if (evt.getSource() == helpContents) {
      // show the help index page in a browser

      ResourceBundle rb = JECF.getReleaseBundle();
      try {
        // A missing HELP_INDEX_URL entry or a malformed URL is swallowed, and the menu then does
        // nothing.
        URL url = new URL(rb.getString("HELP_INDEX_URL"));
        context.showDocument(url, "_top");
      } catch (Exception e) {}

    } else if (evt.getSource() == helpAbout) {
      // user has selected about from help menu...
      if (aboutDlg == null) {
        aboutDlg = new NoticeDialog(context, this, "The Java Wallet", new FormAboutBox(context), false);
        aboutDlg.show();
        aboutDlg.setSize(340, 520);
      }

      aboutDlg.toFront();  // Lift to the user view

    } else {
      // Any other action is taken as coming from the About dialog. Its " OK " command, spaces
      // included, disposes the dialog and clears aboutDlg so the next About builds a fresh one.
      String cmd = evt.getActionCommand();
      if (cmd.equals(" OK ")) {
         aboutDlg.dispose();
         aboutDlg = null;
      }
    }
  }

  /**
   * Shared by the Quit item and the window close event. The WalletUI is disposed only after the
   * frame is.
   */
  void closeWindow() {
    // this lifts the exit operation out of the normal window
    // closing operation so we can do it if necessary by menu
    // selection

    if (Debug.resources)
        Debug.res("JECFFrame Closing");

    // release the frame, the WalletUI and the operation thread

    hide();
    dispose();
    wui.dispose();
    OperationThread.quit(this);
  }

  public void windowActivated(WindowEvent e) {
      /* nothing */
  }

  public void windowClosed(WindowEvent e) {
      /* nothing */
  }

  public void windowClosing(WindowEvent e) {
    /*
     * the closeWindow( void ) method does the work
     */
    closeWindow();  // participate in normal close operation

  }

  public void windowDeactivated(WindowEvent e) {
      /* nothing */
  }

  public void windowDeiconified(WindowEvent e) {
      /* nothing */
  }

  public void windowIconified(WindowEvent e) {
      /* nothing */
  }

  public void windowOpened(WindowEvent e) {
      /* nothing */
  }

  /*
   ***********************************************************
   *              AWT MENU NODE CLASS SECTION START
   ***********************************************************
   */

  /*
   * Used to place multi-level menu's on the menu bar, and to
   * be able to merge them back in successfully...
   */

  class MenuNode {

    /**
     * parent is null for menus on the bar. children counts direct children added through
     * incChildren.
     */
    MenuNode parent;
    MenuItem item;
    int   children;
    Object token;
    String[] path;
    String delimitedPath;

    MenuNode(MenuNode _parent,MenuItem mi,Object _token,
      String[] arrayPath,String path) {
      parent = _parent;
      item = mi;
      token = _token;
      this.path = arrayPath;
      this.delimitedPath = path;
    }

    void incChildren() {
      children ++;
    }

    /**
     * Returns true once the count reaches zero, which tells unmergeMenu to prune this node too.
     */
    boolean decChildren() {
      if (-- children == 0)
        return true;
      return false;
    }

  }

  /*
   ***********************************************************
   *              AWT MENU NODE CLASS SECTION END
   ***********************************************************
   */

  /*
   ***********************************************************
   *              CASSETTE SUPPORT CLASSES SECTION START
   ***********************************************************
   */

  /*
   * These classes are a part of the requirements placed by the Cassette Framework
   */

  static final Class gateInterfaces[] = { MenuGate.class };

  /*
   * This class handles the task of installing the MenuGate.
   */

  public class TheMenuGate extends BaseGate implements MenuGate {

    MenuPermit permit;

    TheMenuGate() {
      permit = new TheMenuPermit();
    }

    protected Class[] getInterfaces() {
      return gateInterfaces;
    }

    /**
     * An invalid ticket ends in an Error rather than a checked exception. Every caller receives
     * the same permit object.
     */
    public MenuPermit getMenuPermit(Ticket tkt) {
      // stamp the ticket with the menu role before handing out the permit
      try {
        tkt.stampTicket(MEN_ROLE);
      } catch (TicketNotValidException r) {
        throw new Error("Cassette Role Violation");
      }

  		return permit;
    }
  }

  /*
   * This class provides the mechanisms to allow this object to operate
   * with multilevel menus.
   */

  public class TheMenuPermit implements MenuPermit {

    private Hashtable items = new Hashtable();

    private TheMenuPermit() {
    }

    /**
     * Adds a plain item under the menu named by path, creating missing menus on the way. For
     * example, path "Wallet|Tools" with label "Clear" reuses Wallet, creates Tools inside it, and
     * registers "Wallet|Tools|Clear".
     */
    public Object mergeMenu(String path,MenuItem mi) throws IllegalAccessException {
      // Only leaf items are accepted, so every intermediate menu is created here and gets a node
      // and a child count.
      if (mi instanceof Menu) {
        throw new IllegalAccessException("Cannot add menus, only menu items");
      }
      if (path == null || path.length() < 1) {
        throw new IllegalAccessException("Invalid menu_path = " + path);
      }

      // compute the full name of this menu item
      String pi = path + "|" + mi.getLabel();
      Object tkn = tokens.get(pi);
      MenuNode mn = null;
      if (tkn != null)
        mn = (MenuNode)menus.get(tkn);

      // A full path can be merged only once while its node exists.
      if (tkn != null && mn != null) {
        throw new IllegalAccessException("MenuItem " + path + " already exists.");
      }

      String [] sections = parseMenuString(path); // break by section
      String gen = sections[0];                   // start with the first section
      Menu lm = null;                             // no last menu yet
      MenuNode lmn = null;

      // gen grows by one section per pass: first "Wallet", then "Wallet|Tools". Known menus are
      // walked into. Unknown ones get a new Menu, attached to the bar on the first pass and to the
      // previous menu after that.
      for (int i = 1; i <= sections.length; i++) {
        tkn = tokens.get(gen);
        if (tkn != null)
          mn = (MenuNode)menus.get(tkn);

        if (tkn == null) {
          Menu m = new Menu(sections[i - 1]);
          if (lm == null)
            JECFFrame.this.mb.add(m);
          else
            lm.add(m);

          if (lmn != null) {
            lmn.incChildren();
          }
          tkn = getNextToken();                 // unique for all objects for now
          tokens.put(gen,tkn);                  // gen = '|' delimited string of menu path

          String [] sarry = new String[i];
          System.arraycopy(sections,0,sarry,0,i); // sarry = array of menu path
          mn = new MenuNode(lmn,m,tkn,sarry,gen);
          menus.put(tkn,mn);                    // menus = token mapped to menu node

          lmn = mn;
          lm = m;
        } else {
          if (mn != null && !(mn.item instanceof Menu)) {
             throw new IllegalAccessException("MenuItem for " + gen + " already exists.");
          }
          lm = (Menu)mn.item;
          lmn = mn;
        }
        if (i < sections.length)
          gen += "|" + sections[i];
      }
      if (lm != null) {
        lm.add(mi);
      } else {
        throw new IllegalAccessException("Cannot put menu item directly on menu bar");
      }

      if (lmn != null)
        lmn.incChildren();

      /*
       * Finally add our new menu choice...
       */
      tkn = getNextToken();                         // figure our child token
      pi = path + "|" + mi.getLabel();
      String [] itemPath = new String[sections.length + 1];
      System.arraycopy(sections,0,itemPath,0,sections.length);
      itemPath[itemPath.length - 1] = mi.getLabel();
      tokens.put(pi,tkn);                           // token to our child
      menus.put(tkn,new MenuNode(lmn,mi,tkn,itemPath,pi)); // the new menu item node

      // Callers must pass this same object to unmergeMenu, which checks it by identity.
      return tkn;   // return our token...
    }

    /**
     * Removes the item, then walks up the parents. Each parent whose count falls to zero leaves
     * its menu and both tables, and an emptied top-level menu leaves the bar. An unknown token
     * throws NoSuchElementException.
     */
    public void unmergeMenu(Object token) throws NoSuchElementException {
      MenuNode mn = (MenuNode)menus.get(token);
      MenuNode cmn = null;
      // menus.get matches by equals, so this == test additionally demands the very object
      // mergeMenu returned. An equal Integer made elsewhere is rejected.
      if (mn != null && token == (cmn = mn).token) {
        if (mn.parent != null)
          ((Menu)mn.parent.item).remove(mn.item);
        tokens.remove(mn.delimitedPath);
        menus.remove(mn.token);
        while ((mn.parent != null && mn.parent.decChildren()) != false) {
          mn = mn.parent;
          if (mn.parent != null)
            ((Menu)mn.parent.item).remove(mn.item);
          tokens.remove(mn.delimitedPath);  // prune
          menus.remove(mn.token);           // prune
        }
        if (mn.parent == null && mn.children == 0) {
          mb.remove(mn.item);               // yank from menubar
          tokens.remove(mn.delimitedPath);  // and prune
          menus.remove(mn.token);           // and prune
        }
      } else {
        throw new NoSuchElementException("Can't find token " + token + " or doesn't match "
            + (cmn == null ? null : cmn.token));
      }
    }

    /*
     * Not implemented; always returns null.
     */
    public Enumeration menuItems() {
      return null;
    }
  }

  /*
   ***********************************************************
   *              CASSETTE SUPPORT CLASSES SECTION END
   ***********************************************************
   */

  /*
   ***********************************************************
   *              UTILITY SUPPORT CLASSES SECTION START
   ***********************************************************
   */

  /*
   * Enumerates the array paths of all known menu nodes.
   */

  public class MenuEnumeration implements Enumeration {

    Enumeration menuNodes;

    /**
     * Elements come in Hashtable order, not menu layout order. Each element is a node's String[]
     * path.
     */
    MenuEnumeration() {
      menuNodes = menus.elements();
    }

  	public boolean hasMoreElements() {
  		return menuNodes.hasMoreElements();
  	}

  	public Object nextElement() throws NoSuchElementException {
  		MenuNode mn = ((MenuNode)menuNodes.nextElement());
  		return mn.path;
  	}

  }

  /*
   ***********************************************************
   *              UTILITY SUPPORT CLASSES SECTION END
   ***********************************************************
   */

  /*
   ***********************************************************
   *              PUBLIC UTILITY METHODS SECTION START
   ***********************************************************
   */

  public String[] parseMenuString(String menu) {
    // Splits on '|'. "Wallet|Tools|Clear" gives {"Wallet", "Tools", "Clear"}, a string with no '|'
    // gives one element, and "a||b" gives {"a", "", "b"}.
    Vector swap = new Vector();
    int i = 0, j = 0;

    // parse menu components on menu|sec1|sec2 model, into arrays...
    while ((i = menu.indexOf('|',j)) > 0) {
      swap.addElement(menu.substring(j,i));
      j = i + 1;
    }
    swap.addElement(menu.substring(j));

    // now build an array out of it..
    String arry[] = new String[swap.size()];
    swap.copyInto(arry);

    return (arry);
  }

  /*
   ***********************************************************
   *              PUBLIC UTILITY METHODS SECTION END
   ***********************************************************
   */

}
