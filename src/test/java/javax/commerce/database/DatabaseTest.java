package javax.commerce.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.DatabaseGate;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

	static File dir;

	@BeforeClass
	public static void freshHome() throws Exception {
		dir = Files.createTempDirectory("dbtest").toFile();
		System.setProperty("user.home", dir.getPath());
	}

	/** Opens a wallet database the way Wallet does: authenticator, challenges, then the responses. */
	static DatabaseGate open(String file, String user, String pw) throws Exception {
		Authenticator a = Database.getAuthenticator(file);
		a.getChallenges(file);
		return a.getConnection(new Object[] {user, pw});
	}

	static RowID find(TableOwnerPermit t, String name) throws Exception {
		Enumeration e = t.select("name", new Object[] {name}, 0);
		return e.hasMoreElements() ? (RowID) e.nextElement() : null;
	}

	/**
	 * A new database: the password is stored hashed, and one stored as typed by an earlier wallet
	 * still logs in; a wrong password is refused; a table made through the owner permit takes
	 * rows, finds them through a unique index (which refuses a duplicate), updates and deletes
	 * them, and the rows are there again after the database is closed and reopened.
	 */
	@Test
	public void tableRowsAndIndexSurviveReopen() throws Exception {
		String file = new File(dir, "alice.wlt").getPath();
		Database.getDefaultAuthenticator().createDatabase(file, null, new Object[] {"alice", "secret"});
		assertFalse("password stored as typed", new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1").contains("secret"));
		PswdAuthRecord before = new PswdAuthRecord();
		before.c1 = "alice";
		before.c2 = "secret";
		before.verify(new Object[] {"alice", "secret"});

		try {
			open(file, "alice", "wrong");
			fail("wrong password accepted");
		} catch (AuthenticationException expected) {
			assertEquals("Invalid Login", expected.getMessage());
		}

		DatabaseGate gate = open(file, "alice", "secret");
		DatabaseOwnerPermit db = gate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
		TableOwnerPermit t = db.createTable("people",
				new TableDescriptor(new String[] {"name", "age"},
						new byte[] {TableDescriptor.STRING_TYPE, TableDescriptor.INTEGER_TYPE}),
				null, null);
		t.addIndex(new IndexDescriptor(t.getTableDescriptor(), "name", true));
		t.createRow(new Object[] {"bob", new Integer(30)});
		t.createRow(new Object[] {"carol", new Integer(41)});
		t.createRow(new Object[] {"dave", new Integer(52)});
		try {
			t.createRow(new Object[] {"carol", new Integer(7)});
			fail("unique index took a duplicate");
		} catch (DuplicateEntryException expected) {
		}

		Row carol = t.readRow(find(t, "carol"));
		assertEquals(new Integer(41), carol.getField(2));
		carol.setField(2, new Integer(42));
		t.updateRow(carol);
		t.deleteRow(find(t, "bob"));
		assertEquals(null, find(t, "bob"));
		((DBGateImpl) gate).closeDatabase();

		gate = open(file, "alice", "secret");
		db = gate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
		Enumeration names = db.tables();
		assertEquals("people", names.nextElement());
		assertFalse(names.hasMoreElements());
		t = db.getTableOwnerPermit(new RoleTicket("D_OWNER"), "people");
		assertEquals(new Integer(42), t.readRow(find(t, "carol")).getField(2));
		assertEquals("dave", t.readRow(find(t, "dave")).getField(1));
		assertEquals(null, find(t, "bob"));
		int rows = 0;
		for (Enumeration e = t.select(null, null, 1); e.hasMoreElements(); e.nextElement())
			rows++;
		assertEquals(2, rows);
		((DBGateImpl) gate).closeDatabase();
	}

	/** An index key part of 128 bytes or more is found again, and a field may be left null. */
	@Test
	public void longKeysAndNullFields() throws Exception {
		String file = new File(dir, "erin.wlt").getPath();
		Database.getDefaultAuthenticator().createDatabase(file, null, new Object[] {"erin", "secret"});
		DatabaseGate gate = open(file, "erin", "secret");
		TableOwnerPermit t = gate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER")).createTable("people",
				new TableDescriptor(new String[] {"name", "age"},
						new byte[] {TableDescriptor.STRING_TYPE, TableDescriptor.INTEGER_TYPE}),
				null, null);
		t.addIndex(new IndexDescriptor(t.getTableDescriptor(), "name", true));
		String longName = new String(new char[130]).replace('\0', 'n');
		t.createRow(new Object[] {longName, new Integer(30)});
		t.createRow(new Object[] {"erin", null});
		assertEquals(new Integer(30), t.readRow(find(t, longName)).getField(2));
		assertEquals(null, t.readRow(find(t, "erin")).getField(2));
		((DBGateImpl) gate).closeDatabase();
	}
}
