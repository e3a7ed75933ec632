/*
 * Read-side cassette permit: given a CassetteIdentifier it finds the cassette's jar file, MD5
 * value and locator URL; given a BeanID it loads that bean's class; it can also enumerate every
 * cassette. Lookups declare NoSuchItemException for unknown items as well as IOException.
 */
package javax.commerce.gates;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;

import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.database.NoSuchItemException;

public interface CassetteUserPermit{
    // locate jar files
    public File getCassetteJarFile (CassetteIdentifier ci) throws NoSuchItemException, IOException;
    public Serializable getCassetteMD5 (CassetteIdentifier ci) throws NoSuchItemException, IOException;
    public URL getCassetteLocator (CassetteIdentifier ci) throws NoSuchItemException, IOException;

    // load classes:
    public Class loadBeanClassByID (BeanID bid) throws NoSuchItemException, IOException;
    public Enumeration cassettes(); // CassetteFileRecords
}
