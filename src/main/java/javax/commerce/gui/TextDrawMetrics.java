/*
 * Breaks a text into lines that fit a given pixel width and draws them into a rectangle. Lines can
 * be left, centred or right aligned, optionally underlined, spaced by y_spacing, and indented
 * after the first. measureDraw does the splitting, using cutString to find how much of the
 * remaining text fits, and caches the line strings, their widths and the total height. draw and
 * drawCentered re-measure only when that cache is empty or the font changed, and setText and
 * setWidth clear the cache. The drawing and measuring methods are synchronized on the instance
 * because they all read and write this shared cache.
 */
package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public class TextDrawMetrics implements Serializable{
    /**
     * Starting capacity of the temporary line arrays in measureDraw; they double whenever a text
     * produces more lines.
     */
    private static final int INIT_ARRAY_SZ = 512;    
    public static final int LEFT = 0;
    public static final int CENTERED = 1;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    /**
     * The low two bits of alignment choose LEFT, CENTER or RIGHT, and SINGLELINE and UNDERLINE are
     * flag bits OR-ed on top, so RIGHT | UNDERLINE gives 0x0A.
     */
    public static final int MASK = 0x03;
    public static final int SINGLELINE = 0x04;
    public static final int UNDERLINE = 0x08;


    /**
     * Keeps the string exactly as passed to setText so a repeat call with the same string can skip
     * the work; text holds the copy with tabs expanded.
     */
    private String pre_stripped_text;
    private String text;
    private Font font;
    private int width;
    private int x_indent;
    private int y_spacing;
    /**
     * cuts and widths are parallel arrays with one entry per laid-out line; cuts is null whenever
     * a new measurement is needed, and totalHeight is -1 until one is made.
     */
    private String[] cuts;
    private int[] widths;
    private int totalHeight;
    private int alignment;


    public TextDrawMetrics(String text,
                            int width,
                            int y_spacing,
                            int x_indent,
                            int alignment) {        
        setText(text);
        setWidth(width);
        this.y_spacing = y_spacing;
        this.x_indent = x_indent;
        this.alignment = alignment;
        this.cuts = null;
        this.font = null;
        this.totalHeight = -1;
    }


    /**
     * Leaves width at -1, so setWidth or a draw with a rectangle must come before measureDraw,
     * which rejects widths of zero or less; spacing defaults to 2 pixels and alignment to LEFT.
     */
    public TextDrawMetrics(String text) {        
        setText(text);
        this.width = -1;
        this.y_spacing = 2;
        this.x_indent = 0;
        this.alignment = 0;
        this.cuts = null;
        this.font = null;
        this.totalHeight = -1;
    }

    public void setAlignment(int alignment){
        this.alignment = alignment;
    }

    public int getAlignment(){
        return this.alignment;
    }


    public void setText(String text) {
        // Returns early when the string equals the last one given, keeping the cached lines; a
        // null text ends in a NullPointerException.
        if(this.pre_stripped_text!=null && text.equals(this.pre_stripped_text)) return;
        this.pre_stripped_text = text;
        String lf_text = text;
        int i ;
        
        // Replaces one tab per pass with three spaces, so "a\tb" becomes "a   b".
        while((i = lf_text.indexOf('\t'))>=0){
            lf_text = lf_text.substring(0,i) + "   " + lf_text.substring(i+1);
        }
        this.text = lf_text;
        this.cuts = null;
        this.totalHeight = -1;
    }


    public String getText() {
        return this.text;
    }


    public void setWidth(int width) {
        // An unchanged width keeps the cache; any other value drops cuts, widths and height.
        if (width == this.width) return;
            this.cuts = null;
            this.widths = null;
            this.totalHeight = -1;        
        this.width = width;
    }


    public int getWidth() {
        return this.width;
    }


    /**
     * Compares width, indent, spacing, expanded text and font; alignment and the cached lines take
     * no part.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TextDrawMetrics))
            return false;
        TextDrawMetrics other = (TextDrawMetrics) obj;
        if ((other.width == width) &&
            (other.x_indent == x_indent) &&
            (other.y_spacing == y_spacing) &&
            other.text.equals(text) &&
            (other.font == null ? font == null : other.font.equals(font)))
            return true;
        return false;
    }


    public final synchronized int drawCentered(Graphics g,
                                               Rectangle r) 
        throws Exception
    {
        // Uses whatever font is already set on g.
        return drawCentered(g, g.getFont(), r);
    }


    public final synchronized int drawCentered(Graphics g,
                                               Font fnt,
                                               Rectangle r) 
        throws Exception
    {
        g.setFont(fnt);
        FontMetrics fm  = g.getFontMetrics(fnt);
        
        // Adopts the box width first so the measurement below wraps to it.
        if (r.width != this.width) this.setWidth(r.width);

        if((alignment & SINGLELINE)==0){ // multiline mode
            // Measures the block height and shifts the box down by half the free space: box height
            // 100 and text height 34 give dy 33, and the return is that offset plus the height
            // draw reports.
            int th = measureDraw(fm);                
            int dy =  (r.height - th)/2 ;
            return draw(g, fnt, new Rectangle(r.x, r.y + dy, r.width, r.height)) + dy;
        }
        else{ // single line mode
            // SINGLELINE draws the whole text on one vertically centred line with no wrapping.
            return drawSingleLine(g,fm,text,r,this.y_spacing,this.x_indent, this.alignment);
            
        }

    }


    public final synchronized int draw(Graphics g,
                                       Rectangle r) 
        throws Exception
    {
        return draw(g, g.getFont(), r);
    }


    public final synchronized int draw(Graphics g,
                                       Font fnt,
                                       Rectangle r) 
        throws Exception
    {

        // Empty or negative boxes raise a plain Exception before anything is set on g.
        if (r.width <= 0 || r.height <= 0)
            throw new Exception("Bad bounds in measureDraw : (" + r.x +
                                "," + r.y + "," + r.width + "," +
                                r.height + ")");
        g.setFont(fnt);
        FontMetrics fm  = g.getFontMetrics(fnt);

        if (r.width != this.width) this.setWidth(r.width);
        // Re-measures when setText or setWidth cleared the cuts or when a different font is
        // passed; otherwise the cached lines are reused.
        if (cuts == null || font == null || !fnt.equals(font))
            measureDraw(fm);
        String s;
        int dx = 0;
        int dy = 0;
        int bh = r.height;
        int bw = r.width;
        int cwdt;
        // Each line advances by the font height plus y_spacing, and yshift moves from the top of a
        // line to the baseline that drawString expects.
        int ch = fm.getHeight();
        int yshift = fm.getAscent();
        // Underlines are drawn this many pixels below the baseline.
        int HEIGHT_DIV = 2;
        boolean underline = ((this.alignment & UNDERLINE)>0);

        switch (this.alignment & MASK) {
        case LEFT:
            // Lines are drawn only while the next line's top is inside the box height, so text
            // taller than the box is cut off; the first line starts at dx 0 and later ones at
            // x_indent.
            for (int i = 0; (i < cuts.length) && (dy < bh); i++) {
                cwdt = widths[i];
                s = cuts[i];
                g.drawString(s, r.x + dx, r.y + dy + yshift);
                if(underline) {
                    g.drawLine(r.x + dx, r.y + dy + yshift+HEIGHT_DIV, r.x + dx + cwdt, r.y + dy + yshift+HEIGHT_DIV);
                }
                dy += ch + y_spacing;
                dx = x_indent;
            }
            break;
        case CENTERED:
            for (int i = 0; (i < cuts.length) && (dy < bh); i++) {
                cwdt = widths[i];
                s = cuts[i];
                // With bw 200, dx 10 and a 60-pixel line, the line is centred in the width left
                // after the indent, at r.x + 10 + 65.
                g.drawString(s, r.x + dx + (bw - dx - cwdt)/2, // centering rather than leveling
                                  r.y + dy + yshift);
                if(underline) {
                    g.drawLine(r.x + dx + (bw - dx - cwdt)/2, 
                                r.y + dy + yshift + HEIGHT_DIV, 
                                r.x + dx + (bw - dx - cwdt)/2 + cwdt, 
                                r.y + dy + yshift+HEIGHT_DIV);
                }
                dy += ch + y_spacing;
                dx = x_indent;
            }
            break;
        case RIGHT:
            for (int i = 0; (i < cuts.length) && (dy < bh); i++) {
                cwdt = widths[i];
                s = cuts[i];
                // Puts the end of each line on the box's right edge and does not apply x_indent.
                g.drawString(s, r.x + bw - cwdt, r.y + dy + yshift);
                if(underline) {
                    g.drawLine(r.x + bw - cwdt, 
                               r.y + dy + yshift + HEIGHT_DIV, 
                               r.x + bw, 
                               r.y + dy + yshift+HEIGHT_DIV);
                }
                dy += ch + y_spacing;
                dx = x_indent;
            }
            break;
        default:
            // unknown alignment: nothing is drawn, but the height is still counted
            for (int i = 0; (i < cuts.length) && (dy < bh); i++) {
                dy += ch + y_spacing;
                dx = x_indent;
            }
            break;
        }
        
        
        // The return is the vertical space used: font height plus y_spacing, times the number of
        // lines handled.
        return dy;
    }
    
    
    public final synchronized int measureDraw(FontMetrics fm, int width) 
        throws Exception
    {
        // A different width clears the cache, so the call below re-splits the text.
        this.setWidth(width);
        return measureDraw(fm);
    }
    
    public final synchronized int measureDraw(FontMetrics fm) 
        throws Exception
    {
        if (width <= 0)
            throw new Exception("Bad width in measureDraw : (" +
                                width + ")");
        Font fnt = fm.getFont();
        // Cache hit: lines exist and the font is the same, so the height from the last split is
        // returned.
        if (cuts != null && font != null && fnt.equals(font))
            return totalHeight;
        // Records the font now so draw can detect a later change.
        this.font = fnt;
        String text = this.text;
        String[] scuts = new String[INIT_ARRAY_SZ];
        int[] wts = new int[INIT_ARRAY_SZ];
        String scut;
        int c = 0;
        int dx = 0;
        int dy = 0;
        int l;
        int cut;
        int ch = fm.getHeight();
        boolean eot = false; // end of text reached ?
        // Length of the line break to skip: 2 for CR LF, 1 for a lone LF or CR.
        int lfl = 2;
        while (!eot) {
            // Each pass takes one line off the front of the remaining text.
            int cwidth = fm.stringWidth(text);        
            cut = text.indexOf("\r\n");
            if(cut>=0){
                lfl = 2;
            }
            else{
                lfl = 1;
                cut = text.indexOf("\n");
                if(cut<0) cut = text.indexOf("\r");
            }
            // The text is too wide for the room left on this line, so cutString gives how many
            // characters fit and an earlier line break wins if it comes first; if cutString
            // returns zero, a plain Exception is raised.
            if (cwidth > width - dx) {
                l = cutString(fm, text, width - dx);
                if(cut>=0 && cut<l){
                    l = cut;
                } else if( l <= 0 )
                    throw new Exception("Cut is too small in " +
                        "measureDraw (\"" + text +
                        "\", " + (width - dx) + " : " + width + ")");
                // l is zero when the text starts with a line break that comes before the cut,
                // giving an empty line.
                if(l == 0) 
                    scut = "";
                else 
                    scut = text.substring(0, l);
                // When the cut falls on a break, the break characters are dropped too, so
                // "ab\r\ncd" cut at 2 leaves "cd"; otherwise the next line starts right at the
                // cut.
                if(l==cut)
                    text = text.substring(l+lfl);
                else text = text.substring(l);
            } else if (cut >= 0 ) {
                // The text fits but holds a break, so the part before the break becomes a line.
                scut = text.substring(0, cut);
                text = text.substring(cut+lfl);
            } else {
                // The remaining text fits and has no break, so it becomes the last line; even an
                // empty text yields one line.
                scut = text;
                eot = true;
            }
            // Height grows by one line pitch per line: two lines with font height 15 and spacing 2
            // give 34.
            dy += ch + y_spacing;
            dx = x_indent;
            // Doubles both arrays together so they stay parallel.
            if (c >= scuts.length) {
                String[] ncuts = new String[2 * scuts.length];
                System.arraycopy(scuts, 0, ncuts, 0, c);
                scuts = ncuts;
                int[] nwts = new int[2 * wts.length];
                System.arraycopy(wts, 0, nwts, 0, c);
                wts = nwts;
            }
            wts[c] = fm.stringWidth(scut);
            scuts[c++] = scut;
        }
        // Copies into arrays of exactly c entries for draw to index.
        cuts = new String[c];
        widths = new int[c];
        System.arraycopy(scuts, 0, cuts, 0, c);
        System.arraycopy(wts , 0, widths, 0, c);
        this.totalHeight=dy;
        return dy;
    }


    /**
     * Draws text on one line, vertically centred: box height 30 and font height 14 give a top
     * offset of 8 and a return of 22 + y_spacing. x_indent is not used, and an alignment whose low
     * bits are 3 draws nothing.
     */
    public static final int drawSingleLine(Graphics g,
                                    FontMetrics fm,
                                    String text,
                                    Rectangle area,
                                    int y_spacing,
                                    int x_indent,
                                    int alignment)
        throws Exception
    {
        g.setFont(fm.getFont());
        int cwdt;
        int ch = fm.getHeight();
        int yshift = fm.getAscent();
        int dy = (area.height - ch)/2; // vertical centering
        
        switch(alignment & MASK){
        case LEFT :
            g.drawString(text, area.x, area.y + dy + yshift);
            break;
        case CENTERED :
            cwdt = fm.stringWidth(text);
            g.drawString(text, area.x + (area.width - cwdt)/2, area.y + dy + yshift);
            break;
        case RIGHT :
            cwdt = fm.stringWidth(text);
            g.drawString(text, area.x + area.width - cwdt, area.y + dy + yshift);
            break;
        }
        return dy + ch + y_spacing;
    }
    
    /**
     * Returns how many leading characters of p fit in width pixels, or 0 for null or a
     * non-positive width. It measures a piece starting at off, halving its length r while the
     * accepted width s plus the piece's width is too much, then accepts the piece and searches the
     * unmeasured rest up to b, summing piece widths.
     */
    private static final int cutString(FontMetrics fm, String p,
                                       int width) 
        throws Exception
    {
        if (p == null || width <= 0)
            return 0;
        // Zero or one character is returned whole, without measuring.
        if (p.length() <= 1)
            return p.length();

        int l = 0;
        int r = p.length();
        int b = r;
        int s = 0;
        int off = 0;
        while (r > 1) {
            int x;
            while ((x = fm.stringWidth(p.substring(off, off+r))) + s >
                   width) {
                b = off+r;
                r = r/2;
            }
            off += r;
            s += x;
            l = off;
            r = b-l;
            if (r > 1) {
                b = l + r;
                r = r/2;
            }
        }

        
        // When nothing fits or everything fits, no separator search is needed.
        if ((off == 0) || (off == p.length()))
            return off;

        
        // try to cut a piece at separator character rather than in middle of word
        
        String pre = p.substring(0, off);            
        
        int last_TAB_SEP = Math.max(pre.lastIndexOf('\t'), pre.lastIndexOf('\n'))  ;// last tab / newline separator
        int last_SPC_SEP = Math.max(pre.lastIndexOf(' '), last_TAB_SEP) ;// last space separator
        // Moves the cut to just after whitespace if it lies past three quarters of the fitting
        // prefix: with off 40, a space at 35 (past 30) cuts at 36, while a space at 20 falls
        // through to punctuation and then to closing brackets and slashes, under the same rule.
        if(last_SPC_SEP > off * 3/4) {
            off = last_SPC_SEP + 1;
        }
        else{            
            int lc_SEP = Math.max(pre.lastIndexOf(':'), pre.lastIndexOf(','));
            int last_SEP = Math.max(lc_SEP, Math.max(pre.lastIndexOf('.'),pre.lastIndexOf('-')));
            last_SEP = Math.max(last_SEP, Math.max(pre.lastIndexOf('+'),pre.lastIndexOf('=')));
            if(last_SEP > off * 3/4){
                off = last_SEP + 1;
            }
            else{            
                int last_BRK = Math.max(pre.lastIndexOf(')'), pre.lastIndexOf('}'));
                last_BRK = Math.max(last_BRK, Math.max(pre.lastIndexOf('?'), pre.lastIndexOf(']')));
                last_BRK = Math.max(last_BRK, Math.max(pre.lastIndexOf('>'), pre.lastIndexOf('\\')));
                last_BRK = Math.max(last_BRK, Math.max(pre.lastIndexOf('/'), pre.lastIndexOf('*')));
                if(last_BRK > off * 3/4){
                    off = last_BRK + 1;
                }
            }
        }
        return off;
    }

    /**
     * Returns the width of the whole string on one line and the font's line height, with no
     * wrapping.
     */
    public static final Dimension measureString(FontMetrics fm, String str){
        return new Dimension(fm.stringWidth(str), fm.getHeight());
    }

}
