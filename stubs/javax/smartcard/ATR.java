// Stand-in for javax.smartcard.ATR (the host's smart-card API): the Answer
// To Reset bytes a card sends when it is powered up, which tell what card it
// is.
package javax.smartcard;

public class ATR {
    private byte[] bytes;

    public ATR(byte[] bytes) {
	this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
	return bytes.clone();
    }

    public boolean equals(Object o) {
	return o instanceof ATR && java.util.Arrays.equals(bytes, ((ATR)o).bytes);
    }

    public int hashCode() {
	return java.util.Arrays.hashCode(bytes);
    }

    /** the bytes in hex, e.g. "3B 02 14 50" */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < bytes.length; i++) {
	    if (i > 0)
		sb.append(' ');
	    sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
	    sb.append(Character.forDigit(bytes[i] & 0xf, 16));
	}
	return sb.toString().toUpperCase();
    }
}
