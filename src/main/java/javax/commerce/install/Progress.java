/*
 * Builds an install progress page: a table whose header rows hold a back link, a title, state
 * text, a thermometer bar, a status line and a components heading, followed by one row per
 * cassette. Callers register each cassette with setTotalBytes, then report its download bytes,
 * download completion, signature check and registration. Each report rewrites that cassette's row
 * and moves the bar. The bar's range is split 60/20/20 among the three phases: the download share
 * scales with bytes, and the other two scale with the count of cassettes done. The byte and count
 * fields are shared, and the reporting methods are synchronized on the page.
 */
package javax.commerce.install;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.commerce.base.FontStyle;
import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.gui.CWBorderDecorator;
import javax.commerce.gui.Thermometer;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 * Progress of install operation.
 */

class Progress extends HTMLPage
{
    public final static String PROGRESS_TITLE = "Installation Progress";

    public final static String WAITING_MESSAGE = "Awaiting user selections.";

    public final static String ANALYZING_MESSAGE = "Analyzing dependencies.";

    public final static String DOWNLOADING_MESSAGE = "Downloading components.";

    public final static String SECURITY_MESSAGE = "Authenticating components.";

    public final static String REGISTRATION_MESSAGE = "Registering components.";

    public final static String COMPLETE_MESSAGE = "Installation complete and successful.";

    /**
     * Placeholder label for header row HEADER_FIELDS - 3, shown until the first setProgress call
     * replaces it with the percentage text.
     */
    public final static String PROGRESS_TEXT = "Status:";

    public final static String FAILED_TEXT = " (Failed)";

    public final static String HREF = "_progress";

    /**
     * Assumed default cassette size if CassetteDescriptor has no
     * cassetteSize (0 or negative).
     */
    public final static int UNKNOWN_SIZE = 128000;

    /** 
     * Percent of thermometer range assigned to download activity.
     */
    public final static int DOWNLOADPERCENT = 60;

    /** 
     * Percent of thermometer range assigned to signature check activity.
     */
    public final static int SIGNPERCENT = 20;

    /** 
     * Percent of thermometer range assigned to registration activity.
     */
    public final static int REGPERCENT = 20;

    /**
     * The grid header fields.
     */
    public final static int HEADER_FIELDS = 9;

    /**
     * A thermometer bar that can instead show a centred text message on a solid colour, with a
     * dark 4-pixel frame drawn in both modes.
     */
    static class Thermos extends Thermometer
    {
        private Progress owner;

        CWBorderDecorator decorator;

        String message;

        Color messageColor;

        Color textColor;

        Thermos(Progress owner)
        {
            this.owner = owner;
            setFont(InstallOperation.THERMOMETER_FONT);
            contextShift();
            setBorder(4);
        }

        /**
         * Called from the constructor, so decorator is set before the first paint.
         */
        public void contextShift()
        {
            decorator = context.getUIFactory().getBorderDecorator();
        }

        /**
         * The background argument is kept as messageColor and fills the whole bar; a non-null
         * message replaces the bar's own drawing until it is set back to null.
         */
        public void status(
            Color background,
            Color foreground,
            String message)
        {
            this.messageColor = background;
            this.textColor = foreground;
            this.message = message;
            repaint();
        }

        public void paint(Graphics g)
        {
            Dimension size = getSize();

            if (message == null)
            {
                super.paint(g);
            }
            else
            {
                g.setColor(messageColor);
                g.fillRect(0, 0, size.width, size.height);

                g.setColor(textColor);
                g.setFont(InstallOperation.THERMOMETER_FONT);
                FontMetrics fm =
                    g.getFontMetrics(InstallOperation.THERMOMETER_FONT);
                int msgwidth = fm.stringWidth(message);
                int msgheight = fm.getAscent() + fm.getDescent();

                // Centres the text: with height 32, ascent 12 and descent 4, the baseline is (32 -
                // 16) / 2 + 12 = 20.
                g.drawString(
                    message,
                    (size.width - msgwidth) / 2,
                    (size.height - msgheight) / 2 + fm.getAscent());
            }

            // The frame is drawn last, so it overlays both the bar and the message fill.
            decorator.drawFrame(
                g,
                0,
                0,
                size.width,
                size.height,
                4,
                CWBorderDecorator.DARKCOLORS);
        }

        /**
         * Raises the height to 32 pixels when the inherited minimum is 32 or less; a taller
         * inherited height is returned as it is.
         */
        public Dimension getMinimumSize()
        {
            Dimension size = super.getMinimumSize();

            if (size.height > 32)
            {
                return size;
            }
            size.height = 32;
            return size;
        }

        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }
    }

    FontStyle titleSmall;

    FontStyle textFont;

    FontStyle textDefault;

    HTMLTable table;

    Thermos progress;

    int numDataItems;

    /**
     * Per-cassette tracking: row is the data row index added to HEADER_FIELDS, total is the size
     * the descriptor reported (it may be 0 or negative), and sofar is the bytes downloaded.
     */
    class ByteProgress
    {
        int row;

        int total;

        int sofar;
    }

    Hashtable byteProgress = new Hashtable(); // key is CassetteDescriptor, value is ByteProgress

    /**
     * Sum of registered sizes, where a size of 0 or less counts as UNKNOWN_SIZE.
     */
    int totalbytes;

    int bytessofar;

    int signedsofar;

    int registeredsofar;

    InstallInfo infoState;

    /**
     * Next data row to hand out; it starts at 1, so the first cassette lands on table row
     * HEADER_FIELDS + 1, just below the components divider line.
     */
    int nextRow;

    Progress(InstallInfo is)
    {
        super();
        nextRow = 1;

        infoState = is;

        titleSmall = context.getUIFactory().getFontStyle(11);

        textFont = context.getUIFactory().getFontStyle(15);
        textDefault = context.getUIFactory().getFontStyle(14);
        // Builds the table with room for four data rows; setTarget grows it on demand.
        init(5); // initialize progress info table
    }

    public void contextShift()
    {
        super.contextShift();
    }

    /** Set progress bar fill percentage */
    public synchronized void setProgress(int percentage)
    {
        // Writes to header row HEADER_FIELDS - 3, the row where fillTable put PROGRESS_TEXT.
        progress.setPercent(percentage);

        table.setCell(
            HEADER_FIELDS - 3,
            0,
            2,
            "Status: " + percentage + "% Complete",
            InstallOperation.OPTIONS_FONT,
            titleSmall.getColor());

        repaint();
    }

    /** Register activity message */
    public void setTarget(
        int i,
        CassetteIdentifier id,
        String description)
    {
        // Grows the table to leave four spare rows after the one being written: from init(5),
        // numDataItems is 4, so setTarget(4, ...) sets 18 rows, reaching row 17.
        if (i >= numDataItems)
        {
            table.setNumberOfRows(HEADER_FIELDS + i + 5);
            numDataItems = i;
        }

        table.setCell(
            HEADER_FIELDS + i,
            0,
            0,
            "  " + description,
            InstallOperation.OPTIONS_FONT,
            titleSmall.getColor());
    }

    /** Register cassette size for tracking progress. */
    public synchronized void setTotalBytes(CassetteDescriptor desc)
    {
        // A descriptor already registered is ignored, so its size is counted once and it keeps its
        // first row.
        if (byteProgress.containsKey(desc))
        {
            return;
        }
        ByteProgress bp = new ByteProgress();

        bp.row = nextRow++;
        bp.total = desc.getCassetteSize();

        byteProgress.put(desc, bp);

        // For sizes 100000 and 0, totalbytes becomes 100000 + 128000 = 228000.
        totalbytes += (bp.total > 0) ? bp.total : UNKNOWN_SIZE;

        setTarget(bp.row, desc, desc.getIdentifier());
    }

    /** Signal download progress. */
    public synchronized void setDownloadProgress(
        CassetteDescriptor desc,
        int down)
    {
        ByteProgress bp = (ByteProgress) byteProgress.get(desc);

        if (bp == null)
        {
            return;
        }

        // A negative size skips all updates here, so such a cassette advances only when
        // setDownloadComplete adds UNKNOWN_SIZE.
        if (desc.getCassetteSize() < 0)
        {
            return;
        }

        // The down argument is a running total for this cassette; only the change since the last
        // report is added to bytessofar.
        int byteschanged = down - bp.sofar;

        bp.sofar = down;
        bytessofar += byteschanged;

        if (totalbytes == 0)
            return;

        int percentsofar;

        // A size of 0 gives no basis for a ratio, so the row shows 50%.
        if (bp.total == 0)
        {
            percentsofar = 50;
        }
        else
        {
            // For example, 30000 of 120000 bytes gives (100 * 30000) / 120000 = 25%.
            percentsofar = (100 * bp.sofar) / bp.total;
        }

        setTarget(
            bp.row,
            desc,
            "" + desc.getIdentifier() + " (" + percentsofar + "%)");

        // The download phase fills at most 60%: 50000 of 228000 total bytes gives (60 * 50000) /
        // 228000 = 13.
        setProgress((DOWNLOADPERCENT * bytessofar) / totalbytes);
    }

    /** Signal download message. */
    public synchronized void setDownloadComplete(CassetteDescriptor desc)
    {
        ByteProgress bp = (ByteProgress) byteProgress.get(desc);

        if (bp == null)
        {
            return;
        }

        // Adds the same UNKNOWN_SIZE that setTotalBytes counted into totalbytes for this cassette.
        if (desc.getCassetteSize() < 0)
        {
            bytessofar += UNKNOWN_SIZE;
        }
        else
        {
            // Brings bytessofar up to the cassette's full size, whatever progress was reported
            // before.
            int byteschanged = desc.getCassetteSize() - bp.sofar;

            bp.sofar += desc.getCassetteSize();

            bytessofar += byteschanged;
        }

        if (totalbytes == 0)
            return;

        int percentsofar = (DOWNLOADPERCENT * bytessofar) / totalbytes;

        setTarget(
            bp.row,
            desc,
            "" + desc.getIdentifier() + " (authenticating)");

        setProgress(percentsofar);
    }

    /** Signal that a manifest + cassette has been validated. */
    public synchronized void setSignComplete(CassetteDescriptor desc)
    {
        ByteProgress bp = (ByteProgress) byteProgress.get(desc);

        if (bp == null)
        {
            return;
        }

        signedsofar++;

        // The signing share is split evenly by cassette count: with three registered, the second
        // signed gives 60 + (20 * 2) / 3 = 73.
        int percentsofar =
            DOWNLOADPERCENT
                + ((SIGNPERCENT * signedsofar) / byteProgress.size());

        setTarget(
            bp.row,
            desc,
            "" + desc.getIdentifier() + " (registering)");

        setProgress(percentsofar);
    }

    /** Signal that registration is complete. */
    public synchronized void setRegisterComplete(CassetteDescriptor desc)
    {
        ByteProgress bp = (ByteProgress) byteProgress.get(desc);

        if (bp == null)
        {
            return;
        }

        registeredsofar++;

        // The registration share starts at 80; once every registered cassette is done the bar
        // reads 80 + 20 = 100.
        int percentsofar =
            (DOWNLOADPERCENT + SIGNPERCENT)
                + ((REGPERCENT * registeredsofar) / byteProgress.size());

        setTarget(
            bp.row,
            desc,
            "" + desc.getIdentifier() + " (DONE)");

        setProgress(percentsofar);
    }

    public Thermometer getProgressBar()
    {
        return progress;
    }

    /**
     * Overwrites header row 1 (the title) and row 3 (the analysing message); row 2, the divider
     * line, is skipped.
     */
    public void setState(String title, String subtext)
    {
        int row = 1;

        table.setCell(
            row++,
            0,
            0,
            title,
            InstallOperation.MAIN_TITLE_FONT,
            titleSmall.getColor());

        row++;
        table.setCell(
            row++,
            0,
            0,
            subtext,
            InstallOperation.MAIN_FONT,
            titleSmall.getColor());
    }

    /**
     * Blanks every data row up to numDataItems and restarts row numbering at 1. The byte counters
     * and byteProgress entries stay as they are, so a descriptor already registered does not get a
     * new row.
     */
    public void clearDataItems()
    {
        for (int i = 1; i <= numDataItems; i++)
        {
            table.setCell(
                HEADER_FIELDS + i,
                0,
                0,
                " ",
                InstallOperation.OPTIONS_FONT,
                titleSmall.getColor());
        }
        nextRow = 1;
    }

    /**
     * Keeps numDataItems at numItems - 1, so the first setTarget on the last built row triggers
     * growth.
     */
    void init(int numItems)
    {
        numDataItems = numItems - 1;
        // Drops a table built by an earlier init before the new one is added.
        if (table != null)
        {
            remove(table);
        }

        table =
            new HTMLTable(
                HEADER_FIELDS + numItems,
                1,
                90,
                InstallOperation.MAIN_FONT,
                textDefault.getColor(),
                2,
                0,
                2);

        fillTable(); // standard header

        addComponents(table, null);
    }

    int fillTable()
    {
        table.setColumnPercentWidth(0, 100);

        // A new bar is created with each table, so getProgressBar returns the bar of the latest
        // table.
        progress = new Thermos(this);

        int row = 0;

        table.setCell(
            row++,
            0,
            1,
            "Go back ..",
            InstallOperation.OPTIONS_FONT,
            titleSmall.getColor());
        // Links row 0, the one just written, back to the "_top" page.
        table.defineTextLink(
            row - 1,
            0,
            0,
            0,
            "_top");

        table.setCell(
            row++,
            0,
            0,
            "Installation Progress",
            InstallOperation.MAIN_TITLE_FONT,
            titleSmall.getColor());
        table.setCellComponent(row++, 0, 2, new Line());

        table.setCell(
            row++,
            0,
            0,
            ANALYZING_MESSAGE,
            InstallOperation.MAIN_FONT,
            titleSmall.getColor());
        // Row 4 is left empty as a spacer above the bar in row 5.
        row++;
        table.setCellComponent(row++, 0, 2, progress);
        table.setCell(
            row++,
            0,
            2,
            PROGRESS_TEXT,
            InstallOperation.OPTIONS_FONT,
            titleSmall.getColor());

        // the components header sits on the last two header rows
        table.setCell(
            HEADER_FIELDS - 1,
            0,
            0,
            "Components:",
            InstallOperation.MAIN_TITLE_FONT,
            titleSmall.getColor());
        table.setCellComponent(HEADER_FIELDS, 0, 2, new Line());

        // Returns 7, the row after the status line; rows HEADER_FIELDS - 1 and HEADER_FIELDS are
        // written at fixed positions instead.
        return row;
    }
}
