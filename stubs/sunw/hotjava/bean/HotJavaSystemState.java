// Stand-in for the browser bean's HotJavaSystemState (sunw.hotjava.bean):
// holds the user's browser settings and the developer defaults.
// editUserProperties() lets the user edit the settings as name=value lines
// in a modal dialog; on OK it stores them and fires the "UserProperties"
// property change before it returns.
package sunw.hotjava.bean;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class HotJavaSystemState extends Component {
    private SystemProperties userProperties = new SystemProperties(new Hashtable());
    private SystemProperties systemDefaults = new SystemProperties(new Hashtable());

    public HotJavaSystemState() {
    }

    public SystemProperties getUserProperties() {
	return userProperties;
    }

    public void setUserProperties(SystemProperties p) {
	userProperties = p;
    }

    public void setSystemPropertyDefaults(SystemProperties p) {
	systemDefaults = p;
    }

    public void editUserProperties() {
	Component c = getParent();
	while (c != null && !(c instanceof Frame))
	    c = c.getParent();
	final Dialog d = new Dialog(c != null ? (Frame)c : new Frame(), "Configure", true);

	StringBuffer sb = new StringBuffer();
	Hashtable h = userProperties.getValues();
	for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
	    Object k = e.nextElement();
	    sb.append(k).append('=').append(h.get(k)).append('\n');
	}
	final TextArea text = new TextArea(sb.toString(), 12, 50);
	final boolean[] ok = new boolean[1];
	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");
	ActionListener close = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ok[0] = "OK".equals(e.getActionCommand());
		d.dispose();
	    }
	};
	okButton.addActionListener(close);
	cancelButton.addActionListener(close);
	d.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		d.dispose();
	    }
	});
	Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(okButton);
	buttons.add(cancelButton);
	d.add(text, BorderLayout.CENTER);
	d.add(buttons, BorderLayout.SOUTH);
	d.pack();
	d.setVisible(true);	// modal: returns when the dialog is closed

	if (!ok[0])
	    return;
	Properties p = new Properties();
	try {
	    p.load(new StringReader(text.getText()));
	} catch (IOException e) {
	    return;
	}
	SystemProperties old = userProperties;
	userProperties = new SystemProperties(new Hashtable(p));
	firePropertyChange("UserProperties", old, userProperties);
    }
}
