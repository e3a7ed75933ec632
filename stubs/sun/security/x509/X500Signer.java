/*
 * Stands in for the JDK 1.1 internal class sun.security.x509.X500Signer (gone in JDK 17): a
 * signature engine made ready with a private key, together with the X.500 name of the one who
 * signs. X509Cert.getSigner makes it from the issuer's certificate, and X509Cert.encodeAndSign
 * uses it to sign a new certificate and to name its issuer.
 */
package sun.security.x509;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;

import sun.security.util.SignatureUtil;

public final class X500Signer {
    private Signature sig;
    private AlgorithmId algid;
    private X500Name signerName;

    /*
     * The algorithm is looked up by the name of algorithmId, e.g. "DSA" (SHA-1 with DSA),
     * "SHA1withDSA" or "MD5withRSA"; the certificate then names the algorithm the engine
     * actually signs with, by its standard name (SHA1withDSA for "DSA").
     */
    X500Signer(AlgorithmId algorithmId, PrivateKey key, X500Name signer)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        sig = Signature.getInstance(algorithmId.getName());
        sig.initSign(key);
        Provider.Service standard = sig.getProvider().getService("Signature", algorithmId.getName());
        algid = (standard == null) ? SignatureUtil.fromSignature(sig, key)
            : AlgorithmId.get(standard.getAlgorithm());
        signerName = signer;
    }

    AlgorithmId getAlgorithmId() {
        return algid;
    }

    X500Name getSigner() {
        return signerName;
    }

    byte[] sign(byte[] data) throws SignatureException {
        sig.update(data);
        return sig.sign();
    }
}
