/*
 * Stress driver for the record store: it opens a RecordMgrImpl over a database file and runs many
 * random read, create, write and delete steps on it, either from eight threads at once or from one
 * thread whose random choices are recorded to a file or replayed from one. All threads share this
 * one Test instance, so they share the db, the RandomNumbers source and the id counter. In
 * single-thread mode a consistency check follows every step.
 */
package javax.commerce.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Test implements Runnable {
    /**
     * One marker character per thread: its length sets how many threads the torture run starts,
     * and each thread prints its own character before every operation.
     */
    public static final char[] threadChar = { '.','*','!','+','~','#','@','^'};
    /**
     * Shared by every thread because each runs this same instance; run() takes its id from it.
     */
    int num;
    RandomNumbers random;
    RecordManager db;
    boolean error = false;
    boolean debug = false;
    class RandomNumbers {
	DataInputStream from;
	DataOutputStream to;
	RandomNumbers (String fr, String tr) throws IOException {
	    if (fr != null)
		from = new DataInputStream(new FileInputStream (fr));
	    if (tr != null)
		to = new DataOutputStream (new FileOutputStream (tr));
	}
	/**
	 * When replaying, the recorded int is returned and max is ignored, so calls must come in the
	 * same order as when recorded; running out of recorded values dumps the db and exits with
	 * status 1. Otherwise it returns 0 to max-1 (max 10 gives 0..9), written and flushed at once
	 * when recording so a run cut short still replays up to its last step.
	 */
	int make(int max) throws IOException {
	    int n;
	    if (from != null) {
		try {
		    int num = from.readInt();
		    return num;
		} catch (EOFException e) {
		    db.dump (System.out, 10);
		    System.exit (1);
		}
		n = -1;
	    } else {
		n = (int) (max * Math.random());
		if (to != null) {
		    to.writeInt (n);
		    to.flush();
		}
	    }
	    return n;
	}
    }
    
    void usage() {
	System.out.println ("usage:\n--------\n"+
			    "test [[-from runfile] [-to runfile]] [-dump debuglevel] [-db database]\n\n");
	System.exit (1);
    }
    
    public static void main (String[] argv) {
	try {
	    new Test (argv);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public Test (String[] argv) throws Exception {
	String from = null, to = null;
	String dbFile = "dan.db";
        // -db is scanned before the pair loop because the database must be open before -dump can
        // check and dump it.
        for (int i=0; i<argv.length; i++) {
	    if (argv[i].equals ("-db"))
		dbFile = argv[i+1];
	}
	db = new RecordMgrImpl (dbFile);

	// Arguments must come in flag/value pairs; an odd count prints usage and exits.
	if (argv.length%2 != 0) usage();
	
	for (int i=0; i<argv.length; i+=2) {
	    if (argv[i].equals ("-from")) {
		from = argv[i+1];
	    }
	    else if (argv[i].equals ("-to")) {
		to = argv[i+1];
	    }
	    else if (argv[i].equals ("-dump")) {
		int level = Integer.parseInt (argv[i+1]);
		db.consistencyCheck (System.out);
		db.dump (System.out, level);
		// -dump ends the program here, so no threads are started.
		System.exit (0);
	    }
	}
	System.out.println ("From "+from+" to "+to);
	random = new RandomNumbers (from, to);
	
	if (from != null || to != null) {
	    debug = true;	    // suppress quick & dirty multithreading
	}
	if (!debug) // run multiple threads to torture db
	    for (int i=0; i<threadChar.length; i++) {
		new Thread (this).start();
		// Starts are staggered by half a second.
		Thread.sleep (500);
	    }
	else	    // run a single thread so the run can be recorded or replayed
	    new Thread (this).start();
    }

    public void run() {
	// Thread 0 also dumps the db every 1000 steps and once at the end.
	int id = num++;
	// Holds the last record read in case 0; cases 2 and 3 write or delete it, so it stays null
	// until a read succeeds.
	RecordImpl rec=null;
	try {
	    for (int i=0; i<10000 && !error; i++) {
		int ndum = random.make(10);
		// Record ids fall in 1..highest-1: with a highest brick id of 5, make(4) gives 0..3 and
		// recid 1..4. Both numbers are drawn every step, in this order, which keeps a replay in
		// step.
		int recid = 1+random.make(((RecordMgrImpl)db).getHighestBrickId()-1);
		
		try {
		    if (id == 0 && (i%1000)==0)
			db.dump (System.out, 00);
		    System.out.print ('('+(""+threadChar[id]+ndum)+')');
		    
		    // Cases 4 and 5 delete a random id, 6 and 7 create rows of 0..11 fields, 8 rows of
		    // 2..51 fields with field 1 set, 9 a 10-field row with field 5 set; cases 6 to 8 draw
		    // one more number from the random source.
		    switch ((int) (ndum)) {
		    case 0: // read
			try {
			    rec = (TestRow) db.readRecord (recid);
			} catch (DeletedBrickException e1) 
			{ }
			catch (IOException e2) {
			    e2.printStackTrace();
			}
			break;
		    case 1: // create
			try {
			    TestRow rec1 = (TestRow) db.readRecord (recid);
			    rec1.create();
			}  catch (DeletedBrickException e1) 
			{ }
			catch (IOException e2) {
			    e2.printStackTrace();
			}
			break;
		    case 2: // write
			try {
			    if (rec != null) {
				rec.getRecordId();
				rec.write();
			    }
			}  catch (DeletedBrickException e1) {
			    System.out.println ("\n"+e1);
			}
			break;
		    case 3: // delete
			try {
			    if (rec != null)
				db.deleteRecord (rec.getRecordId());
			} catch (DeletedBrickException e1) { }
			catch (InvalidBrickException e2) {
			    System.out.println ("ID = "+Long.toHexString (rec.getRecordId()));
			    e2.printStackTrace();
			}
			break;
		    case 4:
		    case 5:
			try {
			    db.deleteRecord (recid);
			} catch (DeletedBrickException e1) { }
			catch (InvalidBrickException e2) {
			    e2.printStackTrace();
			}
			break;
		    case 6:
		    case 7: // new record
			new TestRow (db, random.make(12)).create();
			break;
		    case 8:
			TestRow rr = new TestRow (db, random.make(50)+2);
			rr.setField (1, "Hello there fred!");
			rr.create();
			break;
		    case 9:
			TestRow rr1 = new TestRow (db, 10);
			rr1.setField (5, "George here is bla bla bla bla....");
			rr1.create();
			break;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    db.dump (System.out, 1);
		    System.exit (0);
		}
		
		if (debug) {
		    // The check runs while holding the db's monitor.
		    synchronized (db) {
			try {
			    db.consistencyCheck (System.out);
			}
			catch (IOException e2) {
			    e2.printStackTrace();
			    db.dump (System.out, 10);
			    System.exit (1);
			}
		    }
		}
	    }
	    if (id==0) db.dump (System.out, 1);
	} catch (Exception e3) {
	    e3.printStackTrace();
	}
    }
}
