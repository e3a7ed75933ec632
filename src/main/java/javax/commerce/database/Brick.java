package javax.commerce.database;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class Brick implements RecordData {

    /**
     * Six 4-byte ints from writeHeader: 6*4 = 24 bytes.
     */
    public static final int HEADER_SZ = 24;

    // ================ Brick Structure ================
    // 	<Brick Header ===>
    //	4B		MAGICNUM 	brick identifier
    //	4B		LENGTH		length of rest of record
    //	4B		Brick-ID	starting brick of this record
    //	4B		Trans-ID	Transaction Id of this record
    //	4B		Trans-Qual	#of last installed operation
    //	4B		UniqueId	A unique number 
    // <== Header End >
    //	xxB		Record contents
    // ================ End Brick Structure ================

    public static final int OFFSET_LEN        = 4;
    /**
     * The offsets follow the write order in writeHeader, with MAGIC_NUMBER at offset 0.
     */
    public static final int OFFSET_ID         = 8;
    public static final int OFFSET_TRANS_ID   = 12;
    public static final int OFFSET_TRANS_QUAL = 16;
    public static final int OFFSET_UNIQUE_ID  = 20;

    public static final int MAGIC_NUMBER      = 0xcafedead;

    // The Data buffer for this Brick
    private transient byte   buffer[];

    // For Operations Purposes
    private transient int newBrickId  = -1;
    
    // Identifier of this Brick
    private transient int brickId     = -1;
    
    // Length of the record contents
    private transient int recordLen   = -1;

    // Transaction ID of this record
    private transient int transId     = -1;

    // #of operation that was last installed
    private transient int transQual   = -1;

    // A Unique ID of this Record 
    private transient int uniqueId    = -1;

    // Empty Constructor.
    public Brick() {
    }

    final void setBrickId( int brickId ) {
	this.brickId = brickId;
    }

    final int getBrickId() {
	return brickId;
    }

    final byte[] getRecordData() {
	return buffer;
    }
    
    final void setRecordLen( int recordLen  ) {
	this.recordLen = recordLen;
    }

    final int getRecordLen() {
	return recordLen;
    }

    final void setTransId( int transId ) {
	this.transId = transId;
    }

    public final int getTransId() {
	return transId;
    }

    final void setTransQual( int transQual) {
	this.transQual = transQual;
    }

    public final int getTransQual() {
	return transQual;
    }
    
    final void setUniqueId( int uniqueId  ) {
	this.uniqueId = uniqueId;
    }

    final int getUniqueId() {
	return uniqueId;
    }

    public final long getRecordId() {
	// uniqueId fills the high 32 bits and brickId the low 32: uniqueId 2 and brickId 5 give
	// 0x0000000200000005. brickId is not masked, so a negative value would sign-extend over the
	// high half.
	return (((long)uniqueId)<<32) | (long)brickId;
    }


    final void setNewBrickId( int newBrickId ) {
	this.newBrickId = newBrickId;
    }

    final int getNewBrickId() {
	return newBrickId;
    }


    final void writeHeader( DataOutput os ) throws IOException {
	os.writeInt( MAGIC_NUMBER );
	// recordLen must equal buffer.length, since readBuffer sizes the buffer from it.
	os.writeInt( recordLen );
	os.writeInt( brickId );
	os.writeInt( transId );
	os.writeInt( transQual );
	os.writeInt( uniqueId );
    }

    final void readHeader( DataInput input ) throws IOException {
	// The magic number is checked before any field is trusted. The message shows the brickId held
	// before this read.
	if (input.readInt() != MAGIC_NUMBER) {
	    throw new InvalidBrickException("Bad Magic Number at brick "+brickId);
	}
	recordLen = input.readInt();
	brickId = input.readInt();
	if (brickId < 0 ) {
	    throw new InvalidBrickException("Negative Brick ID ("+brickId+") in header");
	}
	transId = input.readInt();
	transQual = input.readInt();
	uniqueId = input.readInt();
    }

    final void writeBuffer( DataOutput os ) throws IOException {
	os.write( buffer );
    }

    final void readBuffer( DataInput input ) throws IOException {
	// readHeader must run first. Otherwise recordLen is still -1 and the array allocation throws.
	buffer = new byte[recordLen];
	input.readFully( buffer );
    }

}
