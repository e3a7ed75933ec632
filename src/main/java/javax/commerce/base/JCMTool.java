/*
 * Runs a small AWT window where the user types a fully qualified class name and sees the JCM built
 * from that class's bean properties. Pressing Enter in the field or clicking Analyze loads the
 * class, fills a new JCM from it and shows its toString in the text area. Any failure is printed
 * and shown in the text area instead. The Quit menu item, with shortcut Q, disposes the window and
 * exits the process.
 */
package javax.commerce.base;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class JCMTool 
    extends Frame 
    implements ActionListener
{
    /**
     * Field initializers such as mb, file and quitMenuItem run before this body, so they are ready
     * to be wired here; field, start and result are created in the body itself.
     */
    public JCMTool() {
	super("JCMTool");
	// File menu
	quitMenuItem.addActionListener(this);
	file.add(quitMenuItem);
	mb.add(file);
	setMenuBar(mb);

	setLayout (new BorderLayout());
	Container ta = new Panel();
	ta.setLayout (new BorderLayout());
	field = new TextField();
	field.addActionListener(this);
	ta.add(field,"Center");
	start = new Button("Analyze");
	start.addActionListener(this);
	ta.add(start,"East");
	add(ta,"North");
	result = new TextArea();
	add(result,"Center");
    }

    MenuBar mb = new MenuBar();

    Menu file = new Menu(FILE_MENU);
    MenuItem quitMenuItem = new MenuItem(QUIT_MENU_ITEM,
				 new MenuShortcut(KeyEvent.VK_Q));

    // Menu strings
    public static final String FILE_MENU = "File";
    public static final String QUIT_MENU_ITEM = "Quit";
    TextField field;
    Button start;
    TextArea result;

    /**
     * Processes events.
     */
    public void actionPerformed(ActionEvent event) {
	Object o = event.getSource();
	if (o == quitMenuItem) {
	    dispose();
	    System.exit(0);
	    return;
	}
	else if ((o== start) || (o == field)) {
	    String className = field.getText();
	    // An empty name is reported directly instead of being passed to Class.forName.
	    if ((className == null) || className.equals("")) {
		badClassName("You must enter a class name");
		return;
	    }
	    try {
		// Class.forName also initializes the class, so its static initializers run as part of the
		// analysis.
		Class testClass = Class.forName(className);
		String out = analyze(testClass);
		result.setText(
		    "The following parameters are valid for " + className + ".\n\n" + 
		    out);
	    }
	    catch(Exception e) {
		e.printStackTrace();
		badClassName(e.toString());
	    }
	}
    }

    void badClassName(String e) 
    {
	result.setText("Could not analyze the entered class:\n\n" + e);
	repaint();
    }

    String analyze(Class clazz) 
    {
	JCM jcm = new JCM();
	jcm.fillWithBeanProperties(clazz);
	return jcm.toString();
    }

    /**
     * Launches the tool.
     */
    public static void  main(String[] args)
    {
	System.out.println("Loading JCM Tool...");
	JCMTool p = new JCMTool();
	p.setSize(640,480);
	p.show();
	JECF.closeSplashScreen();
    }
}
