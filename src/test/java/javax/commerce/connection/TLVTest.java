/*
 * Writes an event id and a message as tag, length and value entries, then wraps those bytes as the
 * value of a status event TLV. It reads them back in turn: the outer read must return exactly the
 * inner bytes. Those bytes must then parse as a second TLV stream in the same order.
 */
package javax.commerce.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TLVTest {

	/** A nested message: an event TLV whose value is itself a series of TLVs. */
	@Test
	public void nestedMessageReadsBack() throws Exception {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		TLV.writeTag(inner, TLV.TAG_EVENT_ID);
		TLV.writeLengthInt(inner, 42);
		TLV.writeTag(inner, TLV.TAG_EVENT_MESSAGE);
		TLV.writeLengthString(inner, "done");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TLV.writeTLV(out, TLV.TAG_STATUS_EVENT, inner.toByteArray());

		// Reads must follow write order, a tag first and then its length and value, since each
		// read consumes bytes from the same stream.
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(TLV.TAG_STATUS_EVENT, TLV.readTag(in));
		byte[] value = TLV.readLengthValue(in);
		assertArrayEquals(inner.toByteArray(), value);

		ByteArrayInputStream nested = new ByteArrayInputStream(value);
		assertEquals(TLV.TAG_EVENT_ID, TLV.readTag(nested));
		assertEquals(42, TLV.readLengthInt(nested));
		assertEquals(TLV.TAG_EVENT_MESSAGE, TLV.readTag(nested));
		assertEquals("done", TLV.readLengthString(nested));
	}
}
