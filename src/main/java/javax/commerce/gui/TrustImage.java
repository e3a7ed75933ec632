/*
 * Draws an image with a short line of characters over it in a 9-point font, starting at x 30 on
 * baseline 20. contextShift fills the character line from the code of trust of a
 * WalletAdminPermit. That permit comes from the context's WalletGate with a W_OWNER RoleTicket.
 * message and x are static, so every instance shows the same characters.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gates.WalletGate;

/**
 * Same as CWImage but with trusted text in it.
 */
final class TrustImage extends CWImage {

    final static Font codeFont     = new Font("Helvetica", Font.PLAIN, 9);
    final static Dimension sealSize = new Dimension(120,24);
    static Image trust;
    static String code = "        ";
    static char[] message = code.toCharArray();
    static int x = 30;

    WalletGate wgate;
    WalletAdminPermit wap;

    TrustImage(Image i) {
		super.setImage(i);
	}


    public void contextShift() {
        super.contextShift();
        // Once a permit has been obtained the lookup is skipped; on failure the stack trace is
        // printed and message keeps its previous value.
        if (wap != null) return;
        try{
            wgate = (WalletGate)context.getGate((walletGateClass != null) ? walletGateClass : (walletGateClass = classForName("javax.commerce.gates.WalletGate")));
            RoleTicket  tob = new RoleTicket("W_OWNER");
            wap = wgate.getWalletAdminPermit(tob);
            message = wap.getCodeOfTrust().toCharArray();
        }
        catch(Exception e){
        	System.out.println("Printing Stack trace in contextShift, TrustImage.java");
            e.printStackTrace();
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.black);
        g.setFont(codeFont);
        FontMetrics fontmets = g.getFontMetrics(codeFont);
        for (int i=0; i < message.length; i++) {
            int cw = fontmets.charsWidth(message, i, 1);
            int ha = fontmets.getMaxAscent() , hd = fontmets.getMaxDescent();
            int mt = fontmets.getLeading();
            g.drawChars(message, i, 1, x, 20);
            // Each character advances by its own width plus twice the font leading; x is reset to
            // 30 after the loop for the next paint.
            x = x + cw + 2 * mt;
        }
        x = 30;
    }
    
    static Class walletGateClass;
    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError;
     * contextShift caches the result in walletGateClass.
     */
    static Class classForName(String className) {
    	try {
    	    return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    	    throw new NoClassDefFoundError(e.getMessage());
    	}
	}

}
