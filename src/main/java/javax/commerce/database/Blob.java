package javax.commerce.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This pseudo class represents a Binary largeobject Storage abstraction.
 * The data is held as a private copy of a byte array.
 */
public final class Blob implements java.io.Serializable, java.lang.Cloneable {

    /**
     * Constant for a Blob that holds no data.
     */
    public static final Blob NULLBLOB = new Blob();
    /**
     * Another name for the same instance, so NULL == NULLBLOB.
     */
    public static final Blob NULL = NULLBLOB;
    

    private byte[] data;

    /**
     * Used only to build the shared empty Blob.
     */
    private Blob() {
	data = null;
    }

    /**
     * create a Blob Object based on the byte array argumtent.
     */
    public Blob(byte[] data) {
	if (data == null) {
	    this.data = null;
	} else {
	    // The array is copied, so later changes to the caller's array do not reach the Blob. A
	    // byte[] argument picks this constructor instead of the Serializable one, because byte[]
	    // is the more specific type.
	    this.data = new byte[data.length];
	    System.arraycopy(data,0,this.data,0,data.length);
	}
    }

    /**
     * create a Blob Object based on a serializble java object argument.
     *
     * @param data 		a serializable Java Object
     * @exception IOException	Exception thrown by underlying writeObject Stream 
     */
    public Blob(java.io.Serializable data) throws IOException {
	if (data == null) {
	    this.data = null;
	} else {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(bos);

	    oos.writeObject(data);
	
	    // Flushing is needed because ObjectOutputStream buffers. Without it toByteArray could miss
	    // trailing bytes.
	    oos.flush();
	    this.data = bos.toByteArray();

	    oos.close();
	    bos.close();
	}
    }

    /**
     * clone this Blob Object.
     */
    public Object clone() {
	// The copying constructor gives the clone its own array.
	return new Blob(data);
    }
    
    /**
     * return the size in bytes of the Blob Object.
     */
    public final int size() {
	if (data == null) {
	    return 0;
	} else {
	    return data.length;
	}
    }

    /**
     * Return a copy of the data.  This is not very smart performance
     * wise.
     */
    public final byte[] getData() {
	if (data == null) return null;
	byte buffer[] = new byte[data.length];
	System.arraycopy(data,0,buffer,0,data.length);
	return buffer;
    }

    /**
     * Serializes the Blob into a stream.
     *
     * @param dos       a dataoutpuStream
     * @exception IOException   Exception thrown by the dataoutputStream
     * @see #fromStream
     */
    public final void toStream(DataOutput dos) throws IOException {
	if (data == null) {
	    // Null and an empty array both write length 0. fromStream returns NULLBLOB for either.
	    dos.writeInt(0);
	} else {
	    dos.writeInt(data.length);
	    dos.write(data);
	}
    }

    /**
     * Serializes the Blob into a raw stream and doesn't write any length info.
     *
     * @param dos       a dataoutpuStream
     * @exception IOException Exception thrown by the dataoutputStream
     * @see #fromStream
     */
    public final void toStreamRaw(DataOutput dos) throws IOException {
	// No length is written, so fromStream cannot read this back. The reader must know the size
	// some other way.
	if (data != null) dos.write(data);
    }

    /**
     * DeSerialize an Blob object from an java IO stream.
     *
     * @param dis       a datainputStream
     * @exception IOException   Exception thrown by the datainputStream.
     * @return                  a new Binary Largeobject Object
     * @see #toStream
     */
    public final static Blob fromStream(DataInput dis) throws IOException {
	// a zero length stands for a Blob without data

	Blob tnum;

	int l = dis.readInt();
	if (l == 0) {
	    // The shared instance is returned, not a new Blob.
	    tnum = Blob.NULLBLOB;
	} else {
	    byte buffer[] = new byte[l];
	    dis.readFully(buffer);
	    // The buffer is copied again by the constructor.
	    tnum = new Blob(buffer);
	}

	return tnum;
    }

    /**
     * Get an Input Stream to the contents of the Blob.  Note
     * that no performance tuning has happened in this implementation.
     */
    public final InputStream getInputStream() throws IOException {
	// The stream reads the internal array directly, without a copy. Null data gives an empty
	// stream.
	return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }

    /**
     * Deserialize the Java Object stored in the bolb via the default
     * class loader.
     */
    public Serializable produceObject() throws IOException {
	java.io.Serializable obj 		=   null;

	if (data == null) return null;
        InputStream is = new ByteArrayInputStream( data );
	ObjectInputStream ois = new ObjectInputStream( is );

	try{
	    obj = (java.io.Serializable) ois.readObject();
	} catch (ClassNotFoundException e) {
	    // ClassNotFoundException is wrapped so callers handle only IOException. Empty data returns
	    // null before any stream is opened.
	    throw new IOException("De-serialization failed :"+e.toString());
	}

	ois.close();
	is.close();
	return obj;
    }
    
    public Serializable produceObject(ClassLoader cl) throws IOException {
	java.io.Serializable obj 		=   null;

	if (data == null) return null;
        InputStream is = new ByteArrayInputStream( data );
	// Reads through ObjectInputStreamWithLoader with the given cl. Otherwise this behaves the same
	// as produceObject().
	ObjectInputStream ois = new ObjectInputStreamWithLoader(is, cl);

	try{
	    obj = (java.io.Serializable) ois.readObject();
        } catch (ClassNotFoundException e) {
	    e.printStackTrace();
	    throw new IOException("De-serialization failed :"+e.toString());
	}

	ois.close();
	is.close();
	return obj;
    }


    // Static comparison operators for two binary arrays.
    /**
     *  Equals does a binary comparison on two binary arrays.  Two null
     *  arrays are equal; a null and a non-null array are not.
     */
    public static boolean equals(byte[] d1, byte[] d2) {
	// Check that we aren't dereferencing a null.
	if (d1 == null && d2 == null) return true;
	if (d1 == null || d2 == null) return false;
	// Check that their lengths are the same
	if (d1.length != d2.length) return false;
	for (int i=0, limit=d1.length; i<limit; i++) {
	    if (d1[i]!=d2[i]) return false;
	}
	// Wham, identical!
	return true;
    }
    
    /**
     * Compare two arrays byte by byte.  Remember that java bytes are 
     * signed however the underlying data is not really signed.
     */
    public static int compare(byte[] d1, byte[] d2) {
	return compare(d1, 0, d1 == null ? 0 : d1.length, d2, 0, d2 == null ? 0 : d2.length);
    }

    /**
     * Compare two arrays byte by byte.  Remember that java bytes are 
     * signed however the underlying data is not really signed.
     */
    public static int compare(
	byte[] d1, int d1Offset, int d1Length, 
	byte[] d2, int d2Offset, int d2Length
    ) {
	// Special cases for nulls
	if (d1 == null && d2 == null) return 0;
	// A null array sorts before any non-null array.
	if (d1 == null) return -1;
	if (d2 == null) return 1;

	int d1i=d1Offset;
	int d2i=d2Offset;
	// The loop bound is moved by d1Offset, so it indexes into d1 while d2i advances in step.
	int diffLimit = Math.min(d1Length, d2Length);
	for (
	    diffLimit = diffLimit + d1Offset; 
	    d1i<diffLimit; 
	    d1i++, d2i++
	) {
	    if (d1[d1i]!=d2[d2i]) { break; }
	}
	// Check to see if one of the byte streams is shorter.
	if (d1i >= diffLimit) {
	    if (d1Length == d2Length) { 
		return 0;
	    } else if (d1Length < d2Length) {
		return -1;
	    } else {
		return 1;
	    }
	} else {
	    // Bytes are compared unsigned, so 0x80 (-128 as a Java byte) sorts after 0x7f.
	    if ( (0xff & d1[d1i]) < (0xff & d2[d2i]) ) { 
		return -1;
	    } else {
		return 1;
	    }
	}
    }

    /**
     * Compare this BLOB to another.
     */
    public boolean equals(Object o) {
	if (!(o instanceof Blob)) {
	    return false;
	} else {
	    Blob b = (Blob) o;
	    // check for null
	    if (b.data == null && data == null) return true;
	    // A Blob with null data does not equal one holding an empty array.
	    if (b.data == null || data == null) return false;
	    // Check that their lengths are the same
	    if (b.data.length != data.length) return false;
	    for (int i=0, limit=data.length; i<limit; i++) {
		if (b.data[i]!=data[i]) return false;
	    }
	    // Wham, identical!
	    return true;
	}
    }
    

    /**
     * Hash code consistent with equals.
     */
    public int hashCode() {
	int h = 0;
	if (data != null) {
	    // Uses the signed byte values, so equal content always gives an equal hash. {1,2} gives
	    // 31*1+2 = 33. Null data and an empty array both give 0.
	    for (int i=0; i<data.length; i++) h = 31*h + data[i];
	}
	return h;
    }

    /**
     * Return a printable version of the binary array.
     */
    public final static String toHex(byte[] data) {
    String str = "";
	for (int i=0; i<data.length; i++) {
	    // The high nibble comes first, in uppercase: {0x1f, -1} becomes "1FFF".
	    int t = (data[i] >> 4) & 0x0f;
	    if (t < 10)  {
		str = str + t;
	    } else {
		str = str + (char) ((int)'A' + t-10 );
	    }
	    t = (data[i] ) & 0x0f;
	    if (t<10) {
		str = str + t;
	    } else {
		str = str + (char) ((int)'A' + t-10);
	    }
	}
	return str;
    }
    

    public String toString() {
	if (data==null) {
	    return "[NULL]";
	} else {
	    // Only the length is shown, never the contents.
	    return "[BINARY, LEN="+data.length+"]";
	}
    }
}
