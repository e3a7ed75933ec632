/*
 * Stands in for the JDK 1.1 internal class sun.tools.jar.Manifest: a JAR manifest read as a list of
 * sections, one sun.net.www.MessageHeader per section (sections are separated by blank lines; a
 * line starting with a space continues the line before it). Unlike java.util.jar.Manifest it takes
 * sections that do not start with "Name:". Each section also keeps its bytes as they stand in the
 * file (up to and with the blank line that ends it), which SignatureFile digests for signing and
 * JarVerifierStream digests again for checking.
 */
package sun.tools.jar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import sun.net.www.MessageHeader;

public class Manifest {
    private Vector<MessageHeader> entries = new Vector<MessageHeader>();
    private Vector<byte[]> sections = new Vector<byte[]>();

    /**
     * Reads a manifest to the end of the stream. compute asks for digests of the entries to be
     * worked out; every caller passes false, and the manifest is read as it is.
     */
    public Manifest(InputStream is, boolean compute) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = is.read(buf)) != -1)
            bytes.write(buf, 0, n);
        parse(bytes.toByteArray());
    }

    public Manifest(byte[] bytes) throws IOException {
        parse(bytes);
    }

    public static boolean isManifestName(String name) {
        return name.equalsIgnoreCase("META-INF/MANIFEST.MF");
    }

    /** The sections, each a MessageHeader. */
    public Enumeration entries() {
        return entries.elements();
    }

    /** The section whose Name is name, or null. */
    MessageHeader getEntry(String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (name.equals(entries.elementAt(i).findValue("Name")))
                return entries.elementAt(i);
        }
        return null;
    }

    /** The bytes of a section as they stand in the manifest. */
    byte[] getSectionBytes(MessageHeader entry) {
        return sections.elementAt(entries.indexOf(entry));
    }

    private void parse(byte[] b) throws IOException {
        int pos = 0;
        while (pos < b.length) {
            int start = pos;
            Vector<String> lines = new Vector<String>();
            // read lines up to a blank line or the end
            while (pos < b.length) {
                int end = pos;
                while (end < b.length && b[end] != '\n' && b[end] != '\r')
                    end++;
                String line = new String(b, pos, end - pos, "UTF8");
                pos = end;
                if (pos < b.length && b[pos] == '\r')
                    pos++;
                if (pos < b.length && b[pos] == '\n')
                    pos++;
                if (line.length() == 0)
                    break;
                if (line.charAt(0) == ' ' && lines.size() > 0)
                    lines.setElementAt(lines.lastElement() + line.substring(1), lines.size() - 1);
                else
                    lines.addElement(line);
            }
            if (lines.size() == 0)
                continue;       // a further blank line between sections
            MessageHeader header = new MessageHeader();
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.elementAt(i);
                int colon = line.indexOf(':');
                if (colon > 0)
                    header.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] section = new byte[pos - start];
            System.arraycopy(b, start, section, 0, section.length);
            entries.addElement(header);
            sections.addElement(section);
        }
    }
}
