package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * DatabaseConnection represents a connection to a database file.
 *
 * @see Row
 */
public abstract interface DatabaseConnection
{

	/* ABSTRACT
	 *
	 * Create a table with the given name and fields.
	 */
	public abstract Table createTable(String name, TableDescriptor fields)
			throws IOException;

	/* ABSTRACT
	 *
	 * Get the table specified, so operations like insert, delete and
	 * creating secondary keys can be carried out.
	 */
	public abstract Table getTable(String name)
			throws IOException;

	/* ABSTRACT
	 *
	 * Delete a table from the database.
	 */
	public abstract void deleteTable(String name)
			throws IOException;

	/* ABSTRACT
	 *
	 * Get an enumeration of tables.
	 */
	public Enumeration tables()
			throws IOException;
	
	/**
	 * Maps a table id back to its name; an unknown id gives TableNotFoundException.
	 */
	public String getTableName(long id) throws TableNotFoundException;
	
	/**
	 * Cursor brackets each write in autocommit mode with beginTransaction and then commit or
	 * rollback.
	 */
	public abstract void beginTransaction() throws IOException;
	public abstract void commit() throws IOException;
	public abstract void rollback() throws IOException;

	/*
	 *  Internal utility functions
	 */

	public abstract DatabaseConnection openNewConnection() throws IOException;
	public abstract void closeDatabase() throws IOException;

	public abstract void analyze(PrintStream p, int level)
			throws IOException;

}
