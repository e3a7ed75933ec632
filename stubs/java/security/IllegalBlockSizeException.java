/*
 * Stands in for java.security.IllegalBlockSizeException of the early cipher API (not in JDK 17):
 * unchecked; thrown when data without padding does not fill whole blocks.
 */
package java.security;

public class IllegalBlockSizeException extends RuntimeException {
    public IllegalBlockSizeException(int blockSize, int len) {
        super(len + " bytes left over: not a multiple of the block size " + blockSize);
    }
}
