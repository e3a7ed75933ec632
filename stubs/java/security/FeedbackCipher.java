/*
 * Stands in for java.security.FeedbackCipher of the early cipher API (not in JDK 17): a cipher
 * mode that chains blocks through an initialization vector.
 */
package java.security;

public interface FeedbackCipher {
    byte[] getInitializationVector();

    int getInitializationVectorLength();

    void setInitializationVector(byte[] iv);
}
