/*
 * Stands in for the JDK 1.1 internal class sun.tools.jar.SignatureFile: the signature file
 * META-INF/<NAME>.SF of a signed JAR and its PKCS#7 signature block. The text is made once, from
 * the manifest, in the JAR format: a header "Signature-Version: 1.0", then for each manifest
 * section that names an entry, "Name: <entry>" and "SHA-256-Digest: <base64 SHA-256 of that
 * section's bytes>" (lines of 72 bytes at most, CR LF line ends). The caller signs exactly these
 * bytes into the block (setBlock); JarVerifierStream checks them. The block file is named after
 * the key algorithm of the block's certificate: META-INF/<NAME>.DSA or .RSA.
 */
package sun.tools.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import sun.net.www.MessageHeader;
import sun.security.pkcs.PKCS7;

public class SignatureFile {
    private String name;
    private byte[] text;
    private PKCS7 block;

    /** name is the signature file's base name (at most 8 characters), kept in upper case. */
    public SignatureFile(Manifest mf, String name) throws IOException, NoSuchAlgorithmException {
        this.name = name.toUpperCase();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        StringBuffer sb = new StringBuffer();
        header(sb, "Signature-Version", "1.0");
        sb.append("\r\n");
        for (Enumeration e = mf.entries(); e.hasMoreElements(); ) {
            MessageHeader entry = (MessageHeader) e.nextElement();
            String entryName = entry.findValue("Name");
            if (entryName == null)
                continue;
            header(sb, "Name", entryName);
            header(sb, "SHA-256-Digest",
                Base64.getEncoder().encodeToString(md.digest(mf.getSectionBytes(entry))));
            sb.append("\r\n");
        }
        text = sb.toString().getBytes("UTF8");
    }

    private static void header(StringBuffer sb, String key, String value) {
        String line = key + ": " + value;
        sb.append(line.substring(0, Math.min(72, line.length()))).append("\r\n");
        for (int i = 72; i < line.length(); i += 71)
            sb.append(' ').append(line.substring(i, Math.min(i + 71, line.length()))).append("\r\n");
    }

    public void setBlock(PKCS7 block) {
        this.block = block;
    }

    public PKCS7 getBlock() {
        return block;
    }

    public String getName() {
        return "META-INF/" + name + ".SF";
    }

    public String getBlockName() {
        String alg = "DSA";
        if (block != null) {
            X509Certificate[] certs = block.getCertificates();
            if (certs != null && certs.length > 0)
                alg = certs[0].getPublicKey().getAlgorithm();
        }
        return "META-INF/" + name + "." + alg;
    }

    /** Writes the signature file's text. */
    public void stream(OutputStream out) throws IOException {
        out.write(text);
    }
}
