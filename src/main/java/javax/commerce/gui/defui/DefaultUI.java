package javax.commerce.gui.defui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanException;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.ServiceUI;
import javax.commerce.beans.UIFactory;
import javax.commerce.beans.ViewNotAvailableException;
import javax.commerce.beans.WalletUI;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.MenuGate;
import javax.commerce.gates.MenuPermit;
import javax.commerce.gates.ServiceGate;
import javax.commerce.gates.ServicePermit;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.CWSelector;
import javax.commerce.gui.VFlowLayout;
import javax.commerce.util.Debug;

/**
 * A default implementation of a wallet graphical user interface
 * providing basic capabilities for managing commerce beans graphical
 * components.
 */
public class DefaultUI extends CWPanel
  implements WalletUI, ActionListener
{
  public final static Color INACTIVE_COLOR = Color.lightGray;
  public final static Color ACTIVE_COLOR = new Color(150,175,255);

  /**
   * Role stamped onto every ticket passed to getServicePermit.
   */
  static Role SERV_ROLE = RoleMgr.getExportedRole(null, "SERVICE");

  UIFactory widgets;

  Hashtable namedTokens = new Hashtable();
  Hashtable tokenMapping = new Hashtable();

  // The current client is either the clients visual gui component
  // or a loading message.
  CWPanel loadingPanel;
  CWPanel selectionPanel;
  Component currentClient;

  ServiceNode currentlySelected;

  /**
   * Token of the selected service, or null when only the loading panel is shown; removeSelector
   * compares against it by identity.
   */
  Object idx;
  /**
   * Counter behind service tokens, so the first token is 1 and each new selector gets the next
   * number.
   */
  int  currentIdx;

  MenuPermit menuPermit;

  /**
   * Only ServiceGate is listed, so the service gate exposes that interface alone.
   */
  Class gateInterfaces[] = {
    serviceGateClass!=null?serviceGateClass:(serviceGateClass=loadClass("javax.commerce.gates.ServiceGate"))
  };

  static Class serviceGateClass;
  static Class menuGateClass;
  static Class componentClass;

  /**
   * Constructor for DefaultUI.
   */
  public DefaultUI() {
    super();
    this.setLayout(new BorderLayout(0, 0));
  }

  /** 
   *  Called by the Wallet to initialize the WalletUI for use.
   *  Installs the loading panel and the selection panel, obtains
   *  the menu permit and registers the service gate with the context.
   */
  public void init() {
    // setContext must run before init, since it is what creates loadingPanel; if it has not run, a
    // null loadingPanel fails here.
    currentClient = loadingPanel;
    this.add(currentClient, "Center");
    
    selectionPanel = new CWPanel();
    selectionPanel.setLayout(new VFlowLayout(4));
    this.add(selectionPanel,"East");
    loadingPanel.validateAll();
    
    try {
      // The menu permit is fetched with a "MENU" role ticket. If the gate fails, menuPermit stays
      // null and later selectors cannot merge menu items.
      menuPermit = ((MenuGate)context.getGate(menuGateClass!=null?menuGateClass:(menuGateClass=loadClass("javax.commerce.gates.MenuGate")))).getMenuPermit(new RoleTicket("MENU"));
      // Creating the gate and giving it the context is the whole registration step; no reference
      // is kept here, and dispose() finds the gate again through the context.
      DefaultUIServiceGate serviceGate = new DefaultUIServiceGate(menuPermit);
      serviceGate.setContext(context);
    }
    catch (CommerceBeanException e) {
      Debug.printStackTrace(e);
    }
  }

  /** 
   * Called by the wallet to dispose of the walletUI.
   * Disposes of the service gate registered with the context.
   */
  public void dispose() {
    try {
      ServiceGate serviceGate = (ServiceGate) 
	context.getGate(
			serviceGateClass!=null?serviceGateClass:(serviceGateClass=loadClass("javax.commerce.gates.ServiceGate")));
      serviceGate.dispose();
    } catch(Exception e) {
      Debug.printStackTrace(e);
    }
  }
  
  public void setContext(CommerceContext context) {
    // A second call with a context this wallet UI already holds returns at once, so the factory
    // and loading panel are built only once.
    if (this.context.isSpecificInstanceOf(context)) {
      return; 
    }
    // The factory is installed on the context before the loading label is created, which lets that
    // CWLabel take its view from this factory.
    widgets = new DefaultUIFactory();
    context.setUIFactory(widgets);

    loadingPanel = new CWPanel();
    loadingPanel.setLayout(new BorderLayout());
    currentClient = loadingPanel;
    Component loadingLabel = new CWLabel("Loading...", 1);
    loadingLabel.setFont(new Font("GilSans",   Font.BOLD, 20));
    loadingLabel.setForeground(Color.white);
    loadingPanel.add(loadingLabel, "Center");
    // The context is stored only after the loading panel exists, because init() adds loadingPanel
    // and calls validateAll on it.
    super.setContext(context);
  }

  /**
   * Adds a selector for a client class. The class must be an
   * AWT Component; its UI is instantiated through this
   * WalletUI's CommerceContext when it is first selected.
   *
   * @return A token that can be used to remove or manipulate the selector at a later time.
   */
  Object addSelector(Class clientClass, int selectorStyle) 
    throws InvalidCommerceBeanException 
    {
      // Only AWT Components are accepted, because getBeanUI casts the instantiated bean to
      // Component.
      if (!(componentClass!=null?componentClass:(componentClass=loadClass("java.awt.Component"))).isAssignableFrom(clientClass)) {
	throw new InvalidCommerceBeanException();
      }
      ServiceNode servnode = new ServiceNode(clientClass, selectorStyle);
      tokenMapping.put(servnode.serviceToken, servnode);
      // The name was made unique in the ServiceNode constructor, so this put never overwrites
      // another service's token.
      namedTokens.put(servnode.name, servnode.serviceToken);
   
      return servnode.serviceToken;
    }

  /**
   * Adds a selector for a bean. If a bean with the same name
   * already exists, a number is appended to the name until
   * it is unique.
   */
  Object addSelector(CommerceBean bean, int selectorStyle) 
    throws InvalidCommerceBeanException 
    {
      ServiceNode servnode = new ServiceNode(bean, selectorStyle);
      tokenMapping.put(servnode.serviceToken, servnode);
      namedTokens.put(servnode.name, servnode.serviceToken);
      return servnode.serviceToken;
    }

  void setPending(Object serviceToken, boolean pending) {
    ServiceNode servnode = (ServiceNode)tokenMapping.get(serviceToken);

    // The lookup must return this very node and the token must be the same object it was stored
    // under; equal but distinct Integer tokens are rejected.
    if (servnode == null || servnode.serviceToken != serviceToken) {
      Debug.println("Cannot remove selector: token "+serviceToken+" is not valid!");
      return;
    }

    System.out.println("Setting pending to "+pending+" was "+servnode.pending);

    // Returning here when nothing changes keeps the menu item from being unmerged and merged again
    // for no reason.
    if (servnode.pending == pending) return;

    servnode.pending = pending;

    if (servnode.button != null) servnode.button.setPending(pending);
   
    // A menu item is moved between the "Pending" and "Complete" menus by unmerging it and merging
    // it again, and the new token replaces the old one so a later unmerge finds it.
    if (servnode.menuItem != null) {
      try {
	menuPermit.unmergeMenu(servnode.menuToken);
	if (pending) {
	  servnode.menuToken = menuPermit.mergeMenu("Pending", servnode.menuItem);
	}
	else {
	  servnode.menuToken = menuPermit.mergeMenu("Complete", servnode.menuItem);
	}
      } catch (IllegalAccessException iae) {
	Debug.printStackTrace(iae);
      }
    }
  }

  /**
   * @param serviceToken A token for this service
   *
   */
  public void removeSelector(Object serviceToken) throws InvalidCommerceBeanException {
    ServiceNode servnode = (ServiceNode)tokenMapping.get(serviceToken);

    if (servnode == null || servnode.serviceToken != serviceToken) {
      Debug.println("Cannot remove selector: token "+serviceToken+" is not valid!");
      return;
    }

    Debug.println(">> Removing Service "+servnode.name);

    // The node's menu item, button and bean UI are released before it leaves both tables.
    servnode.dispose();

    tokenMapping.remove(serviceToken);
    namedTokens.remove(servnode.name);

    // When the shown service is removed, whichever node the Hashtable yields first is shown next;
    // with none left, the loading panel is shown.
    if (serviceToken == idx) {
      Enumeration remaining = tokenMapping.elements();
      if (remaining.hasMoreElements() && (servnode=(ServiceNode)remaining.nextElement()) != null) {
	try {
	  select(servnode.serviceToken);
	}
	catch (InvalidCommerceBeanException e) {
	  Debug.printStackTrace(e);
	}
      }
      else {
	select(null);
      }
    }
  }

  /**
   * Listen for action events from the selector buttons
   * and menu items.
   */
  public void actionPerformed(ActionEvent evt) {
    Object src = evt.getSource();

    // Buttons and menu items carry the service name as their label, so both are resolved through
    // namedTokens by that label.
    if (src instanceof CWSelector) {
      String bname = ((CWSelector)src).getLabel();
      try {
	selectByName(bname);
      }
      catch(InvalidCommerceBeanException e) {
	Debug.printStackTrace(e);
      }
    }
    else if (src instanceof MenuItem) {
      String bname = ((MenuItem) src).getLabel();
      try {
      selectByName(bname);
      }
      catch(InvalidCommerceBeanException e) {
	Debug.printStackTrace(e);
      }
    }
  }

  void selectByName(String bname) throws InvalidCommerceBeanException {
    Object bselector = namedTokens.get(bname);

    // An unknown name is ignored.
    if (bselector != null) select(bselector);
  }

  private void select(Object selector) throws InvalidCommerceBeanException {
    Component selRep;
    ServiceNode servnode;

    if (selector == null) {
      if (currentlySelected != null && currentlySelected.button != null) {
	currentlySelected.button.setCurrent(false);
      }

      selRep = loadingPanel;
      currentlySelected = null;
      idx = null;
    }
    else {
      servnode = (ServiceNode) tokenMapping.get(selector);

      if (servnode == null || servnode.serviceToken != selector) {
	Debug.println("Cannot remove selector: token "+selector+" is not valid!");
	return;
      }

      if (currentlySelected != null && 
	  currentlySelected.button != null ) {
	currentlySelected.button.setCurrent(false);
      }

      // The UI is built on first use, so this may instantiate the bean and can throw
      // InvalidCommerceBeanException.
      selRep = servnode.getBeanUI();

      currentlySelected = servnode;

      if (servnode.button != null) {
	servnode.button.setCurrent(true);
      }

      idx = selector;

      // Since getBeanUI never returns null, this branch never runs and the normal path reaches the
      // swap below.
      if (selRep == null) {
	firstTimeShowClient(servnode);
	return;
      }
    }

    swapComponentValid(currentClient, selRep, BorderLayout.CENTER);
    currentClient = selRep;
  }

  /**
   * Shows the loading panel and a status message while the bean UI is built, then swaps that UI in
   * with the loading panel's bounds.
   */
  private void firstTimeShowClient(ServiceNode servnode) throws InvalidCommerceBeanException {
    if (currentClient != loadingPanel) {
      swapComponentValid(currentClient, loadingPanel, BorderLayout.CENTER);
      currentClient = loadingPanel;
      context.showStatus("Loading...");
    }

    Component selRep = servnode.getBeanUI();

    // Give the new component the bounds of the loading panel it replaces.
    selRep.setSize(loadingPanel.getSize());
    selRep.setLocation(loadingPanel.getLocation());
    
    swapComponentValid(currentClient, selRep, BorderLayout.CENTER);
    currentClient = selRep;
    context.showStatus("");
  }

  /**
   * One registered service, holding its unique name, token, pending state and the button, menu
   * item and bean UI made for it.
   */
  class ServiceNode {
    // for the hash table:
    public Integer serviceToken;
    public boolean pending = false;
    public int type;
    public String name;
    
    //commerce bean info
    public Class beanClass;
    public CommerceBean bean;
    private Component beanUI;

    // UI references for this bean
    public CWSelector button;
    public MenuItem menuItem;
    public Object menuToken;

    public ServiceNode(Class beanClass, int selectorStyle) throws InvalidCommerceBeanException {
      this.beanClass = beanClass;
      this.type = selectorStyle;

      CommerceBeanInfo beanInfo = CommerceBeanIntrospector.getCommerceBeanInfo(beanClass);

      this.name = ensureUniqueness(beanInfo.getBeanName());
      
      Debug.println("DEFAULTUI: Adding service = "+name);
      
      // The token is boxed so it can be a Hashtable key; callers must hand back this same object.
      this.serviceToken = new Integer(++currentIdx);
      
      // styles 0 and 1 get a menu item only, style 2 also a button
      switch (selectorStyle) {
      case 0:
      case 1:
	break;

      case 2:
	// Icon kind 1 is used for both the normal and the alternate image of the button.
	Image iconImg       = beanInfo.getIcon(1);
	this.button        = new CWSelector(this.name, iconImg, iconImg);
	selectionPanel.add(button);
	this.button.addActionListener(DefaultUI.this);
	selectionPanel.validateAll();
	break;
      default:
	return;
      }
      
      this.menuItem = new MenuItem(this.name);
      this.menuItem.addActionListener(DefaultUI.this);
      
      try {
	// A failed merge leaves menuToken null while menuItem is set.
	this.menuToken  = menuPermit.mergeMenu("Services", this.menuItem);
      } catch(Exception e) {
	e.printStackTrace();
      }
    }

    public ServiceNode(CommerceBean b, int selectorStyle) throws InvalidCommerceBeanException {
      // The name and token come from the bean's class; the instance is kept so its own view is
      // used instead of a fresh bean.
      this(b.getClass(), selectorStyle);
      this.bean = b;
    }

    /**
     * Builds the UI once and caches it; a context-instantiated bean is used when there is no
     * instance, otherwise the bean's component view.
     */
    public Component getBeanUI() throws InvalidCommerceBeanException{
      if (beanUI != null) return beanUI;

      if (bean == null) {
	beanUI = (Component)DefaultUI.this.getContext().instantiateBean(beanClass);
      }
      else {
	try {
	  beanUI = CommerceBeans.getComponentView(bean);
	}
	catch(ViewNotAvailableException e) {
	  e.printStackTrace();
	  throw new InvalidCommerceBeanException(e.toString());
	}
      }

      if (beanUI instanceof ServiceUI) {
	((ServiceUI) beanUI).setServiceToken(serviceToken);
      }

      return beanUI;
    }

    /**
     * Adds " 2", " 3" and so on until the name is free, for example "Pay", "Pay 2", "Pay 3".
     */
    public String ensureUniqueness(String newname) {
      String originalName = newname;
      int b = 1;
      
      while(DefaultUI.this.namedTokens.get(newname) != null) {
	newname = originalName+" "+(++b);
      }
      
      return newname;
    }
    
    public void dispose() {
      if (this.menuItem != null) {
	this.menuItem.removeActionListener(DefaultUI.this);
	DefaultUI.this.menuPermit.unmergeMenu(this.menuToken);
	this.menuItem    = null;
	this.menuToken   = null;
      }
      
      if (this.button != null) {
	selectionPanel.remove(this.button);
	this.button.removeActionListener(DefaultUI.this);
	selectionPanel.validateAll();
	this.button          = null;      
      }

      // Only a bean UI that is itself a CommerceBean is disposed; any other component is just
      // dropped.
      if (beanUI != null) {
	if (beanUI instanceof CommerceBean) {
	  ((CommerceBean)beanUI).dispose();
	}
	beanUI = null;
      }
    }
  }

  static Class loadClass(String cname) {
    try {
      return(Class.forName(cname));
    } catch(ClassNotFoundException nc) {
      // A missing class is turned into an Error, so callers need no checked exception.
      throw new NoClassDefFoundError(nc.getMessage());
    }
  }

  public class DefaultUIServiceGate
    extends BaseGate
    implements ServiceGate
    {
      private ServicePermit permit;

      DefaultUIServiceGate(MenuPermit permit) {
	this.permit = new DefaultUIServicePermit(permit);
      }

      protected Class[] getInterfaces() {
	return gateInterfaces;
      }

      public ServicePermit getServicePermit(Ticket tic) {
	try {
	  // Every caller's ticket is stamped with the SERVICE role, and all of them get the same
	  // permit.
	  tic.stampTicket(SERV_ROLE);
	} catch(TicketNotValidException e) {
	  // A ticket that cannot be stamped is treated as a fatal role violation, not a recoverable
	  // error.
	  throw new Error("Cassette Role Violation");
	}
    
	return permit;
      }
    }

  public class DefaultUIServicePermit
    implements ServicePermit
    {
      private MenuPermit mpermit;

      DefaultUIServicePermit(MenuPermit mpermit) {
	this.mpermit = mpermit;
      }

      public Object addBeanSelector(Class beanClass, int selectorStyle, boolean pending) 
       throws InvalidCommerceBeanException 
	{
	  Object token = addSelector(beanClass, selectorStyle);

	  if (pending) setPending(token, true);
	
	  return token;
	}

      public Object addBeanSelector(CommerceBean bean, int selectorStyle, boolean pending) 
       throws InvalidCommerceBeanException 
	{
	  Object serviceToken = addSelector(bean, selectorStyle);
	  if (pending) {
	    setPending(serviceToken, true);
	  }
	  return serviceToken;
	}

      public void removeBeanSelector(Object selectorToken) {
	try {
	  DefaultUI.this.removeSelector(selectorToken);
	}
	catch(InvalidCommerceBeanException e) {
	  Debug.printStackTrace(e);
	}
      }

      /**
       * @param serviceToken A token for this service
       * @param pending Whether this service is pending
       */
      public void setSelectorPending(Object serviceToken, boolean pending) {
	setPending(serviceToken, pending);
      }
    
      public String getSelectorName(Object serviceToken) {
	ServiceNode servnode = (ServiceNode)tokenMapping.get(serviceToken);

	if (servnode == null || servnode.serviceToken != serviceToken) {
	  Debug.println("Cannot remove selector: token "+serviceToken+" is not valid!");
	  return null;
	}
	
	return servnode.name;
      }

      /**
       * Displays the UI for the bean selected.
       * If no selector has this name, this is a nop.
       */
      public void selectBean(String beanName) {
	try {
	  DefaultUI.this.selectByName(beanName);
	}
	catch(InvalidCommerceBeanException e) {
	  Debug.printStackTrace(e);
	}
      }

      /**
       * @param beanName The name of the service
       */
      public boolean getSelectorPending(String beanName) {
	Object serviceToken = namedTokens.get(beanName);
	
	if (serviceToken == null) {
	  return false;
	}
    
	ServiceNode servnode = (ServiceNode)tokenMapping.get(serviceToken);

	if (servnode == null || servnode.serviceToken != serviceToken) {
	  Debug.println("Cannot remove selector: token "+serviceToken+" is not valid!");
	  return false;
	}
	return servnode.pending;
      }

      /**
       * Determine  if the bean with the name "serviceName"
       * claims to implement the Class specified and return
       * the result.
       */
      public boolean selectorImplements (String serviceName, Class beanClass) {
	Object serviceToken = namedTokens.get(serviceName);

	if (serviceToken == null) {
	  return false;
	}

	ServiceNode servnode = (ServiceNode)tokenMapping.get(serviceToken);

	if (servnode == null || servnode.serviceToken != serviceToken) {
	  Debug.println("Cannot remove selector: token "+serviceToken+" is not valid!");
	  return false;
	}

	return beanClass.isAssignableFrom(servnode.beanClass);
      }

      /**
       * Return a list of String names of services currently 
       * provided.
       */
      public Enumeration selectors() {
	// Null means no filter: every registered service name is listed.
	return new SelectorEnumeration(null);
      }

      /**
       * Return a list of the Names of all the services
       * implementing the Class specified.
       */
      public Enumeration selectorsImplementing (Class beanClass) {
	return new SelectorEnumeration(beanClass);
      }

      /**
       * Merge a MenuItem into the specified label of the MenuBar.
       * Returns a handle so that it can later be unmerged.
       * @param menuLabel label of the Menu to merge under
       * @param item item
       * @exception IllegalAccessException thrown by the underlying menu permit.
       * @return Object token to unmerge
       */
      public Object mergeMenu(String menuLabel, MenuItem item)
	throws IllegalAccessException
	{
	  return mpermit.mergeMenu(menuLabel, item);
	}

      /**
       * Remove the menu item specified by the handle.
       * @param merge handle returned by mergeMenu
       */
      public void unmergeMenu(Object merge)
	throws NoSuchElementException
	{
	  mpermit.unmergeMenu(merge);
	}

      /**
       * Enumerate the menu items of the underlying menu permit.
       */
      public Enumeration menuItems() {
	return mpermit.menuItems();
      }
    }

  public class SelectorEnumeration
    implements Enumeration
    {
      Enumeration sels;
      Class intface;
      Object nextKey;
    
      /**
       * With a filter, the first match is found right away so hasMoreElements can answer from
       * nextKey.
       */
      public SelectorEnumeration(Class bf) {
	sels = tokenMapping.keys();
	intface = bf;
	if (intface != null) findNext();
      }

      private void findNext() {
	boolean found = false;

	while(!found && sels.hasMoreElements()) {
	  nextKey = sels.nextElement();

	  ServiceNode svc = (ServiceNode)tokenMapping.get(nextKey);

	  // The matching rule is assignability of the service's bean class to the requested type.
	  if (intface.isAssignableFrom(svc.beanClass)) {
	    found = true;
	    break;
	  }
	}

	if (!found) {
	  nextKey   = null;
	}
      }

      public boolean hasMoreElements() {
	if (intface == null) return sels.hasMoreElements();
	if (nextKey != null) return true;
	return false;
      }

      public Object nextElement()
	throws NoSuchElementException
      {
	if (intface == null) {
	  // Without a filter this moves on to the next key and throws NoSuchElementException once the
	  // keys run out.
	  nextKey = sels.nextElement();
	}

	if (nextKey == null) {
	  throw new NoSuchElementException();
	}

	ServiceNode next = (ServiceNode)tokenMapping.get(nextKey);

	if (intface != null) {
	  findNext();
	}

	// Names are returned, not tokens.
	return next.name;
      }
    }
}
