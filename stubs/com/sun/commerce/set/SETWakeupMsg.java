// Stand-in for com.sun.commerce.set.SETWakeupMsg (the host's SET payment
// software): the SET wake-up message a merchant sends as a document of type
// application/set-payment-initiation to start a payment. The message is read
// as text lines "Field: value" (a line starting with a blank continues the
// value before it, other lines are skipped); toJCM() gives the fields back as JCM properties.
package com.sun.commerce.set;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

public class SETWakeupMsg {
    private String mimeType;
    private byte[] raw;
    private Vector names = new Vector();
    private Vector values = new Vector();

    public SETWakeupMsg(InputStream in) throws IOException {
	this(in, "application/set-payment-initiation");
    }

    protected SETWakeupMsg(InputStream in, String mimeType) throws IOException {
	this.mimeType = mimeType;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[1024];
	int n;
	while ((n = in.read(buf)) >= 0)
	    out.write(buf, 0, n);
	raw = out.toByteArray();

	String[] lines = new String(raw, "ISO-8859-1").split("\r\n|\r|\n");
	for (int i = 0; i < lines.length; i++) {
	    String line = lines[i];
	    if (line.trim().length() == 0)
		continue;
	    if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && values.size() > 0) {
		int last = values.size() - 1;
		values.setElementAt(values.elementAt(last) + " " + line.trim(), last);
		continue;
	    }
	    int colon = line.indexOf(':');
	    if (colon <= 0)
		continue;
	    names.addElement(line.substring(0, colon).trim());
	    values.addElement(line.substring(colon + 1).trim());
	}
    }

    /**
     * The JCM of the payment: the operation is the message's MIME type, each
     * field is op.<field>, op.mimecontents holds the whole message in base64,
     * and any instrument or protocol may serve.
     */
    public Properties toJCM() {
	Properties p = new Properties();
	p.put("Operation", mimeType);
	for (int i = 0; i < names.size(); i++)
	    p.put("op." + names.elementAt(i), values.elementAt(i));
	p.put("op.mimecontents", Base64.getEncoder().encodeToString(raw));
	p.put("valid.instruments", "");
	p.put("valid.protocols", "");
	return p;
    }
}
