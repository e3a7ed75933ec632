/*
 * Serves cas URLs from the installed cassettes. An empty host yields an HTML page listing the
 * cassette directories. A host naming a cassette opens that cassette's jar and returns either the
 * stream of one entry or an HTML listing of a directory inside the jar. connect does this work and
 * leaves the result in the is field, and getInputStream returns that field, calling connect first
 * when not yet connected. Both listing builders sort names case-insensitively with StringCompare,
 * add a text/html content type and wrap the finished page in a string stream.
 */
package javax.commerce.browser.protocols.cas;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.commerce.base.JECF;
import javax.commerce.util.ZipEntryInputStream;

import sun.misc.Sort;
import sun.net.www.MessageHeader;
import sun.net.www.MimeEntry;
import sun.net.www.MimeTable;
import sun.net.www.URLConnection;

/**
 * An URLConnection for cassette ("cas") URLs
 */
public class CasURLConnection extends URLConnection 
{
    /**
     * Host whose directory listings are titled as the base JECF jar rather than as a cassette.
     */
    public static final String JECF_HOST = "jecf";
    
	/**
	 * Set during connect, either to an entry stream or to a generated listing, and returned by
	 * getInputStream.
	 */
	InputStream is;

	CasURLConnection(URL url)
	{
		super(url);
	}

	void dbg(int i) 
	{
		System.out.println("<"+i+">");
	}
	
	
	void dbg(Exception e) 
	{
		System.out.println(e.toString());
		e.printStackTrace(System.out);
	}

	void dbg(String s) 
	{
		System.out.println(s);
	}
	
	
	public void connect() throws IOException 
	{
		String host = url.getHost();
		
		// an empty host gives a listing of all the cassettes
		// currently installed in the system
		File cas_path;
		
		// For host abc this is <wallet home>/cassettes/abc/V1M1/abc.jar; the path is built before
		// the host is checked, but the jar is opened only after isPlainName accepts the host.
		cas_path = new File(JECF.getWalletHome(), "cassettes/" + host + 
		                       "/V1M1/" + host + ".jar");
		
		String urlPath = url.getFile();
        String file;

		// Zip entry names have no leading slash, so /lib/a.class is looked up as lib/a.class;
		// urlPath keeps the slash for error messages and base links.
		if (urlPath.startsWith("/"))
		    file = urlPath.substring(1);
		else
		    file = urlPath;
	
		MessageHeader tmphdr = new MessageHeader();
		MimeTable     mt = MimeTable.getDefaultTable();
		// The type is guessed from the path's file name before it is known whether the path is an
		// entry, a directory or the cassette list; the listing builders add text/html later.
		MimeEntry     me = mt.findByFileName(urlPath);

		if (me != null)
		{
			tmphdr.add("content-type", me.getType());
		}
	
		setProperties(tmphdr);

		if (host == null || host.length() < 1)
		{
			is = getCassettesInputStream(tmphdr,mt,me,
			             new File(JECF.getWalletHome(), "cassettes"), 
			             urlPath);
		}
		else
		{
			// A host with separators or dot segments could name a jar outside the cassettes
			// directory, so it is reported as not found.
			if (!isPlainName(host))
			   throw new FileNotFoundException(urlPath);

			ZipFile zf = new ZipFile( cas_path );
			ZipEntry ze = zf.getEntry(file);

			// If file is empty and no entry has that name, control goes on to the directory
			// listing, where the empty prefix matches every entry.
			if (ze == null && file.length() != 0)
			   throw new FileNotFoundException(urlPath);
			   
			if (ze != null && !ze.isDirectory())
			{
				// ZipEntry.getSize returns -1 when the size is unknown, and that value is then
				// sent as the Content-length.
				tmphdr.add("Content-length",String.valueOf(ze.getSize()));
				is = new BufferedInputStream(new ZipEntryInputStream(cas_path,zf,ze));
			}
			else
			{
				try
				{
					is = getDirectoryInputStream(tmphdr,mt,me,zf,urlPath,file);
					// The listing is already in memory, so the jar can be closed. If building it
					// throws, the trace is printed, is keeps its previous value, and connected is
					// still set.
					zf.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		connected = true;
	}
	
	private static boolean isPlainName(String name)
	{
		// Example: abc passes, while .., a/b, a\b and any name containing the platform path
		// separator fail; the last check rejects a name that File would not keep as the same
		// single name.
		return !name.equals(".") && !name.equals("..")
		       && name.indexOf('/') < 0 && name.indexOf('\\') < 0
		       && name.indexOf(File.separatorChar) < 0
		       && name.indexOf(File.pathSeparatorChar) < 0
		       && new File(name).getName().equals(name);
	}

	InputStream getCassettesInputStream(MessageHeader tmphdr, MimeTable mt,
	        MimeEntry me, File dir, String file) throws IOException
    {
        // first collect the list of cassettes that are installed
        int          file_icon_height; // constant
        int          file_icon_width;  // constant
        StringBuffer html = new StringBuffer();
        String files[] = dir.list();
        
		// File.list returns null when dir is not a readable directory, and that is reported as not
		// found.
		if (files == null)
		    throw new FileNotFoundException(file);

		final StringCompare sc = new StringCompare();

		file_icon_height = Integer.getInteger
		      ("hotjava.file.iconheight", 32 ).intValue();
		
		file_icon_width  = Integer.getInteger
		      ("hotjava.file.iconwidth",  32 ).intValue();
		      
		// Case-insensitive order, so Beta sorts between alpha and gamma.
		Sort.quicksort( files, sc );
		
		// ----------------------------------------------------------------
		// Set the Mime type of the document
		// ----------------------------------------------------------------
			
		tmphdr.add("content-type", "text/html");
		
		// output the page header and title
		// ---------------------------------------------------
		html.append("<HTML><title>");
		        html.append("Installed Cassettes"); 
		html.append("</title>\n");
		
		html.append("<BODY TEXT=\"#FFFFFF\" BGCOLOR=\"#004000\" LINK=\"" +
		     "#FFFF00\" VLINK=\"#80FF80\" ALINK=\"#00FF40\">");
		    
		//  add the base URL to the page
		html.append("<base href=\"" + "cas:/"); 
		html.append( file.substring(file.startsWith("/") ? 1 : 0) );
		
	
		if (file.endsWith("/"))
		{
            html.append("\">");
	    } 
		else 
		{
		    html.append("/\">");
        }
        
	    // Table start
	    html.append("<TABLE BORDER=3 COLS=1 WIDTH=\"100%\" BGCOLOR=\"#000000\">");
	    html.append("<TR><TD>");
        html.append("<CENTER>" +
                    "<img src=\"classpath:/graphics/jecflogo.gif\" width=320 height=146>" +
                    "<br clear=all>" + 
             "<FONT SIZE=+3><b>INSTALLED CASSETTES</b></FONT></CENTER>"); 
        html.append("</TD></TR></TABLE>" +
                      "<br><br>\n");
        
	    String contents_of = "file.hidedotfiles";
	    
	    // Boolean.getBoolean is true only when the system property file.hidedotfiles equals true,
	    // ignoring case.
	    boolean hide_dotfiles = Boolean.getBoolean(contents_of);
		
		html.append("<TABLE BORDER=0 CELLSPACING=8 COLS=3 WIDTH=\"100%\">");
		for (int ii = 0; ii < files.length; ii++) 
		{
		   if (hide_dotfiles && files[ii].indexOf('.') == 0)
		      continue;
		   
		   File casfile = new File( JECF.getWalletHome(), 
		                            "cassettes/" + files[ii]);
		   // Plain files in the cassettes directory are skipped; only directories are listed as
		   // cassettes.
		   if (!casfile.isDirectory())
		      continue;
		   
		   // Rows follow the index in files, counting skipped names. With directories a, b, c and
		   // d, a opens a row, c closes it, and d opens another row that closes because it is the
		   // last index.
		   if (ii % 3 == 0)
           {
           		html.append("<TR ALIGN=CENTER VALIGN=CENTER>");
           }
           
           // output a nice big cell for each cassette 
           html.append("<TD>");
		   html.append("<a href=\"cas://");
		   html.append( files[ii]);
		   html.append("\">"); 
		   html.append("<img src=\"classpath:/graphics/disk64x41.gif\" " + 
		               "width=64 height=41 border=0>"
		               + "<br clear=all>");
		   html.append( files[ii] );
		   html.append("</a><br></TD>\n");
		   
		   if (ii % 3 == 2 || ii == files.length-1)
		   {
		      html.append("</TR>");
		   }
		}
		
		html.append("</TABLE></BODY></HTML>");
		
		is = new StringBufferInputStream(html.toString());
		
		return is;
	}
	
	InputStream getDirectoryInputStream(MessageHeader tmphdr, MimeTable mt,
									MimeEntry me, ZipFile zf,
									String arcname, String entryPath)
		throws IOException
	{

		StringBuffer html = new StringBuffer();

		Enumeration entries = zf.entries();

		Vector vdir = new Vector();

		String subentry;
		ZipEntry ze;
		String q;

		int slash;
		int l;

		q = entryPath;
		l = q.length();

		int file_icon_height;
		int file_icon_width;

		file_icon_height = Integer.getInteger("hotjava.file.iconheight", 32).intValue();
		file_icon_width = Integer.getInteger("hotjava.file.iconwidth", 32).intValue();

		while (entries.hasMoreElements())
		{
			ze = (ZipEntry)entries.nextElement();
			subentry = ze.getName();

			// Check for files that are under this subdirectory.
			if (subentry.startsWith(q))
			{

				// Keep entries with no slashes (files directly in directory) or
				// just one slash at the end (subdirectories)
				subentry = subentry.substring(l);
				slash = subentry.indexOf('/');
				// Example with entryPath lib/: lib/a.class gives a.class and lib/x/ gives x/, and
				// both are kept; lib/x/y.class gives x/y.class and is dropped because its slash is
				// not the last character.
				if (slash < 0 || slash == subentry.length() - 1)
					vdir.addElement(subentry);
			}
		}

		String directory[];

		directory = new String[vdir.size()];
		vdir.copyInto(directory);

		if (directory != null && directory.length > 0)
		{
			final StringCompare sc = new StringCompare();

			String host = url.getHost();

			boolean isJecf = host.equals(JECF_HOST);
			
			Sort.quicksort(directory, sc);

			// Set the Mime type of the document
			tmphdr.add("content-type", "text/html");

			html.append("<HTML><title>");
			if (isJecf) 
			     html.append("JECF Base Introspection");
			else html.append("JECF Cassette Introspection");
		    html.append("</title>\n");

			html.append("<BODY TEXT=\"#FFFFFF\" BGCOLOR=\"#004000\" LINK=\"" +
			                "#AAAA55\" VLINK=\"#80FF80\" ALINK=\"#00FF40\">");

			html.append("<base href=\"cas://" + host + "/"); 
			html.append(arcname.substring(arcname.startsWith("/") ? 1 : 0));

			if (arcname.endsWith("/"))
			{
				html.append("\">");
			}
			else
			{
				html.append("/\">");
			}

            html.append("<CENTER>" +
                 "<img src=\"classpath:/graphics/disk64x41.gif\" width=64 " + 
            	 "height=41 align=middle>&nbsp;&nbsp;<FONT SIZE=+3><b>");
            if (isJecf)
            {
                html.append( url.getHost() + ".jar (BASE JECF JARFILE)");
            }   
            else
            {
                html.append( url.getHost() + "_1.1");
       	    }   
             
            html.append( arcname );
            html.append("</b></FONT></CENTER><br clear=all>" +
                              "<br>\n" +
				"<hr>\n");

		    String contents_of = "file.hidedotfiles";
	    
	        boolean hide_dotfiles = Boolean.getBoolean(contents_of);

			for (int ii = 0; ii < directory.length; ii++)
			{
			   if (hide_dotfiles && directory[ii].indexOf('.') == 0)
			      continue;
			      
				html.append("<img align=middle src=");

				// A name ending in a slash is a subdirectory and gets the folder image; other
				// names use the MIME table's icon for their file name, or a default file icon.
				if (directory[ii].endsWith("/"))
				{
					html.append("\"");
					html.append("classpath:/graphics/disk32x32.gif");
					html.append("\" width=32 height=32>\n");
				}
				else
				{
					String typeIcon = "doc:/lib/images/ftp/file.gif";
					
					me = mt.findByFileName(directory[ii]);
					if (me != null)
					{
						String icon = me.getImageFileName();
						if (icon != null)
						{
							typeIcon = icon;
						}
					}

					html.append("\"");
					html.append(typeIcon);
					html.append("\" width=");
					html.append(file_icon_width);
					html.append(" height=");
					html.append(file_icon_height);
					html.append(">\n");
				}
				
				html.append(" <a href=\"");
				html.append(directory[ii]);
				html.append("\">");
				html.append(directory[ii]);
				html.append("</a><br>");
			}
			html.append("</BODY></HTML>");
			is = new StringBufferInputStream(html.toString());
		}
		else
		{
			// No entry under the path means the jar has no such directory.
			throw new FileNotFoundException(arcname);
		}
		return is;
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		// Connects on first use; the method is synchronized so that concurrent callers do not both
		// run connect.
		if (!connected)
		{
			connect();
		}
		return is;
	}
}
