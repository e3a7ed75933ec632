/*
 * Copies every write, flush and close onto two output streams, always to tee1 first and then to
 * tee2.
 */
package javax.commerce.connection;

import java.io.IOException;
import java.io.OutputStream;

public class OutputTee
    extends OutputStream
{
    OutputStream tee1;
    OutputStream tee2;

    /**
     * Fixed at false, so debugOut prints nothing.
     */
    static final boolean debugTee = false;

    OutputTee(OutputStream tee1, OutputStream tee2) {
        debugOut("OutputTee("+tee1+", "+tee2+");");
        this.tee1 = tee1;
        this.tee2 = tee2;
    }

    void debugOut(String s) {
        if (debugTee) System.out.println(s);
    }


    public void close() throws IOException {
        debugOut(this+".close();");
        // If tee1 throws, the call ends before tee2 is reached.
        tee1.close();
        tee2.close();
    }

    public void flush() throws IOException {
        debugOut(this+".flush();");
        tee1.flush();
        tee2.flush();
    }

    public void write(int b) throws IOException {
        debugOut(this+".write(int "+b+");");
        tee1.write(b);
        tee2.write(b);
    }

    public void write(byte[] b) throws IOException {
        debugOut(this+".write(b[0.."+(b.length-1)+"]);");
        tee1.write(b);
        tee2.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        debugOut(this+".write(b["+off+".."+(b.length-1-off)+"], "+
                 off+", "+len+");");
        debugOut("tee1="+tee1);
        debugOut("tee2="+tee2);
        // The same slice goes to both streams, so each receives identical bytes in the same order
        // of calls.
        tee1.write(b,off,len);
        tee2.write(b,off,len);
    }
}
