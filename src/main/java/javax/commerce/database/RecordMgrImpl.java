package javax.commerce.database;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Disk based, persistent implementation.
 * Objects (aka "Records") are serialized to disk.
 * This class allows clients to easily store and retrieve
 * complex data structures dynamically in a lightweight,
 * rdb-like manner.
 * <p>
 * File Format
 * *********************************************
 * Header Info:
 *     Magic Number        4 bytes
 *     Database Version Num    4 bytes
 *     Number of Reserved IDs  4 bytes
 *     Brick Map Size      4 bytes
 *     Bricks Position     4 bytes
 *     Next brickId        4 bytes
 *     free brickId handle     4 bytes
 *     EOF Position        4 bytes
 *     free space position     4 bytes
 *     unique               4 bytes
 * ----------------------------------------
 * Brick Map:               size * 4 bytes
 * ----------------------------------------
 * Bricks:
 *     Header:            24 bytes
 *     Data bytes
 * ----------------------------------------
 * free      list
 *     next free pos        4 bytes
 *     rec length           4 bytes
 */
class RecordMgrImpl extends RandomAccess implements RecordManager
{
    // Static
    public static final int INITIAL_MAP_SIZE        = 50;
    /**
     * Offset of the length field inside a brick header. A free-list node stores its length at the
     * same offset, so a freed brick's length can be read in place before the brick is linked into
     * the free list.
     */
    public static final int BRICK_HD_SZ             = 24;
    public static final int BRICK_LN_OF             = 4;
    public static final int BRICK_ID_OF             = 8;
    /**
     * Bytes of fixed header (magic, version, reservedIds) that writeHeader never rewrites. The
     * variable header of seven ints starts here, so the map begins at 12 + 7*4 = 40.
     */
    public static final int DATABASE_HEADER_SZ      = 12;
    public static final int DATABASE_MAGIC_NUMBER   = 0xFEEDBEEF;
    public static final int DATABASE_VERSION_NUMBER = 1;

    //-----------------------------------------------------------
    // FREE LIST NODE
    //-----------------------------------------------------------
    /**
     * Used internally - this class implements insertion/deletion/searching
     * into the linked list of free space available for storing new bricks.
     */
    class FreeListNode
    {
        /**
         * The on-disk node is two ints at pos: the next node's position, then the length. The
         * length excludes the BRICK_HD_SZ bytes that the node's own slot also occupies.
         */
        int pos     = -1;  // position of freelist buffer in file
        int len     = -1;  // total length of free-list buffer
        int refPos  = -1;  // position of node referring to this node
        /**
         * The default constructor starts one step before the list head, so the first next() call
         * loads the head node from freeSpacePos.
         */
        int nextPos = freeSpacePos;

        // optional fragment field ..if set a fragment of this
        // entire FreeList is left after the brick is allocated
        int fragPos = -1;
        int fragLen = -1;

        FreeListNode ()
        {
        }
        FreeListNode (int refPos, int pos, int len, int nextPos)
        {
            this.refPos  = refPos;
            this.pos     = pos;
            this.len     = len;
            this.nextPos = nextPos;
        }
        FreeListNode (int refPos, int pos, int len, int nextPos, int fragPos, int fragLen)
        {
            this.refPos  = refPos;
            this.pos     = pos;
            this.len     = len;
            this.nextPos = nextPos;
            this.fragPos = fragPos;
            this.fragLen = fragLen;
        }

        FreeListNode copy ()
        {
            return new FreeListNode (refPos, pos, len, nextPos, fragPos, fragLen);
        }
        public String toString ()
        {
            return "FreeListNode[ POS="+pos+" LEN="+len+" REFPOS="+refPos+" NEXTPOS="+nextPos+" FRAGPOS="+fragPos+" FRAGLEN="+fragLen+" ]";
        }

        /**
         * Point this object to the next node in the list.
         * refPos and pos are set accordingly and invalid
         * pos results in boolean false being returned
         * refPos is set = old pos
         */
        boolean next () throws IOException
        {
            if (nextPos < 0) {
                return false;
            }

            // refPos of the head node stays -1, which delete() and syncWithRef() take to mean that
            // the header's freeSpacePos points at it.
            refPos = pos;
            pos    = nextPos;
            seek (pos);
            nextPos = in.readInt();
            len     = in.readInt();
            return true;
        }

        /**
         * Delete this node from the free list.  Free list is left in
         * a valid state provided that nextPos and refPos are in the
         * correct order initially.
         */
        void delete () throws IOException
        {
            flCache.remove ( new Integer(pos));
            // flEnds is keyed by the first byte after the node's slot, so the slot spans len +
            // BRICK_HD_SZ bytes.
            flEnds.remove  ( new Integer(pos+len+BRICK_HD_SZ));

            // link next node and prev node together
            if (nextPos > 0) {
                FreeListNode nfln = (FreeListNode) flCache.get (new Integer(nextPos));
                if (nfln == null) {
                    throw new IOException ("NextPos not in cache!!! : " + nextPos);
                }
                nfln.refPos = refPos;
            }

            if (refPos > 0) {
                FreeListNode rfln = (FreeListNode) flCache.get (new Integer(refPos));
                rfln.nextPos = nextPos;
            }

            // With no predecessor, this node is the list head, so the header pointer must move to
            // nextPos.
            if (refPos == -1) {
                // if referring node was a header link the header to nextPos
                freeSpacePos = nextPos;
                writeHeader();
            } else {
                // if referring node was a regular node, set its next
                // to my nexPos
                seek (refPos);
                out.writeInt (nextPos);
            }

            // Any leftover tail from a partial allocation becomes a new free node once the node
            // itself leaves the list.
            addFragment();
        }

        /**
         * Commit this node as free-list space assuming that
         * this node was added outside of a transaction or committed
         * within a transaction.  This method will be called after the
         * persistent attributes of the node on disk have (possibly) been
         * updated to reflect transaction status.
         * <p>
         * If the current node applies to the heap (is end of file) free-list
         * can be avoided by moving eofPos to the byte following this node.
         */
        void commit () throws IOException
        {
            // A node at the end of the heap was never in the free list, so claiming it only moves
            // eofPos past it. Example: pos 1000 with len 60 gives eofPos 1084.
            if (pos == eofPos) {
                eofPos += len+BRICK_HD_SZ;
                writeHeader();
            } else {
                delete ();
            }
        }

        /**
         * Roll this node back.  Since we only "claim" this node once the
         * node size needs to be restored, but otherwise no other code should
         * have accessed this node, so rolling back the cache is not neccessary.
         */
        void rollback () throws IOException
        {
            // The on-disk next and length are restored and the fragment is dropped. The caches are
            // left untouched because this node was only copied out of them, never unlinked.
            fragPos = -1;
            fragLen = -1;
            seek (pos);
            out.writeInt (nextPos);
            out.writeInt (len);
            out.flush();
        }

        void changeLen (int newLen)  throws IOException
        {
            // The end key depends on len, so it must be removed before len changes and re-added
            // afterwards. Otherwise the left-merge lookup in addToFreeList misses this node.
            flEnds.remove ( new Integer(pos+len+BRICK_HD_SZ));
            this.len = newLen;
            flEnds.put ( new Integer(pos+len+BRICK_HD_SZ), new Integer(pos));
            seek (pos+BRICK_LN_OF);
            out.writeInt (newLen);
        }

        void sync () throws IOException
        {
            syncWithNext();
            syncWithRef();
        }

        /**
         * The next node's cached back link must point at this node's current pos, which replace()
         * may have just changed.
         */
        void syncWithNext () throws IOException
        {
            if (nextPos < 0) { return; }

            FreeListNode next = (FreeListNode) flCache.get (new Integer(nextPos));
            next.refPos = pos;
        }

        void syncWithRef () throws IOException
        {
            // A head node is linked from the header rather than from another node, so the header
            // is rewritten only when its pointer actually changes.
            if (refPos < 0) {
                // if a header need to change freeSpacePos
                if (freeSpacePos == pos) { return; }

                freeSpacePos = pos;
                writeHeader();
                return;
            }

            FreeListNode ref = (FreeListNode) flCache.get (new Integer(refPos));
            ref.nextPos = pos;
            seek (ref.pos);
            out.writeInt  (pos);
        }

        // Insert this node into the free space list where node with oldPos currently lies
        void replace (int newPos, int newLen) throws IOException
        {
            Integer key = new Integer (pos);
            flCache.remove (key);
            flEnds.remove  (new Integer(pos+len+BRICK_HD_SZ));

            // The node takes over the new start and length while keeping its list neighbours. Both
            // cache keys are re-registered before the neighbours are re-linked.
            pos = newPos;
            len = newLen;
            key = new Integer (pos);
            flCache.put (key, this);
            flEnds.put  (new Integer(pos+len+BRICK_HD_SZ), key);
            sync();
            seek     (pos);
            out.writeInt (nextPos);
            out.writeInt (len);
        }

        // Insert this node into the free space list
        void add () throws IOException
        {
            // New nodes always go to the front of the list, becoming the new header target.
            refPos = -1;
            nextPos = freeSpacePos;

            if (nextPos > 0) {
                Integer key = new Integer (freeSpacePos);
                FreeListNode fln = (FreeListNode) flCache.get (key);
                fln.refPos = pos;
            }

            // A negative len means the caller did not know the length, so it is read from the
            // brick header still at pos + BRICK_LN_OF.
            if (len < 0) {
                seek (pos+BRICK_LN_OF);
                len = in.readInt();
            }

            Integer key = new Integer(pos);
            flCache.put (key, this);
            flEnds.put (new Integer(pos+len+BRICK_HD_SZ), key);
            seek (pos);
            out.writeInt (freeSpacePos);
            out.writeInt (len);
            freeSpacePos = pos;
            writeHeader();
        }

        void addFragment () throws IOException
        {
            // fragPos < 0 means the allocation used the whole node.
            if (fragPos < 0) { return; }

            // A fragment is exactly the unused tail of a claimed node, so it goes back in as an
            // unlinked head node.
            new FreeListNode (-1, fragPos, fragLen, -1).add();
            fragPos = -1;
            fragLen = -1;
        }
    }

    //-----------------------------------------------------------
    // RECORD WRITER AND READER
    //-----------------------------------------------------------
    static class RecordWriter extends OutputStream
    {
        private RecordMgrImpl mgr;
        byte[]                buf;
        int                   pos;

        RecordWriter (RecordMgrImpl mgr) throws IOException
        {
            this.mgr = mgr;
            buf = new byte[1024];
            pos = 0;
        }

        int size ()
        {
            return pos;
        }

        /**
         * Below capacity the buffer doubles; otherwise it grows by newLen. Example: a 1024-byte
         * buffer receiving a 3000-byte write becomes 4024 bytes.
         */
        private void growbuf (int newLen)
        {
            byte[] nb;
            if (newLen < buf.length) {
                nb = new byte[buf.length*2];
            } else {
                nb = new byte[buf.length+newLen];
            }

            for (int c = 0; c < buf.length; c++) {
                nb[c] = buf[c];
            }

            buf = nb;
        }

        public void write (int b) throws IOException
        {
            // The tests use <= , so the buffer grows even when the write would fill it exactly.
            if (buf.length <= pos) {
                growbuf (0);
            }
            buf[pos++] = (byte) b;
        }
        public void write (byte[] byt) throws IOException
        {
            if (buf.length <= pos+byt.length) {
                growbuf (byt.length);
            }
            for (int r = 0; r < byt.length; r++) {  buf[pos++] = byt[r]; }
        }
        public void write (byte[] b, int off, int len) throws IOException
        {
            if (buf.length <= pos+len) {
                growbuf (len);
            }
            for (int r = 0; r < len; r++) { buf[pos++] = b[off+r]; }
        }
        public void writeObject ( Serializable obj ) throws IOException
        {
            // Each call writes a fresh serialization stream header, so each record is a
            // self-contained stream that RecordReader.readObject can decode alone.
            ObjectOutputStream oos = new ObjectOutputStream (this);
            oos.writeObject (obj);
            oos.flush();
            oos.close();
        }
        public void flush () throws IOException
        {
        }

        /**
         * Bytes go to the manager's file at its current position, so the caller must seek first.
         * The buffer is reset so the next record starts empty.
         */
        public void writeBuffer () throws IOException
        {
            if (buf == null) { return; }
            mgr.out.write (buf, 0, pos);
            mgr.out.flush();
            pos = 0;  // reset buffer
        }
        public void close () throws IOException
        {
        }
    }

    static class RecordReader extends InputStream
    {
        private RecordMgrImpl     mgr;
        DataInputStream           dis;
        byte[]                    buf;
        int                       bufsz;
        int                       pos;
        int                       mark;

        RecordReader (RecordMgrImpl mgr) throws IOException
        {
            this.mgr = mgr;
            dis      = new DataInputStream (this);
        }

        // Clients use this method to get a buffer ready with new
        // data.  They may then read in various primitives
        // from this buffer.
        DataInput buffer (int newlen) throws IOException
        {
            // putting in an optimization here: only reallocate if
            // buffer is larger than biggest received
            if (buf == null || buf.length < newlen) {
                buf = new byte[newlen];
            }
            bufsz = newlen;
            pos   = 0;
            mark  = 0;
            // Exactly newlen bytes are read from the current file position; a short file ends in
            // EOFException.
            mgr.in.readFully (buf, 0, bufsz);
            return dis;
        }

        Object readObject (int bufsz) throws IOException, ClassNotFoundException
        {
            if (buf == null || buf.length < bufsz) {
                buf = new byte[bufsz];
            }
            this.bufsz = bufsz;
            pos = 0;
            mark = 0;

            mgr.in.readFully (buf, 0, bufsz);
            // The stream is bounded by bufsz, so the deserializer cannot read past this record's
            // slot.
            ObjectInputStream ois = new ObjectInputStream (this);
            Object obj =  (Object) ois.readObject();
            ois.close();
            return obj;
        }

        // Streaming methods
        public int read () throws IOException
        {
            // These reads throw at end of buffer rather than returning -1. The serialization and
            // data readers only read lengths the record declares.
            if (pos >= bufsz) { throw new EOFException(); }
            return (0xFF & buf[pos++] );
        }
        public int read (byte[] b) throws IOException
        {
            if (pos >= bufsz) { throw new EOFException(); }
            int len = bufsz-pos;
            if (b.length < len) { len = b.length; }

            for (int c = 0; c < len; c++) {
                b[c] = buf[pos];
                pos++;
            }
            return len;
        }
        public int read (byte[] b, int off, int l) throws IOException
        {
            if (pos >= bufsz) { throw new EOFException(); }
            int len = bufsz-pos;
            if (l < len) { len = l; }

            for (int c = 0; c < len; c++) {
                b[off+c] = buf[pos];
                pos++;
            }
            return len;
        }
        public long skip (long n) throws IOException
        {
            pos += n;
            return n;
        }
        public int  available() throws IOException
        {
            return bufsz - pos;
        }
        public void close () throws IOException
        {
        }
        public synchronized void mark(int readlimit)
        {
            mark = pos;
        }
        public synchronized void reset() throws IOException
        {
            pos = mark;
        }
        public boolean markSupported()
        {
            return true;
        }
    }

    //************************************************************
    // INSTANCE
    //************************************************************

    // Header Member Variables
    int reservedIds;  // number of record IDs reserved for explicit use by createRecord
    /**
     * The map holds one 4-byte file position per brick id. An entry holds -1 for unused, a brick
     * id for a link in the free-id chain, or a brick's file position.
     */
    int mapSize;      // total number of index entries in the map
    int bricksPos;    // first byte of the brick area
    /**
     * Ids 0 through reservedIds are kept for explicit creation, so automatic allocation starts
     * above them.
     */
    int nextBrickId;  // id of first unpopulated index
    /**
     * This is the head of a chain threaded through the map entries themselves, where each freed
     * id's entry holds the next freed id and -1 ends the chain.
     */
    int freeBrickId;  // first deleted brick (handle id allocations)
    int eofPos;       // end of file position
    int freeSpacePos; // first free-list node

    // Global persistent vars
    int unique = 1;    // asign unique int to each new brick - 0 is skipped

    // Internal cached data
    int mapPos;  // effectively, bricksPos - mapSize*4

    // Free List Cache
    Hashtable flCache;  // integer position --> FreeListNode
    /**
     * This lets addToFreeList find a free node that ends exactly where a newly freed slot begins.
     */
    Hashtable flEnds;   // integer_end_position --> integer_star_position
    // Reusable helpers:
    Brick           worker;
    RecordReader    reader;
    RecordWriter    writer;

    // Record Caching
    Hashtable recordCache;


    /**
     * Load a RecordManager stored in fileName, creating a new
     * database if none can be read from it.
     */
    public RecordMgrImpl (String fileName) throws IOException
    {
        this (fileName,0);
    }

    
    /**
     * Load/Create a RecordManager stored in fileName
     *
     * Optionally reserve a range of record IDs for client application
     * use ( useful when the recordId needs to be known in advance of
     * record creation).
     *
     * Will attempt to load the file specified by fileName first
     * and create a new database if its header cannot be read.
     */
    public RecordMgrImpl (String fileName, int reservedIds) throws IOException
    {
        super (fileName);

        try {
            // An incompatible file is passed on to the caller. Any other read failure, such as an
            // empty new file, causes a fresh database to be written over it.
            readHeader();
        } catch (IncompatibleException ie) {
            throw ie;
        } catch (IOException ioe) {
            if (reservedIds > 0) {
                this.reservedIds = reservedIds;
            } else {
                this.reservedIds = 0;
            }

            createDatabase();
        }

        initCaches();
        worker = new Brick();
        reader = new RecordReader (this);
        writer = new RecordWriter (this);
    }

    public synchronized void close() throws IOException
    {
        closeFile();
    }

    synchronized int getHighestBrickId()
    {
        return nextBrickId;
    }

    /**
     * Return percentage of space available as free-list space.
     */
    public synchronized double getPercentFragmented ()
    {
        Enumeration elems = flCache.elements();
        FreeListNode fln;
        double total = 0;
        while (elems.hasMoreElements()) {
            fln = (FreeListNode) elems.nextElement();
            total += fln.len + BRICK_HD_SZ;
        }
        return total / ( (double) eofPos-bricksPos) * 100;
    }

    //-----------------------------------------------------------
    // Header support and free-list initialization
    //-----------------------------------------------------------

    private synchronized void readHeader () throws IOException
    {
        seek (0);
        if ( in.readInt() != DATABASE_MAGIC_NUMBER) {
            throw new IncompatibleException ("Invalid Database Magic Number");
        }

        int version = in.readInt();
        if (version != DATABASE_VERSION_NUMBER) {
            throw new IncompatibleException ("Incompatible Database - Version "+DATABASE_VERSION_NUMBER+" cannot read Version "+version);
        }

        // the reservedIds entry follows the version number
        reservedIds   = in.readInt();
        seek (DATABASE_HEADER_SZ);

        mapSize       = in.readInt();
        bricksPos     = in.readInt();
        nextBrickId   = in.readInt();
        freeBrickId   = in.readInt();
        eofPos        = in.readInt();
        freeSpacePos  = in.readInt();
        unique        = in.readInt();
        // The map begins right after the seven variable header ints, at 40.
        mapPos        = getPosition();
    }

    // Rewrites the variable part of the header; leaves the file position at the map
    private synchronized void writeHeader ()  throws IOException
    {
        seek (DATABASE_HEADER_SZ);
        out.writeInt (mapSize);
        out.writeInt (bricksPos);
        out.writeInt (nextBrickId);
        out.writeInt (freeBrickId);
        out.writeInt (eofPos);
        out.writeInt (freeSpacePos);
        out.writeInt (unique);
        mapPos = getPosition();
    }

    // Assume that the file has just been created
    // and initialize the file header information.
    private synchronized void createDatabase () throws IOException
    {
        // write the database header
        seek (0);
        out.writeInt (DATABASE_MAGIC_NUMBER);
        out.writeInt (DATABASE_VERSION_NUMBER);

        // reservedIds is >= 0
        out.writeInt (reservedIds);

        mapSize       = INITIAL_MAP_SIZE;
        mapSize      += reservedIds; 

        // Ids 0..reservedIds are handed out only on request, so the first automatic id is
        // reservedIds+1.
        nextBrickId   = (reservedIds+1);
        freeBrickId   = -1;
        freeSpacePos  = -1;
        // The first write only fixes mapPos. The second stores the bricks and EOF positions
        // computed from it. Example: with reservedIds 0, mapSize is 50, mapPos is 40, and
        // bricksPos = eofPos = 240.
        writeHeader();

        // Bricks start right after the map
        eofPos = mapPos+mapSize*4;
        bricksPos = eofPos;
        writeHeader();

        // Mark every map entry as unused
        for (int r = 0; r < mapSize; r++) {
            out.writeInt (-1);
        }

    }
    private synchronized void initCaches () throws IOException
    {
        // Initialize Free List Cache
        flCache = new Hashtable();
        flEnds  = new Hashtable();
        recordCache = new Hashtable();
        FreeListNode walker= new FreeListNode();
        Integer key;
        // Rebuilds both free-list caches by walking the on-disk list from the header. Each node is
        // copied because the walker is moved on and reused.
        while ( walker.next() ) {
            key = new Integer (walker.pos);
            flCache.put (key, walker.copy());
            flEnds.put (new Integer (walker.pos+walker.len+BRICK_HD_SZ), key);
        }
    }

    //-----------------------------------------------------------
    // Bricks
    //-----------------------------------------------------------

    /**
     * Each brick in the database must contain a unique int.
     * This int allows a brick in a record to become associated with a
     * known record in a later scenario (disk corruption, etc).
     *
     * When an ID is assigned it must never again be re-assigned.
     * A record Id is a 64 bit long made up of a 32 bit brickId handle + 32 bit uniqueId
     */
    synchronized int allocateUniqueInt () throws IOException
    {
        // unique is advanced before 0 is checked, so wrap-around skips 0. The header is rewritten
        // so an id is never handed out twice across restarts.
        int un = unique++;
        if (un == 0) {
            un = unique++;
        }
        writeHeader();
        return un;
    }

    private synchronized void mapBrick (int brickId, int pos) throws IOException
    {
        // A position must lie in the brick area up to eofPos. eofPos itself is allowed because a
        // brick just claimed at the heap end has already moved eofPos past it.
        if ( (mapSize <= brickId) || pos > eofPos || pos < bricksPos) {
            throw new InvalidIDException("Out of range ("+brickId+","+pos+")");
        }
        seek (mapPos+4*brickId);
        out.writeInt (pos);
    }

    /**
     * Throw Exception if invalid brickId, return -1 if deleted brick,
     * return actual position otherwise.
     */
    synchronized int lookupBrick (int brickId) throws IOException
    {
        if (brickId < 0 || mapSize <= brickId) {
            throw new InvalidBrickException ("Out of range ("+brickId+")");
        }

        seek (mapPos+4*brickId);
        int pos = in.readInt();

        // detect deleted records -- values between mapPos and eofMapPos are invalid
        if (pos > 0 && pos < mapPos+mapSize*4) {
            throw new DeletedBrickException("Brick deleted ("+brickId+")");
        }

        return pos;
    }

    synchronized void addToFreeList (int pos, int len, boolean trustLen) throws IOException
    {
        // Merging is only tried when the free list is non-empty. Otherwise the slot is added as a
        // new node.
        if (trustLen && freeSpacePos > 0) {
            if (len < 0) {
                seek(pos+BRICK_LN_OF);
                len = in.readInt();
            }
            trustLen = false;
            FreeListNode leftNode = null;
            Integer left = (Integer) flEnds.get (new Integer(pos));
            if (left != null) {
                leftNode = (FreeListNode) flCache.get (left);
            }
            FreeListNode rightNode = (FreeListNode) flCache.get ( new Integer(pos+len+BRICK_HD_SZ));

            if (rightNode != null && leftNode != null) {
                // case 1: adjoin both
                rightNode.delete();
                // The merged length absorbs the freed slot's header and the right node's header.
                // Example: left 100, freed 60 and right 40 give 100 + 40 + 60 + 24 + 24 = 248.
                leftNode.changeLen (leftNode.len + rightNode.len+len+BRICK_HD_SZ+BRICK_HD_SZ);
                trustLen = true;

            } else if (rightNode != null) {
                // case 2: adjoin right
                rightNode.replace ( pos, len+rightNode.len+BRICK_HD_SZ );
                trustLen = true;

            } else if (leftNode != null) {
                // case 3: adjoin left
                leftNode.changeLen ( leftNode.len + len+BRICK_HD_SZ);
                trustLen = true;
            }
        }

        // Reached when nothing adjoined (trustLen went false) or when the list was empty.
        if (! trustLen || freeSpacePos < 0) {
            // case 4: adjoin none
            new FreeListNode (-1, pos, len, -1).add();
        }
    }

    /**
     * Increase the mapSize by at least 2X.  This method will necessarily
     * migrate bricks to the end of the file, which is costly if the
     * bricks are large.
     */
    private synchronized void increaseMapSize () throws IOException
    {
        // Make a copy of the current free-list since it will be tough to track.
        Hashtable fl = new Hashtable();
        Enumeration positions = flCache.keys();
        Object position;
        while (positions.hasMoreElements()) {
            position = positions.nextElement();
            fl.put (position, ((FreeListNode)flCache.get (position)).copy());
        }

        // Move records out of way of the current map region
        int mapPos1x = mapPos+ mapSize * 2 * BRICK_LN_OF;
        int newBricksPos = bricksPos;
        int pos          = bricksPos;

        Brick b;
        FreeListNode fln;
        // Every live brick whose slot starts before the new map end is copied to the heap end.
        // Free slots are just stepped over.
        while (pos < mapPos1x) {
            fln = ((FreeListNode) fl.get (new Integer(pos)));

            if (fln == null) {
                // Move this brick to the end
                seek (pos);
                // The raw read starts at the current file position set by the seek above; the
                // argument is not used for positioning.
                b = readRawBrick (-1);
                writeRawBrick (b,true);
                pos += BRICK_HD_SZ+b.getRecordLen();
            } else {
                pos += BRICK_HD_SZ+fln.len;
            }
        }

        newBricksPos = pos;

        // Remove all free-list entries occupying space before mapPos1x
        position = null;
        Enumeration keys = flCache.keys();
        Integer key;
        while (keys.hasMoreElements()) {
            key = (Integer) keys.nextElement();
            fln = (FreeListNode) flCache.get (key);

            if (fln != null && fln.pos < mapPos1x) {
                // The brick area must start past any free slot that straddles the new map end, so
                // mapSize may grow to more than double.
                newBricksPos = Math.max (newBricksPos, fln.pos+fln.len+BRICK_HD_SZ);
                fln.delete();
            }
        }

        this.bricksPos = newBricksPos;
        // The map grows to fill all space up to the new brick area.
        mapSize = (bricksPos-mapPos)/BRICK_LN_OF;

        // Rewrite the header with new mapSize
        writeHeader();

        // Zero index out unused map entries from end of old map to end of new
        for (int c = nextBrickId; c < mapSize; c++) {
            seek (mapPos+BRICK_LN_OF*c);
            out.writeInt (-1);
        }
    }

    private synchronized int allocateBrickId () throws IOException
    {
        int brickId = -1;

        // Is there a Deleted Record to recycle?
        if (freeBrickId > 0) {
            brickId = freeBrickId;

            seek (mapPos+BRICK_LN_OF*brickId);
            // The recycled id's map entry holds the next free id, which becomes the new chain
            // head.
            freeBrickId = in.readInt();
            writeHeader();
            return brickId;
        }

        brickId = nextBrickId;
        nextBrickId++;

        // Growing here keeps every id below nextBrickId inside the map.
        if ( nextBrickId >= mapSize) {
            increaseMapSize();
        }
        writeHeader();
        return brickId;
    }

    private synchronized void freeBrickId ( int brickId ) throws IOException
    {
        if ( brickId >= nextBrickId) {
            throw new InvalidBrickException("Out of Range");
        }

        // The freed id's map entry becomes a chain link, which lookupBrick then reports as
        // deleted.
        seek (mapPos+BRICK_LN_OF*brickId);
        out.writeInt (freeBrickId);
        freeBrickId = brickId;
        writeHeader();
    }

    /**
     * Bricks are allocated out of the free-list first.
     * This routine will return whatever FreeListNode it finds first with adequate len,
     * noting any leftover space as a fragment.
     *
     * If the brick can't be allocated out of existing free-list space (or onEnd is set)
     * then it is allocated off the heap.
     */
    synchronized FreeListNode allocateBrick (int len, boolean onEnd) throws IOException
    {
        FreeListNode rc = null;

        if (! onEnd &&  freeSpacePos > 0) {
            Enumeration nodes = flCache.elements();
            FreeListNode candidate;
            while (nodes.hasMoreElements()) {
                candidate = (FreeListNode) nodes.nextElement();

                // A node fits exactly, or with room for a fragment header. Example: a 100-byte
                // node with a 60-byte request leaves a fragment at pos+84 of length 100-60-24 =
                // 16. A node of len+1 to len+23 bytes is skipped because its tail could not hold a
                // header.
                if (candidate.len >= len+BRICK_HD_SZ || candidate.len == len) {
                    rc = candidate.copy();
                    rc.fragPos = candidate.pos+BRICK_HD_SZ+len;
                    rc.fragLen = candidate.len-len-BRICK_HD_SZ;

                    // This happens only on an exact fit, where no fragment is left.
                    if (rc.fragLen < 0) {
                        rc.fragPos = -1;
                        rc.fragLen = -1;
                    }
                    break;
                }
            }
        }

        if (rc == null) {
            // Heap allocation: the slot is claimed by moving eofPos in commit().
            rc = new FreeListNode (-1, eofPos, len, -1, -1, -1);
        }

        return rc;
    }

    /**
     * if txnId is -1 -- commit the node, else commit the node in transactional context.
     * When passed with transactional brick node - the brick itself must have been
     * transactionalized already.
     */
    synchronized void commitBrick (FreeListNode node, Brick brick, int txnId) throws IOException
    {
        int pos, trans, brickId = brick.getBrickId();
        int delPos = -1;

        // lookup old info
        if (brickId >= 0) {
            // is valid brickId?
            pos = lookupBrick (brickId);

            if (pos == -1) {
                throw new DeletedBrickException ("Brick "+brickId+" has been deleted");
            }
            // is unique id the same?
            seek (pos);
            worker.readHeader (reader.buffer(BRICK_HD_SZ));

            if (worker.getUniqueId() != brick.getUniqueId()) {
                throw new DeletedBrickException ("Brick "+brickId+" has changed: expexcted uniqueId="+brick.getUniqueId()+", actual uniqueId="+worker.getUniqueId());
            }

            if (txnId == -1) {
                // Commit (delete old record)
                delPos = pos;

            } else {
                // Transaction
                seek (pos);
                worker.readHeader (reader.buffer(BRICK_HD_SZ));
                trans = worker.getTransId();
                delPos = worker.getTransQual();
                if (trans == -1) { delPos = pos; }

                if (delPos == -1) {
                    throw new DeletedBrickException ("SERIOUS BUG!! TRYING TO REPLACE DELETED RECORD");
                }

                // When transQual differs from transId, the stored record already has a pending
                // transactional copy. The old header is updated to point at the new copy, and the
                // previous copy is freed. The map is not changed until the transaction finishes.
                if (trans != delPos) {
                    // Old record has been modified within a transaction
                    // inject commit on new node, then edit old node with
                    // new transactional info and add to free list.

                    // Update trans id and commit list on old node
                    worker.setTransId (txnId);
                    worker.setTransQual (node.pos);
                    seek (pos);
                    worker.writeHeader (out);

                    // Commit the new node
                    node.commit();

                    // Commit the data contained
                    seek (node.pos);
                    brick.writeHeader(out);

                    // A trans of -1 means the old record had no pending copy to free.
                    if (trans != -1) {
                        addToFreeList (delPos, -1, true);
                    }

                    out.flush();
                    return;
                }

                delPos = pos;
            }

        } else {
            // New record: take the reserved brickId
            brickId = brick.getNewBrickId();
            brick.setNewBrickId(-1);
            brick.setBrickId (brickId);
        }


        // The node is claimed before the old slot is freed, so the freed space cannot merge into
        // the slot just being written.
        node.commit();
        if (delPos > 0) { addToFreeList (delPos, -1, true); }

        // Commit the data contained
        seek (node.pos);
        brick.writeHeader(out);
        // The map is repointed last, after the data and header are on disk.
        mapBrick (brickId, node.pos);
        out.flush();
    }

    synchronized Brick readRawBrick (int pos) throws IOException
    {
        Brick brick = new Brick();
        brick.readHeader (reader.buffer(BRICK_HD_SZ));
        brick.readBuffer (reader.buffer(brick.getRecordLen()));

        return brick;
    }

    synchronized void writeRawBrick (Brick brick, boolean onEnd) throws IOException
    {
        // The brick must already hold a committed id, since only the slot is reallocated here.
        if ( brick == null || brick.getRecordData() == null || brick.getBrickId() < 0) {
            throw new InvalidBrickException();
        }

        FreeListNode node = allocateBrick (brick.getRecordLen(), onEnd);

        seek (node.pos+BRICK_HD_SZ);
        brick.writeBuffer (out);
        out.flush();

        // Out-of-transaction - exceptions lead to rollback
        try {
            commitBrick (node, brick,-1);
        } catch (IOException ioe) {
            System.out.println("Rolling back free-list node changes");
            node.rollback();
            throw ioe;
        }
    }

    synchronized void deleteRecord (int brickId, int uniqueId, int txnId) throws IOException
    {
        // Is valid brickId?
        int pos = lookupBrick (brickId);
        if (pos < 0) {
            throw new DeletedBrickException ("Brick "+brickId+" already deleted");
        }
        seek (pos);
        worker.readHeader (reader.buffer(BRICK_HD_SZ));

        // explicit check?
        if ( uniqueId != 0 && worker.getUniqueId() != uniqueId ) {
            throw new DeletedBrickException ("Brick "+brickId+" has changed: expexcted uniqueId="+uniqueId+", actual uniqueId="+worker.getUniqueId());
        }

        int trans = worker.getTransId();
        int cTrans;

        // Is the brick locked by another transaction?
        if ( trans != -1 && trans != txnId) {
            throw new LockedException ("Record "+brickId+" is locked by transaction "+trans);            
        }

        // A non-transactional delete frees the space and the id at once.
        if (txnId < 0) {
            // free the space and recycle the brickId
            addToFreeList (pos, -1, true);
            freeBrickId (brickId);
            return;
        }

        if (trans == txnId) {
            cTrans = worker.getTransQual();

            if (cTrans == -1) {
                // Brick was deleted in this transaction
                throw new DeletedBrickException ("Brick "+brickId+" already deleted");
            }

            // If brick was created in this transaction
            // deleting is just freeing up the space -
            // otherwise free the pending transactional copy
            if (cTrans == trans) {
                addToFreeList (pos, -1, true);
                freeBrickId (brickId);
                return;
            }
            worker.setTransQual (-1);
            seek (pos);
            worker.writeHeader (out);
            out.flush();
            addToFreeList (cTrans, -1, true);
            return;
        }

        // Log the deletion in the brick in context of the transaction
        // and allow later commit - freeing from commit thread
        worker.setTransId (txnId);
        worker.setTransQual (-1);
        seek (pos);
        worker.writeHeader (out);
        out.flush();
    }

    /**
     * Creates a record under the given brickId (-1 to allocate a new one, otherwise
     * a reserved id) in the context of transaction txnId.
     * <p>
     * A unique id is allocated, the record is serialized and its brick committed.
     * If writing fails the allocated brickId is freed again.
     * Returns the recordId of the new record.
     */
    synchronized long createRecord (Record record, int brickId, int txnId) throws IOException
    {
        // Validate the requested brick id
        if (brickId < -1 || brickId > reservedIds ) {
            throw new InvalidIDException ("RecordID "+brickId+" is out of range.");
        }

        if ( brickId >= 0 && 
             lookupBrick (brickId) != -1 ) {
            throw new InvalidIDException ("Record "+brickId+" is already being used");
        }

        Brick author = new Brick();
        author.setBrickId (-1);

        // Request a unique id for the record
        author.setUniqueId(allocateUniqueInt());

        // Sign up to reserve a brickId
        if (brickId == -1) {
            brickId = allocateBrickId();
            author.setNewBrickId(brickId);

        } else {
            // assign requested brickId
            author.setNewBrickId(brickId);
        }


        record.setRecordData (author);
        try {
            writeRecord (record, txnId);
        } catch (IOException ioe) {
            // Reclaim brickId in event of un-committed author
            brickId = author.getNewBrickId();
            if (brickId >= 0) {
                System.out.println("Backing out record creation (ERROR). Freeing brickId "+brickId);
                freeBrickId (author.getNewBrickId());
                author.setNewBrickId(-1);
                author.setBrickId(-1);                
            }

            throw ioe;
        }

        // Sanity check: the committed brick must have a valid id
        if (author.getBrickId() < 0) {
            (new InvalidBrickException ("Bad Brick ID ("+author.getBrickId()+") in header")).printStackTrace();
            System.exit(1);
        }

        return author.getRecordId();
    }

    public synchronized void writeRecord (Record record, int txnId) throws IOException
    {
        Brick author = (Brick) record.getRecordData();
        if (author == null) {
            throw new RecordNotCreatedException();
        }

        // Check to see if author is locked
        int trans = author.getTransId();

        if (trans != -1 && trans != txnId) {
            throw new LockedException ("Record "+author.getBrickId()+" is locked by transaction "+trans);
        }

        if (trans != -1 && trans == txnId && author.getTransQual() == -1) {
            throw new DeletedBrickException ("Brick "+author.getBrickId()+" was deleted in this transaction");
        }

        // Serialize Object into temporary memory space
        writer.pos = 0;
        writer.writeObject (record);
        FreeListNode swap = null;

        int recordLen = author.getRecordLen();
        // An in-place write needs the existing slot to hold the new serialized bytes and the
        // record to be unlocked for this caller. Any spare room beyond writer.size() is left as it
        // is.
        if (author.getBrickId() >= 0 && recordLen >= writer.size() && trans == txnId) {
            // Replace existing data in place

            // is valid brickId?
            int brickId = author.getBrickId();
            int pos = lookupBrick ( brickId );

            if (pos == -1) {
                throw new DeletedBrickException ("Brick "+brickId+" has been deleted");
            }

            // is unique id the same?
            seek (pos);
            worker.readHeader (reader.buffer(BRICK_HD_SZ));
            if (worker.getUniqueId() != author.getUniqueId()) {
                throw new DeletedBrickException ("Brick "+brickId+" has changed: expexcted uniqueId="+author.getUniqueId()+", actual uniqueId="+worker.getUniqueId());
            }


            // Write data to Brick
            seek (pos+BRICK_HD_SZ);
            writer.writeBuffer();

            updateCache (record);
            return;
            // end Replacing existing data
        }

        // Reserve extra space for growth
        int pageInterval = (int) ( record.getGrowthRatio() * writer.size() );

        if (pageInterval < 0) {
            pageInterval = 0;
        }

        // Cap the growth at ten times the record size
        if (pageInterval > writer.size()*10) {
            pageInterval = writer.size()*10;
        }

        pageInterval += writer.size();

        FreeListNode node = allocateBrick (pageInterval,false);

        // Failure rolls back the free-list node
        try {
            author.setRecordLen (pageInterval);
            author.setTransId (txnId);
            // transQual equal to txnId marks a record created or rewritten in this transaction,
            // the same rule deleteRecord and readRecord test.
            author.setTransQual (txnId);

            seek (node.pos+BRICK_HD_SZ);
            writer.writeBuffer();

            // Commit the brick
            commitBrick (node, author, txnId);
            updateCache (record);
        } catch (IOException ioe) {
            System.out.println("Rolling back free-list node changes (blocked update on brick "+author.getBrickId()+")");
            node.rollback();
            throw ioe;
        }

        return;
    }

    public synchronized Record readRecord (long recordId, int txnId) throws IOException
    {
        // A record id keeps the brick id in its low 32 bits and the unique id in its high 32 bits.
        int brickId = (int) recordId;
        int uniqueId  = (int) (recordId >> 32) ;

        // Lookup brick position - throws DeletedBrickException or InvalidBrickException
        int pos = lookupBrick ( brickId );

        if (pos < 0) {
            throw new DeletedBrickException ("Brick deleted ("+brickId+") -- No Mapping");
        }

        Brick author = new Brick();
        seek (pos);
        author.readHeader (reader.buffer(BRICK_HD_SZ));

        // explicit check?
        if ( uniqueId != 0 && author.getUniqueId() != uniqueId ) {
            throw new DeletedBrickException ("Brick "+brickId+" has changed: expexcted uniqueId="+uniqueId+", actual uniqueId="+author.getUniqueId());
        }


        // Lock Verification
        int trans = author.getTransId();
        if (trans != -1) {
            int cTrans = author.getTransQual();

            if (trans == txnId) {
                if (cTrans == -1) { // cTrans == -1  correspond to delete record in trans
                    throw new DeletedBrickException ("Brick "+brickId+" was deleted in this transaction.");
                }
                // Node has client transaction changes pending, read the transactional copy instead

                if (cTrans != trans) {
                    seek (cTrans);
                    author.readHeader (reader.buffer (BRICK_HD_SZ));
                }

            } else if (cTrans == trans) {
                // another transaction is doing an uncommitted create -- this client has no business seeing this record
                throw new RecordOutOfTxnException ("Brick "+brickId+" was created within another transaction that has not yet committed.  You shouldn't be seeing this record!!!");
            }
        }

        // Legal access
        try {
            Record record = (Record) reader.readObject(author.getRecordLen());

            // Set author as record data and record manager as client data
            record.setRecordData (author);
            record.setRecordManager (this);
            updateCache (record);
            return record;

        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new InvalidBrickException (cnfe.toString());
        } catch (StreamCorruptedException sce) {
            sce.printStackTrace();
            throw new InvalidBrickException ("Brick "+author.getBrickId()+" corrupted :"+sce.toString());
        }
    }

    public synchronized Transaction createTransaction () throws IOException
    {
        return null;
    }

    //-----------------------------------------------------------
    // User API
    //-----------------------------------------------------------

    public synchronized void deleteRecord (long recordId) throws IOException
    {
        int uniqueId  = (int) (recordId >> 32) ;
        int brickId   = (int) recordId;

        removeFromCache (recordId);
        deleteRecord (brickId, uniqueId, -1);
    }
    //-----------------------------------------------------------
    // User API
    //-----------------------------------------------------------

    public synchronized long createRecord (Record record,long recordId) throws IOException
    {
        return createRecord (record, (int) recordId, -1);
    }
    //-----------------------------------------------------------
    // User API
    //-----------------------------------------------------------

    public synchronized long createRecord (Record record) throws IOException
    {
        return createRecord (record, -1 ,-1);
    }
    //-----------------------------------------------------------
    // User API
    //-----------------------------------------------------------

    public synchronized void writeRecord (Record record) throws IOException
    {
        writeRecord (record,-1);
    }
    //-----------------------------------------------------------
    // User API
    //-----------------------------------------------------------

    public synchronized Record readRecord (long recordId) throws IOException
    {
        return readRecord (recordId, -1);
    }

    //-----------------------------------------------------------
    // Caching
    //-----------------------------------------------------------
    public synchronized Record cachedRead (Long recordId) throws IOException
    {
        Record record = (Record) recordCache.get (recordId);
        if (record == null) {
            record = readRecord (recordId.longValue());
            // Only records with no pending transaction are cached, so cached reads never return
            // uncommitted state.
            if (record.getTransId() == -1) {
                recordCache.put (recordId, record);
            }
        }
        return record;
    }

    private synchronized boolean cacheContains (Record record)
    {
        if ( record.getTransId() != -1) {
            return false;
        } 
        return recordCache.containsKey (new Long (record.getRecordId()));
    }

    private synchronized void removeFromCache (long recordId)
    {
        recordCache.remove (new Long(recordId));
    }

    // Called from both write and read record
    private synchronized void updateCache (Record record)
    {
        Long recordId = new Long(record.getRecordId());

        // if trans pending remove from cache
        if (record.getTransId() != -1) {
            recordCache.remove (recordId);
        } else {
            // Only existing entries are refreshed here; caching new records is left to cachedRead.
            if ( cacheContains(record)) {
                recordCache.put (recordId, record);
            }
        }
    }

    public synchronized void flushCaches()
    {
        recordCache.clear();
    }

    //-----------------------------------------------------------
    // Misc
    //-----------------------------------------------------------

    /**
     * Sync on this object to prevent database from being updated while
     * the sync object is held.
     */
    public Object getSyncObject()
    {
        return this;
    }

    /**
     * Provides information on the Map, Free-List contents, and Free Record
     * Positions.  The header is always printed; the brick map and free-list
     * at dumpLevel 1 and above, the cached free-list at dumpLevel 3 and above.
     */
    public synchronized void dump (PrintStream out, int dumpLevel) throws IOException
    {
        out.println ("\n==================== HEADER ====================");
        out.println ("MapSize      = "+mapSize);
        out.println ("BricksPos    = "+bricksPos);
        out.println ("NextBrickId  = "+nextBrickId);
        out.println ("EOF Position = "+eofPos);
        out.println ("Next Unique int for RecordId = "+unique);
        out.println ("FreeBrickId (brickId handle free-list) = "+freeBrickId);
        out.println ("FreeSpacePos (Free Space free-list)    = "+freeSpacePos);
        String percent = String.valueOf (getPercentFragmented());
        int dot = percent.indexOf('.');
        // Cuts the percentage to one decimal digit for display.
        if (dot > 0 && percent.length() > dot+2){percent = percent.substring (0, dot+2);}
        out.println ("Fragmentation (free_space / file_size) = "+percent+"%");

        if (dumpLevel > 0) {
            out.println ("=================== BrickMap ===================");
            out.println ("======= Brick Id FreeList enclosed in {} =======");

            // Initialiaze FreeId List Lookup HT
            Hashtable freeIds = new Hashtable();
            Integer key;
            int pos = freeBrickId;

            // Marks every id in the free-id chain so the map print can bracket it.
            while (pos > 0) {
                key = new Integer(pos);
                freeIds.put (key,key);
                seek (pos*BRICK_LN_OF+mapPos);
                pos = in.readInt();
            }
            seek (mapPos);
            String cell;
            for (int c = 0; c < mapSize; c+=10) {
                for (int r = 0; r < 10; r++) {
                    if (r+c >= mapSize) {
                        break;
                    }

                    int id  = r+c;
                    int brickId = in.readInt();

                    if (freeIds.get (new Integer(id)) == null) {
                        cell = "        "+brickId;
                        out.print (cell.substring (cell.length()-8)+" ");
                    } else {
                        cell = "       {"+brickId;
                        out.print (cell.substring (cell.length()-7)+"} ");
                    }
                }
                out.println ("");
            }

            out.println ("=========== Real Space Free-List =============");
            FreeListNode iter = new FreeListNode();
            String entry;
            int count = 0;
            int nodePos;
            while (iter.next()) {
                nodePos = iter.pos;
                entry = "          "+nodePos+","+iter.len;
                out.print (entry.substring (entry.length()-14)+"-> ");

                count++;
                if (count > 5) {
                    count = 0;
                    out.println ("");
                }
            }
            out.println ("");

            // ------------ detailed analysis

            if (dumpLevel >= 3) {
                out.println ("=========== Cache Space Free-List ============");
                String line;

                count = 0;
                Enumeration nodes = flCache.elements();
                FreeListNode node;

                while (nodes.hasMoreElements()) {
                    node = (FreeListNode) nodes.nextElement();
                    line = "                "+node.refPos+"<-"+node.pos+","+node.len+"->"+node.nextPos;
                    out.print (line.substring (line.length()-20)+" ");
                    count++;

                    if (count > 4) {
                        count = 0;
                        out.println ("");
                    }

                }
                out.println ("");
            }
        }
        out.println ("===============================================");
    }

    /**
     * Checks the Map, Free-List, and Actual Record On Disk, making sure
     * that there is full agreement of state.
     */
    public synchronized void consistencyCheck (PrintStream out) throws IOException
    {
        Object stuff;
        String results = "";
        out.println ("\n\nAnalyzing free-brickId-list");

        // free-list should have between 0 and mapSize entries
        Hashtable integers = new Hashtable();
        Integer key;
        int prevId = -1;
        int brickId = freeBrickId;
        if (brickId != -1) {
            out.print ("[");
        }
        while (brickId != -1) {
            // Chain entries must be map indices; an out-of-range link means a corrupt chain.
            if ( brickId != -1 && ( brickId < 0 || brickId > mapSize)) {
                throw new IOException ("Out of range free-brickId-list entry: "+prevId+" references position "+brickId);
            }

            if (brickId != freeBrickId) {
                out.print (">");
            }

            prevId = brickId;

            key = new Integer(brickId);
            integers.put (key, key);
            seek (brickId*4+mapPos);

            brickId = in.readInt();

            if (brickId == -1) {
                out.print ("]");
            }
        }

        // read all map entries - node should be in range, be a pointer,
        // or pointing to a valid record
        out.println ("\nAnalyzing brickId map and associated records");
        integers = new Hashtable ();
        Hashtable uniques = new Hashtable ();
        int pos;
        seek (mapPos);

        Integer brickId0,uniqueId;

        for (int c = 0; c < mapSize; c++) {
            seek (mapPos+c*4);
            pos = in.readInt();

            if (pos == -1) {
                out.print ("-");

            } else if (pos >=0 && pos < mapSize) {
                out.print ("F");

            } else{
                seek (pos);

                // read header
                worker.readHeader ( reader.buffer (BRICK_HD_SZ));
                if (worker.getTransId() == -1) {
                    out.print (".");
                } else {
                    out.print ("T");
                }

                if (worker.getBrickId() != c) {
                    stuff = "brickId "+c+" points to record position "+pos+" which contains brickId "+worker.getBrickId();
                    out.print (stuff);
                    results += stuff+"\n";
                }

                // map is valid and pointing to non-free-space

                brickId0   = new Integer (worker.getBrickId());
                uniqueId = new Integer (worker.getUniqueId());


                if ( (stuff = uniques.get (uniqueId)) != null) {
                    stuff = "brickId "+c+" points to record position "+pos+" which contains uniqueId "+worker.getUniqueId()+" which is used by brick "+stuff;
                    out.print (stuff);
                    results += stuff+"\n";
                }

                integers.put (brickId0,uniqueId);
                uniques.put (uniqueId, brickId0);
            }
        }

        // Analyze free-list
        out.println ("\nAnalyzing free list");
        Hashtable diskFreeList = new Hashtable();
        FreeListNode list = new FreeListNode();
        out.print ("[");

        while (list.next()) {
            key = new Integer(list.pos);
            // A repeated position means the on-disk list loops, so the walk stops there.
            if (diskFreeList.get (key) != null) {
                stuff = "FreeList node at position "+list.pos+" is engaged in a graph cycle.";
                out.print (stuff);
                results += stuff+"\n";
                break;
            } else {
                diskFreeList.put (key, list.copy());
            }
            out.print (">");
        }
        out.print ("]");

        FreeListNode flnA;
        Object match;

        // Compare on disk free list with free list cache copy.
        // Each disk free list needs to exist in cache and vice versa.
        out.println ("\nComparing to free list cache");
        out.print ("[");
        Enumeration en = flCache.elements();
        while (en.hasMoreElements()) {
            flnA = (FreeListNode) en.nextElement();
            match = diskFreeList.get (new Integer(flnA.pos));

            if ( match == null ) {
                throw new IOException ("Position "+flnA.pos+" exists in the FreeList cache, but not on disk!!!");
            }
            out.print ("X");
        }
        out.println ("]");
        out.print ("[");

        // Compare on disk-free-list with free lists ends cache.
        en = flEnds.elements();
        while (en.hasMoreElements()) {
            key = (Integer) en.nextElement();
            match = diskFreeList.get (key);

            if ( match == null ) {
                throw new IOException ("Position "+key+" exists in the FreeList Ends cache, but not on disk!!!");
            }
            out.print ("X");
        }
        out.println ("]");
        out.print ("[");

        // Compare on disk free list with free list cache copy.
        // Each disk free list needs to exist in cache and vice versa.
        en = diskFreeList.elements();
        while (en.hasMoreElements()) {
            flnA = (FreeListNode) en.nextElement();
            match = flCache.get (new Integer(flnA.pos));

            if ( match == null ) {
                throw new IOException ("Position "+flnA.pos+" exists on disk, but not in the FreeList cache!");
            }

            if ( flEnds.get (new Integer(flnA.pos+flnA.len+BRICK_HD_SZ)) == null) {
                throw new IOException ("Position "+flnA.pos+" exists on disk, but not in the FreeList Ends cache!");
            }
            out.print ("X");
        }
        out.println ("]");


        // Walk Entire Database file.  Make sure that each brick
        // lines up with either a flnA or a valid record
        out.println ("Walking entire database looking for errors");

        pos = bricksPos; // rewind

        // Every byte from bricksPos to eofPos must be covered by back-to-back free nodes or brick
        // slots, each header plus its length.
        while (pos < eofPos) {
            flnA = (FreeListNode) diskFreeList.get (new Integer (pos));

            if ( flnA == null) {
                // map it
                seek (pos);
                // read header
                worker.readHeader ( reader.buffer (BRICK_HD_SZ));

                brickId0 = new Integer (worker.getBrickId());
                if ( (stuff = integers.get (brickId0)) == null ) {
                    stuff = "Position "+pos+" contains a brick with brickId "+brickId0+" which is not allocated, or has already been used";
                    out.print (stuff);
                    results += stuff+"\n";
                }
                integers.remove (brickId0);

                uniqueId = new Integer (worker.getUniqueId());
                if ( (stuff = uniques.get (uniqueId)) == null ) {
                    stuff = "Position "+pos+" contains a brick with uniqueId "+uniqueId+" which is not allocated, or has already been used";
                    out.print (stuff);
                    results += stuff+"\n";
                }
                uniques.remove (uniqueId);

                pos += BRICK_HD_SZ + worker.getRecordLen();
                out.print (".");
            } else {
                pos += BRICK_HD_SZ + flnA.len;
                out.print ("F");
            }
        }

        // Brick ids still left here are mapped but were never met in the walk, so their slots lie
        // inside free space.
        if (integers.size() > 0) {
            String report = "ERROR: The following bricks are contained in free-list space:\n";
            Enumeration leftIds = integers.keys();
            while (leftIds.hasMoreElements()) {
                brickId0 = (Integer) leftIds.nextElement();
                report += "("+brickId0+") ";
            }
            out.print ("\n"+report);
            results += report+"\n";
        }

        if (results.length() > 0) {
            throw new IOException (results);
        } else {
            out.println ("\nDATABASE IS OKAY\n");
        }
    }
}
