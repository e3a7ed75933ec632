/*
 * Command-line tool that opens a database file with a user name and password, checks its
 * consistency, dumps it to standard output at level 1, then prints every table the connection
 * lists.
 */
package javax.commerce.database;

import java.util.Enumeration;

public class DBDump
{

		DatabaseConnection thedb;
		boolean error = false;
		int num;
		boolean debug = false;

		void usage ()
		{
				System.out.println("usage:\n--------\nDBDump -db file -user username -pw password\n\n");
				System.exit(1);
		}

		public static void main (String argv[])
		{
				try {
					new DBDump(argv);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		public DBDump(String argv[])
			throws Exception
		{
				String s_db = null;
				String s_user = null;
				String s_pw = null;

				// Each flag takes the next argument as its value, and a repeated flag keeps the
				// last one; a flag given as the final argument makes argv[i+1] throw, which main
				// prints.
				for (int i=0; i<argv.length; ++i) {
					if (argv[i].equals("-db")) {
						s_db = argv[i+1];
					} else if (argv[i].equals("-user")) {
						s_user = argv[i+1];
					} else if (argv[i].equals("-pw")) {
						s_pw = argv[i+1];
					}
				}

				// usage() exits the process, so the code below never runs without a path.
				if (s_db == null) {
					usage();
				}

				Authenticator password = Database.getAuthenticator(s_db);
				password.getChallenges(s_db);
				// The cast reaches the package-private getConnection of DBGateImpl.
				thedb = ((DBGateImpl)password.getConnection(new Object[] {s_user, s_pw})).getConnection();

				((DBConnectImpl)thedb).consistencyCheck(System.out);
				((DBConnectImpl)thedb).dump(System.out, 1);

				// TABLES
				System.out.println("\n\nDATABASE TABLES: ");
				Enumeration e = thedb.tables();
				while (e.hasMoreElements())
				{
					String tname = (String)e.nextElement();
					Table t = thedb.getTable(tname);
					System.out.println(t.toString());
					System.out.println("");
				}

		}


}
