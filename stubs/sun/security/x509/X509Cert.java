/*
 * Stands in for the JDK 1.1 internal class sun.security.x509.X509Cert: an X.509 certificate in DER
 * form. It is both a java.security.Certificate (identities hold it, Identity.addCertificate takes
 * it) and a java.security.cert.X509Certificate (the JDK 17 PKCS7 class takes those). A certificate
 * read from bytes is parsed by the JDK's CertificateFactory and its X509Certificate members hand on
 * to that; one made from a name, a key and a validity period is unsigned until encodeAndSign signs
 * it (until then only the subject, the key, getSigner and encodeAndSign are usable). It is
 * serialized as itself (its DER bytes), so an identity keeps an X509Cert across a save and a load.
 */
package sun.security.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import sun.security.util.BigInt;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

public class X509Cert extends X509Certificate implements java.security.Certificate {
    private static final long serialVersionUID = -4432208462137427155L;

    private byte[] encoded;                 // DER of the signed certificate, null while unsigned
    private transient X509Certificate cert; // the parsed certificate, null while unsigned
    private transient X500Name subject;
    private transient PublicKey key;
    private transient Date notBefore;
    private transient Date notAfter;

    /** Parses a DER encoded certificate. */
    public X509Cert(byte[] data) throws IOException {
        parse(new ByteArrayInputStream(data));
    }

    /** An unsigned certificate for the subject and key, valid from notBefore to notAfter. */
    public X509Cert(X500Name subject, X509Key key, Date notBefore, Date notAfter) {
        this.subject = subject;
        this.key = key;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    private void parse(InputStream in) throws IOException {
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            encoded = cert.getEncoded();
        } catch (CertificateException e) {
            throw new IOException("invalid X.509 certificate: " + e.getMessage(), e);
        }
        subject = X500Name.asX500Name(cert.getSubjectX500Principal());
        key = cert.getPublicKey();
        notBefore = cert.getNotBefore();
        notAfter = cert.getNotAfter();
    }

    /**
     * A signer for certificates this certificate's subject issues: the private key signs with
     * the algorithm named by algorithmId.
     */
    public X500Signer getSigner(AlgorithmId algorithmId, PrivateKey privateKey)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        return new X500Signer(algorithmId, privateKey, subject);
    }

    /**
     * Signs this certificate (X.509 version 1) with the serial number, issued by the signer's
     * name, and returns its DER encoding. This certificate is then the signed one.
     */
    public byte[] encodeAndSign(BigInt serial, X500Signer signer)
        throws IOException, SignatureException, KeyException, NoSuchAlgorithmException {
        try {
            X509CertInfo info = new X509CertInfo();
            info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V1));
            info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(serial));
            info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(signer.getAlgorithmId()));
            info.set(X509CertInfo.ISSUER, signer.getSigner());
            info.set(X509CertInfo.SUBJECT, subject);
            info.set(X509CertInfo.VALIDITY, new CertificateValidity(notBefore, notAfter));
            info.set(X509CertInfo.KEY, new CertificateX509Key(key));
            byte[] tbs = info.getEncodedInfo();

            DerOutputStream seq = new DerOutputStream();
            seq.write(tbs);
            signer.getAlgorithmId().encode(seq);
            seq.putBitString(signer.sign(tbs));
            DerOutputStream out = new DerOutputStream();
            out.write(DerValue.tag_Sequence, seq);
            byte[] der = out.toByteArray();
            parse(new ByteArrayInputStream(der));
            return der;
        } catch (CertificateException e) {
            throw new IOException("cannot encode certificate: " + e.getMessage(), e);
        }
    }

    public X500Name getSubjectName() {
        return subject;
    }

    /* java.security.Certificate */

    public Principal getPrincipal() {
        return subject;
    }

    public Principal getGuarantor() {
        return (cert == null) ? null : X500Name.asX500Name(cert.getIssuerX500Principal());
    }

    public PublicKey getPublicKey() {
        return key;
    }

    public void encode(OutputStream out) throws KeyException, IOException {
        if (encoded == null)
            throw new IOException("certificate is not signed");
        out.write(encoded);
    }

    public void decode(InputStream in) throws KeyException, IOException {
        parse(in);
    }

    public String getFormat() {
        return "X.509";
    }

    public String toString(boolean detailed) {
        if (detailed)
            return toString();
        return "X.509 certificate for " + subject + ", issued by " + getGuarantor();
    }

    public String toString() {
        if (cert == null)
            return "unsigned X.509 certificate for " + subject;
        return cert.toString();
    }

    /* java.security.cert.X509Certificate, handed on to the parsed certificate */

    public BigInt getSerialNumber() {
        return new BigInt(cert.getSerialNumber().toByteArray());
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        if (encoded == null)
            throw new CertificateEncodingException("certificate is not signed");
        return encoded.clone();
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date)
        throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() { return cert.getVersion(); }
    public Principal getIssuerDN() { return cert.getIssuerDN(); }
    public Principal getSubjectDN() { return cert.getSubjectDN(); }
    public Date getNotBefore() { return notBefore; }
    public Date getNotAfter() { return notAfter; }
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }
    public byte[] getSignature() { return cert.getSignature(); }
    public String getSigAlgName() { return cert.getSigAlgName(); }
    public String getSigAlgOID() { return cert.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    public int getBasicConstraints() { return cert.getBasicConstraints(); }
    public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }

    public void verify(PublicKey k) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(k);
    }

    public void verify(PublicKey k, String provider) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(k, provider);
    }

    /* Serialized as an X509Cert, not as the JDK's generic certificate replacement. */

    protected Object writeReplace() throws ObjectStreamException {
        return this;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (encoded != null)
            parse(new ByteArrayInputStream(encoded));
    }
}
