package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * A connection to a database file: the tables named in the table
 * directory (reserved record 0) of one record manager.
 *
 * @see DatabaseConnection
 * @see TableDirectory
 */
class DBConnectImpl implements DatabaseConnection
{
	/**
	 * Shared with every connection opened from this one; its sync object serializes changes to the
	 * table directory.
	 */
	private RecordManager mgr;
	private Authenticator authenticator;

	/**
	 * The transaction in progress; stays null while the record manager
	 * hands out none.
	 */
	private Transaction transaction;

	DBConnectImpl(RecordManager mgr, Authenticator authenticator)
	{
		this.mgr = mgr;
		this.authenticator = authenticator;
	}

	/**
	 * Returns the table directory kept in reserved record 0, creating it
	 * in a new database.
	 */
	static TableDirectory getTableDirectory(RecordManager mgr)
			throws IOException
	{
		// Held across the read and the create, so two threads cannot both create record 0.
		synchronized (mgr.getSyncObject()) {
			try {
				return (TableDirectory)mgr.cachedRead(Database.RECORD_TABLE_DIRECTORY);
			} catch (DeletedBrickException e) {
				// record 0 does not exist yet: no table was ever created
				TableDirectory td = new TableDirectory();
				td.setRecordManager(mgr);
				// Written at the fixed id rather than a new one, so every connection finds the
				// directory in record 0.
				mgr.createRecord(td, Database.RECORD_TABLE_DIRECTORY.longValue());
				// Returned through the cache, as in the try branch.
				return (TableDirectory)mgr.cachedRead(Database.RECORD_TABLE_DIRECTORY);
			}
		}
	}

	Record cachedRead(Long l) throws IOException
	{
		return mgr.cachedRead(l);
	}

	/*
	 * Create the table record with its default "RecordID" index and
	 * enter it in the table directory.
	 */
	public Table createTable(String name, TableDescriptor fields)
			throws IOException
	{
		Long id;
		// The name check, the record creation and the directory entry happen under one lock, so
		// two creates of the same name cannot both pass the check.
		synchronized (mgr.getSyncObject()) {
			TableDirectory td = getTableDirectory(mgr);
			if (td.get(name) != null) {
				throw new TableExistsException(name);
			}

			IndexDescriptor defaultIndex = new IndexDescriptor(fields);
			Index index = defaultIndex.makeNakedIndex();
			index.setRecordManager(mgr);
			// The index record is written first, so its id is in the descriptor before the table
			// record is created.
			defaultIndex.setIndexId(mgr.createRecord(index));

			TableImpl table = new TableImpl(name, fields, defaultIndex);
			table.setRecordManager(mgr);
			id = new Long(mgr.createRecord(table));

			td.put(name, id);
		}
		// The facade holds only the record id and reads the table later through this connection.
		return new TableFacade(this, id);
	}

	public Table getTable(String name)
			throws IOException
	{
		Long id = getTableDirectory(mgr).get(name);
		if (id == null) {
			throw new TableNotFoundException(name);
		}
		return new TableFacade(this, id);
	}

	public void deleteTable(String name)
			throws IOException
	{
		synchronized (mgr.getSyncObject()) {
			Long id = getTableDirectory(mgr).get(name);
			if (id == null) {
				throw new TableNotFoundException(name);
			}
			// removes the name from the directory
			((TableImpl)mgr.cachedRead(id)).delete();
			// The record is freed only after delete() has run on it.
			mgr.deleteRecord(id.longValue());
		}
	}

	public Enumeration tables()
			throws IOException
	{
		return getTableDirectory(mgr).keys();
	}

	/**
	 * A linear scan of the directory. An IOException while reading it is reported as
	 * TableNotFoundException, with its text as the message.
	 */
	public String getTableName(long id) throws TableNotFoundException
	{
		TableDirectory td;
		try {
			td = getTableDirectory(mgr);
		} catch (IOException e) {
			throw new TableNotFoundException(e.toString());
		}
		Enumeration e = td.keys();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			Long l = td.get(name);
			if (l != null && l.longValue() == id) {
				return name;
			}
		}
		throw new TableNotFoundException("No table with id "+id);
	}

	public void beginTransaction() throws IOException
	{
		// Replaces any transaction already held; the old one is neither committed nor rolled back
		// here.
		transaction = mgr.createTransaction();
	}

	public void commit() throws IOException
	{
		// With no transaction in progress this does nothing.
		if (transaction != null) {
			transaction.commit();
			transaction = null;
		}
	}

	public void rollback() throws IOException
	{
		if (transaction != null) {
			transaction.rollback();
			transaction = null;
		}
	}

	/*
	 * A new connection to the same database file.
	 */
	public DatabaseConnection openNewConnection() throws IOException
	{
		// Shares the record manager, so closing either connection closes the file for both; the
		// transaction is not shared.
		return new DBConnectImpl(mgr, authenticator);
	}

	public void closeDatabase() throws IOException
	{
		mgr.close();
	}

	void consistencyCheck(PrintStream out) throws IOException
	{
		mgr.consistencyCheck(out);
	}

	void dump(PrintStream out, int level) throws IOException
	{
		mgr.dump(out, level);
	}

	/*
	 * Check and dump the record file, then list the tables.
	 */
	public void analyze(PrintStream p, int level)
			throws IOException
	{
		consistencyCheck(p);
		dump(p, level);

		p.println("\n\nDATABASE TABLES: ");
		Enumeration e = tables();
		while (e.hasMoreElements()) {
			String tname = (String)e.nextElement();
			Table t = getTable(tname);
			p.println(t.toString());
			p.println("");
		}
	}
}
