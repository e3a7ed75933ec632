package javax.commerce.util;

import java.util.Base64;

/**
 * Encodes bytes as base64 text (RFC 2045 alphabet) on one line, with no
 * line breaks, so the result can go in a property or an HTTP header.
 */
public class BASE64Encoder
{
	public BASE64Encoder() {
	}

	public String encode(byte[] buf) {
		// The basic encoder never inserts line breaks, unlike the MIME one.
		return Base64.getEncoder().encodeToString(buf);
	}
}
