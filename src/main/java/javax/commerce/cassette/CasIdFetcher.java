/*
 * Downloads a cassette archive on its own thread far enough to read its manifest, and fills an
 * InstallTarget from it. Only the first location is opened. Callers poll getStatus: it stays
 * DOWNLOADING until run ends with DONE, when getTarget is set, or FAILURE, when getException holds
 * the cause and the identifier records the error text.
 */
package javax.commerce.cassette;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sun.tools.jar.Manifest;

public class CasIdFetcher extends Thread
{
  public static final int STATUS_DOWNLOADING=1;
  public static final int STATUS_DONE=2;
  public static final int STATUS_FAILURE=3;

  private URL[] url;
  private int sts;
  private CassetteIdentifier cid;
  private InstallTarget returnTarget;
  private Exception ex;

  CasIdFetcher (URL location,CassetteIdentifier target)
   {
     url=new URL[1];
     url[0]=location;
     sts=STATUS_DOWNLOADING;
     cid=target;
   }

  CasIdFetcher (URL[] locations, CassetteIdentifier target)
   {
     url=locations;
     sts=STATUS_DOWNLOADING;
     cid=target;
   }

  public int getStatus() { return sts; }
  public InstallTarget getTarget() { return returnTarget; }
  public Exception getException() { return ex; }

  public void run() {
    InputStream is=null,bis=null;
    ZipInputStream zis=null;

    InstallTarget target=new InstallTarget();

    try {
      URLConnection connection=url[0].openConnection();
      int cassetteSize = connection.getContentLength();

      // getContentLength returns -1 when the server sends no length, and that value is stored
      // unchanged.
      target.setCassetteSize(cassetteSize);
      target.setIdentifier(cid.getIdentifier());
      target.setLocator(0,url[0]);
      target.setInstallationOptional(cid.getInstallationOptional());

      is=connection.getInputStream();
      bis=new BufferedInputStream(is);
      zis=new ZipInputStream(is);

      ZipEntry entry=null;
      boolean foundOne=false;
      int i=0;
      // Entries are skipped until the manifest is reached, leaving the zip stream positioned on
      // its data.
      while(!foundOne) {
          entry=zis.getNextEntry();
          if(entry==null) break;
	  long csize=entry.getSize();
	  String n=entry.getName();
	  System.out.println("Entry #"+(++i)+" is "+n+" size="+csize);
	  if(n.equals("META-INF/MANIFEST.MF")) { foundOne=true; break; }
      }
      if(!foundOne) throw new Exception("Cannot find Manifest File!");

      ByteArrayOutputStream baos=new ByteArrayOutputStream();
      int len;
      byte buffer[]=new byte[2048];
      while((len=zis.read(buffer,0,buffer.length))!=-1) baos.write(buffer,0,len);
      baos.flush();
      byte mfbb[]=baos.toByteArray();
      baos.close();
      ByteArrayInputStream bais=new ByteArrayInputStream(mfbb);
      Manifest manifest=new Manifest(bais,false);
      bais.close();

      target.parse(manifest);
      returnTarget=target;
      sts=STATUS_DONE;
    } catch (Exception e) { e.printStackTrace(); ex=e; cid.setErrorInInstall(ex.toString()); sts=STATUS_FAILURE; }
    finally {
      if(zis!=null) try { zis.close(); } catch (Exception e) { }
      if(bis!=null) try { bis.close(); } catch (Exception e) { }
      if(is!=null) try { is.close(); } catch (Exception e) { }
    }
  }
}
