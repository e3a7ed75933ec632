/*
 * Stands in for java.security.Padding of the early cipher API (not in JDK 17): a block padding
 * scheme that java.security.Cipher applies to the last block.
 */
package java.security;

public interface Padding {
    /** The scheme's name, e.g. "PKCS#5". */
    String paddingScheme();

    /**
     * Writes the padding into in from offset off, for a last block that holds len bytes of data,
     * and returns the number of bytes written.
     */
    int pad(byte[] in, int off, int len);

    /** Returns the number of padding bytes that end the len bytes of data at in[off]. */
    int unpad(byte[] in, int off, int len);
}
