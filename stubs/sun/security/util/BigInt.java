/*
 * Stands in for the JDK 1.1 internal class sun.security.util.BigInt, an unsigned big integer used
 * for certificate serial numbers. On JDK 17 the PKCS#7 SignerInfo takes a java.math.BigInteger, so
 * this is one: the bytes are read as a two's-complement number, like BigInteger(byte[]).
 */
package sun.security.util;

import java.math.BigInteger;

public class BigInt extends BigInteger {
    private static final long serialVersionUID = 4349470131569201036L;

    public BigInt(byte[] data) {
        // Byte 0x80 gives -128 here; the JDK's own BigInt reads it unsigned, as 128.
        super(data);
    }
}
