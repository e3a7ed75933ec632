/*
 * Links one instrument to a list of protocols reached by index, each with a name, an icon at a
 * requested size and a Protocol object. One index is held as the current protocol;
 * setCurrentProtocolIndex chooses it and may throw ArrayIndexOutOfBoundsException, and the
 * getCurrent methods read it.
 */
package javax.commerce.gates;

import java.awt.Image;

import javax.commerce.beans.CommerceBeanException;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.Protocol;

public interface IPRelations  {
    
    public Image getInstrumentIcon(int size);
    public Class getInstrumentClass();
    public Instrument getInstrument() throws CommerceBeanException;
    public String getInstrumentName();
    
    public int getProtocolCount();
    public Image getProtocolIcon(int ipindex, int size);
    public Protocol getProtocolClass(int pindex);
    public Protocol getProtocol(int pindex) throws CommerceBeanException;
    public String getProtocolName(int pindex) throws CommerceBeanException;
    
    public int getCurrentProtocolIndex();
    public void setCurrentProtocolIndex(int pindex) throws ArrayIndexOutOfBoundsException;
    public Protocol getCurrentProtocol() throws CommerceBeanException;
    public String getCurrentProtocolName();
    
    public void dispose();	// let go of memory in an invisible way
}
