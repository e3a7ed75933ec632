/*
 * Renders a wallet database as HTML pages for wallet: URLs. connect splits the host into wallet,
 * user id and role. It opens that wallet's file through its Authenticator and gets an owner
 * permit. The URL path then chooses the page: an empty path gives the table listing,
 * ANALYSIS_CONSTANT gives the analysis report, and any other path shows one table, optionally
 * written as "table:recordId". The chosen builder puts its page in the content field, connect
 * closes the database in a finally block, and getInputStream connects on first use and returns
 * that stream.
 */
package javax.commerce.browser.protocols.wallet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.commerce.base.JECF;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.cassette.Ticket;
import javax.commerce.database.AuthenticationException;
import javax.commerce.database.Authenticator;
import javax.commerce.database.Database;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.Row;
import javax.commerce.database.RowID;
import javax.commerce.database.TableUserPermit;
import javax.commerce.gates.DatabaseGate;

import sun.misc.Sort;
import sun.net.www.MessageHeader;
import sun.net.www.MimeTable;
import sun.net.www.URLConnection;

public class WalletURLConnection extends URLConnection {
    /**
     * Path that selects the analysis page. It is checked before table names, so a table with
     * exactly this name is never shown through the path.
     */
    public static final String ANALYSIS_CONSTANT = "DBANALYSIS";

    /**
     * Page stream set during connect by one of the page builders and returned by getInputStream.
     */
    InputStream content;
    
    WalletURLConnection(URL url) {
	super(url);
    }

    void dbg(int c) {
	System.out.println("<"+c+">");
    }
    void dbg(Exception ex) {
	System.out.println(ex.toString());
	ex.printStackTrace(System.out);
    }
    void dbg(String s) {
	System.out.println(s);
    }

    @Override
	public void connect() throws IOException {

	String host = url.getHost();

	String wallet,userid,role;
	wallet = host;
	userid = new String();
	role = new String();
	if (wallet == null || wallet.length()<1)
	    throw new java.io.FileNotFoundException("No wallet database specified");
	
	int i;

	// Host is wallet[.userid[.role]]: "shop.alice.buyer" gives wallet "shop", userid "alice", role
	// "buyer"; "shop.alice" leaves role empty; "a.b.c.d" gives role "c.d". A dot at index 0 fails
	// i>0, so ".x" is used whole as the wallet name.
	i = wallet.indexOf('.');
	if (i>0) {
	    wallet = host.substring(0,i);
	    String z = host.substring(i+1);
	    i = z.indexOf('.');
	    if (i>0) {
		role = z.substring(i+1);
		z = z.substring(0,i);
		userid = z;
	    } else {
		userid = z;
	    }
	}

	// Wallet files live under the wallet home as <wallet>.wlt, for example "shop.wlt".
	String fileName = JECF.getWalletHome()+File.separator+wallet+".wlt";

	String ownerRole = "D_OWNER";

	DatabaseGate g = null;
	try {
	    Authenticator a = Database.getAuthenticator(fileName);
	    Object[] authkeys;

	    a.getChallenges(fileName);

	    // The authenticator receives the keys in this order: user id first, then role.
	    Vector v = new Vector();
	    v.addElement(userid);
	    v.addElement(role);
	    authkeys = v.toArray();
	    
	    g = a.getConnection(authkeys);
	    
	} catch (AuthenticationException ae) {
	    // Authentication failures reach the caller as IOException carrying the original
	    // exception's text.
	    ae.printStackTrace();
	    throw new IOException(ae.toString());
	}

	// The owner permit is always requested with a "D_OWNER" role ticket, whatever role the URL
	// named.
	RoleTicket t = new RoleTicket(ownerRole);

	DatabaseOwnerPermit dop;
	try {
	    dop = g.getDatabaseOwnerPermit(t);
	} catch (javax.commerce.cassette.TicketNotValidException e) {
	    throw new java.io.FileNotFoundException("Ticket not valid? for "+fileName);
	}

	String spec = url.getFile();
	// Dropping one leading slash makes "/" and "" both select the listing, and "/Orders:12" become
	// "Orders:12".
	if (spec.length()>0 && spec.charAt(0)=='/')
	    spec = spec.substring(1);

	MessageHeader h = new MessageHeader();
	MimeTable.getDefaultTable();

	setProperties(h);

	try {
	if (spec.length()<1) {
	    content = getTables(h,dop,fileName,host);
	} else if (spec.equals(ANALYSIS_CONSTANT)) {
	    content = getAnalysis(h,dop,fileName,host);
	} else {
	    content = getTable(h,dop,t,fileName,host,spec);
	}
	
	} finally {
	// Errors from closing are ignored, so an exception from a page builder is the one that
	// propagates.
	try {
	    dop.closeDatabase();
	} catch (Exception ex) { }
	}

	// Set only after a page was built; a failed connect leaves it false, so the next
	// getInputStream tries again.
	connected = true;
    }
    
    /**
     * Builds one table's page. "Orders:12" shows table "Orders" with record 12 highlighted. If the
     * text after the colon is not a number, wanted stays -1. A colon at index 0 fails i>0, so the
     * whole spec is used as the table name.
     */
    InputStream getTable(MessageHeader h,
			 DatabaseOwnerPermit dop,
			 Ticket t,
			 String fileName,
			 String host,
			 String spec) throws IOException {
	
	long wanted = -1;
	int i;
	String tableName;
	i = spec.indexOf(':');
	if (i>0) {
	    tableName = spec.substring(0,i);
	    try {
		wanted = Long.valueOf(
		    spec.substring(i+1)
		    ).longValue();
		} catch (NumberFormatException nfe) { };
	} else {
	    tableName = spec;
	}
	
	TableUserPermit tp;
	try {
	    // Any failure to get the table permit becomes FileNotFoundException naming the table.
	    tp = dop.getTableOwnerPermit(tableName);
	} catch (Exception ex) {
	    throw new java.io.FileNotFoundException("Cannot find table "+
						    tableName);
	}
	
	String[] fieldNames = tp.getTableDescriptor().getFieldNames();
	int fieldLen = fieldNames.length;
	StringBuffer sb = new StringBuffer();

	h.add("content-type","text/html");
	sb.append("<title>");
	sb.append("Database Table");
	sb.append("</title>\n");
	sb.append("<BODY TEXT=\"#FFFFFF\" BGCOLOR=\"#000000\" LINK=\"#FFFF00\" VLINK=\"#80FF80\" ALINK=\"#00FF40\">");
	sb.append("<base href=\"wallet://"+host+"/"+tableName+"\">");
	sb.append("<CENTER><img src=\"classpath:/graphics/cylinder64x64.jpg\" width=64 height=64 align=middle><FONT SIZE=+3><b> "+
		  tableName+"</b></FONT></CENTER><br>");
	sb.append("<FONT SIZE=-1><pre>\n");
	sb.append(tp.describe());
	sb.append("</pre></FONT><br><hr>\n");

	// Field 0 gets no column of its own; the first column shows the record id instead. With
	// fieldLen 4 that is 1 + 3 = 4 columns, matching COLS.
	sb.append("<TABLE BORDER=1 COLS="+fieldLen+" WIDTH=\"100%\">");
	sb.append("<TR ALIGN=CENTER VALIGN=CENTER BGCOLOR=\"#3366FF\">");
	sb.append("<TD><b>");
		sb.append("Rec ID");
		sb.append("</b></TD>\n");
	for (i=1;i<fieldLen;i++) {
	    sb.append("<TD><b>");
	    sb.append(fieldNames[i]);
	    sb.append("</b></TD>\n");
	}
	sb.append("</TR>");

	Enumeration enumeration = tp.select(null,null,1); // select all rows
	while(enumeration.hasMoreElements()) {
	    RowID rid  = (RowID)enumeration.nextElement();
	    Row   r    = tp.readRow(rid);
	    // The row whose record id matches the requested one gets a red background; all other rows
	    // are grey.
	    if (rid.getRecordId() == wanted)
		sb.append("<TR ALIGN=CENTER BGCOLOR=\"#AA0000\">");
	    else
		sb.append("<TR ALIGN=CENTER BGCOLOR=\"#666666\">");
   		sb.append("<TD>");
		long rlong = rid.getRecordId();
		// The id prints as its high 32 bits, a colon, then its low 32 bits as an int. For example
		// 0x0000000300000005 prints as 3:5.
		sb.append(((rlong>>32)&0xffffffff)+":"+((int)((rlong&0xffffffff))));
		sb.append("</TD\n");
	    for (i=1;i<fieldLen;i++) {
		Object v = r.getField(i);
		sb.append("<TD>");
		// A field holding a RowID links to the referenced row's own table page, in the form
		// table:recordId, opened in the checklink window.
		if (v instanceof RowID) {
		    RowID srid = (RowID)v;
		    if (i==0)
			sb.append(":"+srid.getRecordId());
		    else {
			/* try to make a link to the table */
			try {
			    sb.append
				("<a href=\"wallet://"+host+"/"
				 + srid.tableName(dop)+":"+srid.getRecordId()
				 +"\" target=checklink>");

			    sb.append(srid.toString(dop));
			    sb.append("</a>");
			} catch (NoSuchElementException ee) {
			    // If the referenced table name can't be resolved, the reference is printed as
			    // plain text.
			    sb.append(srid.toString(dop));
			}
		    }
		} else {
		    sb.append(v.toString());
		}
		sb.append("</TD>\n");
	    }
	    sb.append("</TR>");
	}
	sb.append("</TABLE>");

	content = new StringBufferInputStream(sb.toString());

	return content;
    }

    
    /**
     * Lists every table name in the wallet, sorted without regard to case. Each name links to its
     * table page under an icon, and a link to the analysis page sits at the top.
     */
    InputStream getTables(MessageHeader h,
			  DatabaseOwnerPermit dop,
			  String fileName,
			  String host) throws IOException {
	int i;

	StringBuffer sb = new StringBuffer();


	Vector v;
	v = new Vector();
	
	Enumeration e = dop.tables();

	while(e.hasMoreElements())
	    v.addElement((String)e.nextElement());

	String tables[] = new String[v.size()];
	       
	v.copyInto(tables);

	Object compare = new StringCompare();

	int maxHeight = 64;
	int maxWidth  = 64;

	// The case-insensitive sort puts "accounts" before "Budget", although a plain String sort puts
	// "Budget" first.
	Sort.quicksort(tables,(sun.misc.Compare)compare);

	h.add("content-type","text/html");
	sb.append("<title>");
	sb.append("Database Table Listing");
	sb.append("</title>\n");
	sb.append("<BODY TEXT=\"#FFFFFF\" BGCOLOR=\"#000000\" LINK=\"#FFFF00\" VLINK=\"#80FF80\" ALINK=\"#00FF40\">");
	sb.append("<base href=\"wallet://"+host+"/\">");
	sb.append("<CENTER><img src=\"classpath:/graphics/jecflogo.gif\" width=320 height=146><br clear=all><FONT SIZE=+3><b>Database Tables in User Wallet \""+
		  fileName+"\"</b></FONT></CENTER><br>");
	sb.append("<CENTER><a href=\"wallet://"+host+"/"+ANALYSIS_CONSTANT
		  +"\">");
	sb.append("Click here for Full Analysis of Database</a></CENTER><br>");
	sb.append("<hr>\n");

	sb.append("<TABLE BORDER=0 COLS=3 WIDTH=\"100%\">");

	// Three cells per row: a row opens when i%3 is 0 and closes when i%3 is 2 or at the last name.
	// Four tables give rows {0,1,2} and {3}; with no tables the HTML table has no rows.
	for (i=0;i<tables.length;i++) {
	    if ((i%3)==0)
		sb.append("<TR ALIGN=CENTER VALIGN=CENTER>");
	    sb.append("<TD>");
	    sb.append(" <a href=\"wallet://"+host+"/");
	    sb.append(tables[i]);
	    sb.append("\">");
	    sb.append("<img src=\"");
	    sb.append("classpath:/graphics/cylinder64x64.jpg\" width="+maxWidth
		      +" height="+maxHeight+" border=0><br clear=all>");
	    sb.append(tables[i]);
	    sb.append("</a></TD>");
	    if ((i%3)==2 || i==tables.length-1)
		sb.append("</TR>");
	}
     
	sb.append("</TABLE>");

	content = new StringBufferInputStream(sb.toString());
	return content;
    }

    InputStream getAnalysis(MessageHeader h,
			    DatabaseOwnerPermit dop,
			    String fileName,
			    String host)  throws IOException {

	StringBuffer sb = new StringBuffer();

	h.add("content-type","text/html");
	sb.append("<title>");
	sb.append("Database Analysis");
	sb.append("</title>\n");
	sb.append("<BODY TEXT=\"#FFFFFF\" BGCOLOR=\"#000000\" LINK=\"#FFFF00\" VLINK=\"#80FF80\" ALINK=\"#00FF40\">");
	sb.append("<base href=\"wallet://"+host+"/\">");
	sb.append("<CENTER><img src=\"classpath:/graphics/jecflogo.gif\" width=320 height=146><br clear=all><FONT SIZE=+3><b>Database Analysis of User Wallet \""+
		  fileName+"\"</b></FONT></CENTER><br>");
	sb.append("<hr>\n");

	sb.append("<pre>");
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	// The analysis report is written to an in-memory buffer, then decoded with the platform
	// default charset and placed inside the pre block.
	dop.analyze(new PrintStream(baos),1);

	byte[] ba = baos.toByteArray();

	String xx = new String(ba);

	sb.append(xx+"</pre>");

	content = new StringBufferInputStream(sb.toString());
	return content;
    }

    @Override
	public synchronized InputStream getInputStream() throws IOException {
	try {
	    if (!connected)
		connect();
	    return content;
	} catch (IOException ie) {
	    ie.printStackTrace(System.out);
	    throw ie;
	}
    }
}
