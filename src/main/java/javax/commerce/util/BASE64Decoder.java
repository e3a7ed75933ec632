package javax.commerce.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes base64 text back into bytes.  Line breaks and other characters
 * outside the base64 alphabet are skipped.
 */
public class BASE64Decoder extends CharacterDecoder
{
	public BASE64Decoder() {
	}

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			// The MIME decoder skips line breaks and characters outside the alphabet; any other
			// bad input becomes an IOException.
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
