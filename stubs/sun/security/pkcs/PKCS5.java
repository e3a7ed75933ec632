/*
 * Stands in for sun.security.pkcs.PKCS5 of the early cipher API (not in JDK 17): PKCS#5 padding
 * for 8-byte blocks. Each pad byte holds the pad length, 1 to 8; a full block already holding 8
 * bytes gets a whole block of padding.
 */
package sun.security.pkcs;

import java.security.Padding;

public class PKCS5 implements Padding {
    private static final int BLOCK = 8;

    public String paddingScheme() {
        return "PKCS#5";
    }

    public int pad(byte[] in, int off, int len) {
        int n = BLOCK - (len % BLOCK);
        for (int i = 0; i < n; i++)
            in[off + i] = (byte) n;
        return n;
    }

    public int unpad(byte[] in, int off, int len) {
        return (len == 0) ? 0 : in[off + len - 1] & 0xff;
    }
}
