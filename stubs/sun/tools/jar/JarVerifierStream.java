/*
 * Stands in for the JDK 1.1 internal class sun.tools.jar.JarVerifierStream: a ZipInputStream over a
 * JAR that checks the JAR's signatures while it is read. Every entry is read through to its end
 * (also when the caller skips it), so that the digests the manifest gives for it ("<alg>-Digest")
 * can be checked; a digest that does not match throws SecurityException. The manifest
 * (which must come before the entries it covers), the signature files META-INF/<NAME>.SF and
 * their PKCS#7 blocks (.DSA, .RSA, .EC) are kept.
 *
 * getVerifiedSignatures() then checks each block: the signer's certificate is the one in the block
 * with the signer's serial number and, as name, its issuer or (as JECFSigners writes it) its
 * subject; its key must verify the signature over the .SF bytes. The verification is done here,
 * not by java.util.jar: JDK 17 treats JARs signed with SHA-1 or MD5 (as JECFSigners signs) as
 * unsigned. A signer then covers each entry whose manifest section has, in its .SF, digests that
 * all match. An entry is signed when its own digests matched and a signer covers it.
 */
package sun.tools.jar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Identity;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sun.net.www.MessageHeader;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.provider.SystemIdentity;
import sun.security.x509.X500Name;
import sun.security.x509.X509Cert;

public class JarVerifierStream extends ZipInputStream {
    private ZipEntry current;
    private ByteArrayOutputStream copy;         // bytes of the manifest, a .SF or a block
    private MessageHeader section;              // manifest section of the current entry
    private Vector<String> digestKeys;          // its "<alg>-Digest" headers ...
    private Vector<MessageDigest> digests;      // ... and a digest for each
    private Manifest manifest;
    private Hashtable<String, byte[]> sigFiles = new Hashtable<String, byte[]>();
    private Hashtable<String, PKCS7> blocks = new Hashtable<String, PKCS7>();
    private Vector<String> digested = new Vector<String>();   // entries whose digests matched

    public JarVerifierStream(InputStream in) throws IOException {
        super(in);
    }

    public ZipEntry getNextEntry() throws IOException {
        if (current != null) {
            byte[] buf = new byte[4096];
            while (read(buf, 0, buf.length) != -1)
                ;
            endEntry();
        }
        current = super.getNextEntry();
        if (current != null)
            beginEntry();
        return current;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0 && copy != null)
            copy.write(b, off, n);
        if (n > 0 && digests != null) {
            for (int i = 0; i < digests.size(); i++)
                digests.elementAt(i).update(b, off, n);
        }
        return n;
    }

    /** The PKCS#7 signature blocks of the JAR, or null if it has none. */
    public PKCS7[] getBlocks() {
        if (blocks.isEmpty())
            return null;
        PKCS7[] a = new PKCS7[blocks.size()];
        int i = 0;
        for (Enumeration<PKCS7> e = blocks.elements(); e.hasMoreElements(); )
            a[i++] = e.nextElement();
        return a;
    }

    /** Entry name to the Vector of Identity that signed it, for the entries read so far. */
    public Hashtable getVerifiedSignatures() {
        Hashtable<String, Vector<Identity>> table = new Hashtable<String, Vector<Identity>>();
        for (Enumeration<String> e = blocks.keys(); e.hasMoreElements(); ) {
            String alias = e.nextElement();
            byte[] sf = sigFiles.get(alias);
            if (sf == null || manifest == null)
                continue;
            Vector<Identity> signers = signers(blocks.get(alias), sf);
            if (signers.isEmpty())
                continue;
            Manifest sfm;
            try {
                sfm = new Manifest(sf);
            } catch (IOException ex) {
                continue;
            }
            for (Enumeration s = sfm.entries(); s.hasMoreElements(); ) {
                MessageHeader h = (MessageHeader) s.nextElement();
                String name = h.findValue("Name");
                if (name == null || !digested.contains(name) || !matches(h, name))
                    continue;
                Vector<Identity> ids = table.get(name);
                if (ids == null)
                    table.put(name, ids = new Vector<Identity>());
                ids.addAll(signers);
            }
        }
        return table;
    }

    /* Whether every digest the .SF section gives matches the manifest section of the entry. */
    private boolean matches(MessageHeader h, String name) {
        MessageHeader ms = manifest.getEntry(name);
        if (ms == null)
            return false;
        byte[] bytes = manifest.getSectionBytes(ms);
        int checked = 0;
        for (int i = 0; h.getKey(i) != null; i++) {
            String key = h.getKey(i);
            if (!key.toUpperCase().endsWith("-DIGEST"))
                continue;
            try {
                MessageDigest md = MessageDigest.getInstance(key.substring(0, key.length() - 7));
                if (!MessageDigest.isEqual(md.digest(bytes), Base64.getMimeDecoder().decode(h.getValue(i))))
                    return false;
                checked++;
            } catch (Exception ex) {
                // an algorithm this JDK does not know checks nothing
            }
        }
        return checked > 0;
    }

    /* The signers of the block whose signatures over sf verify. */
    private Vector<Identity> signers(PKCS7 block, byte[] sf) {
        Vector<Identity> ids = new Vector<Identity>();
        SignerInfo[] infos = block.getSignerInfos();
        X509Certificate[] certs = block.getCertificates();
        for (int i = 0; infos != null && certs != null && i < infos.length; i++) {
            SignerInfo si = infos[i];
            try {
                X509Certificate cert = null;
                for (int j = 0; j < certs.length && cert == null; j++) {
                    X500Name issuer = X500Name.asX500Name(certs[j].getIssuerX500Principal());
                    X500Name subject = X500Name.asX500Name(certs[j].getSubjectX500Principal());
                    if (certs[j].getSerialNumber().equals(si.getCertificateSerialNumber())
                        && (si.getIssuerName().equals(issuer) || si.getIssuerName().equals(subject)))
                        cert = certs[j];
                }
                if (cert == null)
                    continue;
                boolean ok;
                if (si.getAuthenticatedAttributes() != null) {
                    ok = block.verify(si, sf) != null;
                } else {
                    Signature sig = Signature.getInstance(SignerInfo.makeSigAlg(
                        si.getDigestAlgorithmId(), si.getDigestEncryptionAlgorithmId(), true));
                    sig.initVerify(cert.getPublicKey());
                    sig.update(sf);
                    ok = sig.verify(si.getEncryptedDigest());
                }
                if (!ok)
                    continue;
                X500Name subject = X500Name.asX500Name(cert.getSubjectX500Principal());
                String name = subject.getCommonName();
                Identity id = new SystemIdentity(name != null ? name : subject.toString(), null);
                id.addCertificate(new X509Cert(cert.getEncoded()));
                ids.addElement(id);
            } catch (Exception ex) {
                // a signer whose signature cannot be checked is no signer
            }
        }
        return ids;
    }

    private void beginEntry() {
        String name = current.getName();
        String upper = name.toUpperCase();
        copy = null;
        section = null;
        digests = null;
        if (Manifest.isManifestName(name) || (upper.startsWith("META-INF/") && upper.indexOf('/', 9) < 0
            && (upper.endsWith(".SF") || upper.endsWith(".DSA") || upper.endsWith(".RSA")
                || upper.endsWith(".EC")))) {
            copy = new ByteArrayOutputStream();
        } else if (manifest != null && (section = manifest.getEntry(name)) != null) {
            digestKeys = new Vector<String>();
            digests = new Vector<MessageDigest>();
            for (int i = 0; section.getKey(i) != null; i++) {
                String key = section.getKey(i);
                if (!key.toUpperCase().endsWith("-DIGEST"))
                    continue;
                try {
                    digests.addElement(MessageDigest.getInstance(key.substring(0, key.length() - 7)));
                    digestKeys.addElement(key);
                } catch (Exception ex) {
                    // an algorithm this JDK does not know checks nothing
                }
            }
        }
    }

    private void endEntry() throws IOException {
        String name = current.getName();
        if (copy != null) {
            byte[] bytes = copy.toByteArray();
            String upper = name.toUpperCase();
            if (Manifest.isManifestName(name))
                manifest = new Manifest(bytes);
            else if (upper.endsWith(".SF"))
                sigFiles.put(upper.substring(9, upper.length() - 3), bytes);
            else
                blocks.put(upper.substring(9, upper.lastIndexOf('.')), new PKCS7(bytes));
        } else if (digests != null && digests.size() > 0) {
            for (int i = 0; i < digests.size(); i++) {
                byte[] want = Base64.getMimeDecoder().decode(section.findValue(digestKeys.elementAt(i)));
                if (!MessageDigest.isEqual(digests.elementAt(i).digest(), want))
                    throw new SecurityException(digestKeys.elementAt(i) + " error for " + name);
            }
            digested.addElement(name);
        }
        copy = null;
        digests = null;
        current = null;
    }
}
