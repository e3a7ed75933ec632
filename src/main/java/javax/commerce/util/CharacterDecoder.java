package javax.commerce.util;

import java.io.IOException;

/**
 * A decoder that turns text written by a character encoder back into
 * the bytes it encodes.
 */
public abstract class CharacterDecoder
{
	/**
	 * Decode a whole text.
	 * @exception IOException if the text is not validly encoded
	 */
	public abstract byte[] decodeBuffer(String s) throws IOException;
}
