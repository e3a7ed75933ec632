/*
 * Runs a wallet administration panel that shows the user's stored payment instruments as card
 * icons and lets the user create, view, edit, modify and delete them. setServiceToken runs init,
 * which gets permits and cursors from the context gates, builds three disclosure sections (new
 * card, selected card, edit card) beside a card selector, and then fills the type selector and the
 * card list. fillInstruments maps each card ID to an InstBeanData in instances, and selecting a
 * card passes that entry to swapCustomizers, which replaces the shown card view and customizer.
 * setContext must run before init, because init reads context and fillInstruments reads wallet.
 * Wallet listener callbacks rebuild the lists, and notice dialogs are shown by run on a separate
 * JECFThread.
 */
package javax.commerce.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.GateNotAvailableException;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.beans.ServiceUI;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.BeanRegistryCursor;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.RowID;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.gates.WalletGate;
import javax.commerce.gui.CWBorderButton;
import javax.commerce.gui.CWCardSelector;
import javax.commerce.gui.CWIconSelector;
import javax.commerce.gui.CWImage;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.CWScrollPanel;
import javax.commerce.gui.CWTextField;
import javax.commerce.gui.CardEvent;
import javax.commerce.gui.CardListener;
import javax.commerce.gui.NoticeDialog;
import javax.commerce.gui.OpaquePanel;
import javax.commerce.gui.ProgressiveDisclosurePanel;
import javax.commerce.gui.ProgressiveDisclosureWidget;
import javax.commerce.util.FIFO;

public class InstrumentAdminService extends CWPanel implements ServiceUI, CardListener, InstrumentListener, ActionListener, Runnable {

    public static final Dimension iconSize = new Dimension(160, 100);
    public static Dimension cardSize = new Dimension(160, 100);
    public static final String SELECTED_CARD_TITLE = "SELECTED CARD";
    public static final String CARD_EDIT_TITLE = "EDIT CARD";
    public static final String CARD_CREATION_TITLE = "NEW CARD";
    /**
     * Appended after label text in swapCustomizers; the "Nothing Selected    " literals used
     * elsewhere equal LABEL_NO_CARD followed by this spacing.
     */
    public static final String LABEL_RIGHT_SPACING = "    ";
    public static final String LABEL_NO_CARD = "Nothing Selected";
    public static final String LABEL_SEL_NEWCARD = "Select a card to create";
    public static final String LABEL_CREATE_CARD = "Create a new Card";
    public static final String LABEL_EDIT_CARD = "Edit ";
    public static final String LABEL_NAME_CARD = "Name this Card:";
    public static final String BUTTON_LABEL_NEWCARD = "Create Card";
    public static final String BUTTON_LABEL_DELCARD = "Delete Card";
    public static final String BUTTON_LABEL_MODCARD = "Modify Card";
    public static final int collumns = 2;
    /**
     * Font for the one-line header panels of the three disclosure sections.
     */
    public static final Font SHORT_PANEL_FONT = new Font("GilSans", Font.BOLD, 12);
    Object serviceToken;
    CassetteUserPermit caspermit;
    BeanRegistryCursor beanCursor;
    InstrumentCursor instCursor;
    FIFO eventQueue;
    boolean initialized;
    Wallet wallet;
    /**
     * Maps the Integer card ID returned by cardSelector.addCard to the InstBeanData for that card;
     * cardSelected looks up the clicked card here.
     */
    Hashtable instances;
    /**
     * Maps a bean name shown in instSelector to its BeanID; createInstrument turns the selected
     * name back into a bean through this table.
     */
    Hashtable newInstTable;
    /**
     * The customizer, instrument and bean data now on screen; swapCustomizers disposes the
     * previous pair before replacing them, and modify and delete act on these.
     */
    Customizer lastCustomizer;
    Instrument lastInstrument;
    InstBeanData lastBeanData;
    GridBagLayout gridbag;
    Component selectedCard;
    CWCardSelector cardSelector;
    CWPanel pdContainer;
    ProgressiveDisclosurePanel disclosure;
    ProgressiveDisclosureWidget cardPD;
    ProgressiveDisclosureWidget editPD;
    ProgressiveDisclosureWidget newPD;
    Dimension shortPanelSz;
    Dimension longPanelSz;
    CWPanel selectedCardLong;
    CWPanel selectedCardShort;
    CWPanel cardEditLong;
    CWPanel cardEditShort;
    CWPanel cardCreationLong;
    CWPanel cardCreationShort;
    Image currentCardImage;
    CWImage noCardSelected;
    CWLabel currentCardLabel;
    CWLabel editCardLabel;
    CWPanel dummyPanel;
    Component clientUI;
    Color bkColor;
    OpaquePanel buttonPanel;
    CWBorderButton modifyButton;
    CWBorderButton deleteButton;
    CWBorderButton createButton;
    CWScrollPanel instSelectorPanel;
    CWIconSelector instSelector;
    CWTextField createInstName;
    NoticeDialog notice;
    /**
     * Class objects for the gates and the Instrument type, loaded lazily by classForName on first
     * use and then reused by every later lookup.
     */
    static Class cassetteGateClass;
    static Class databaseGateClass;
    static Class walletGateClass;
    static Class instrumentClass;

    /**
     * Sets up only the queues, tables, sizes and colours; no components exist until
     * setServiceToken runs init.
     */
    public InstrumentAdminService() {
        eventQueue = new FIFO();
        initialized = false;
        instances = new Hashtable();
        newInstTable = new Hashtable();
        // Short panels are the one-line section headers (280x20); long panels are the section
        // bodies (280x300).
        shortPanelSz = new Dimension(280, 20);
        longPanelSz = new Dimension(280, 300);
        bkColor = Color.white;
        setForeground(Color.black);
    }

    /**
     * Builds the whole UI and must run after setContext, since it reads context and ends in
     * fillInstruments, which needs wallet.
     */
    void init() {
        Object unused = null;
        Object unused1 = null;
        Object unused2 = null;
        try {
            // Each gate class is resolved on first use and cached in its static field, so later
            // calls skip Class.forName.
            CassetteGate cassettegate = (CassetteGate) context.getGate(cassetteGateClass != null ? cassetteGateClass : (cassetteGateClass = classForName("javax.commerce.gates.CassetteGate")));
            DatabaseGate databasegate = (DatabaseGate) context.getGate(databaseGateClass != null ? databaseGateClass : (databaseGateClass = classForName("javax.commerce.gates.DatabaseGate")));
            WalletGate walletgate = (WalletGate) context.getGate(walletGateClass != null ? walletGateClass : (walletGateClass = classForName("javax.commerce.gates.WalletGate")));
            // Permits are requested with role tickets; the wallet-admin and database-owner permits
            // are used only to build the two cursors.
            WalletAdminPermit walletadminpermit = walletgate.getWalletAdminPermit(new RoleTicket("W_OWNER"));
            DatabaseOwnerPermit databaseownerpermit = databasegate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
            caspermit = cassettegate.getCassetteUserPermit(new RoleTicket("C_USER"));
            RoleTicket beanTicket = new RoleTicket("D_OWNER");
            beanCursor = new BeanRegistryCursor(walletadminpermit, databaseownerpermit, beanTicket);
            RoleTicket instTicket = new RoleTicket("D_OWNER");
            instCursor = new InstrumentCursor(walletadminpermit, databaseownerpermit, instTicket);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        dummyPanel = new CWPanel();
        try {
            // The no-selection image is also kept in currentCardImage, which swapCustomizers falls
            // back to when a card view cannot be built.
            currentCardImage = context.getImage(null, "graphics/nocardselected.gif");
            noCardSelected = new CWImage(currentCardImage);
        } catch (Exception exception1) {
            dbg(exception1);
        }

        Font titleFont = new Font("Dialog", Font.BOLD, 14);
        Font panelFont = new Font("Helvitica", Font.PLAIN, 10);
        gridbag = new GridBagLayout();
        setLayout(gridbag);

        disclosure = new ProgressiveDisclosurePanel();
        disclosure.addActionListener(this);
        disclosure.setBackground(bkColor);

        cardCreationShort = new CWPanel(shortPanelSz);
        cardCreationShort.setFont(SHORT_PANEL_FONT);
        cardCreationShort.setMinimumSize(shortPanelSz);
        cardCreationLong = new CWPanel(longPanelSz);
        cardCreationLong.setMinimumSize(longPanelSz);

        selectedCardShort = new CWPanel(shortPanelSz);
        selectedCardShort.setFont(SHORT_PANEL_FONT);
        selectedCardShort.setMinimumSize(shortPanelSz);
        selectedCardLong = new CWPanel(longPanelSz);
        selectedCardLong.setMinimumSize(longPanelSz);

        cardEditShort = new CWPanel(shortPanelSz);
        cardEditShort.setFont(SHORT_PANEL_FONT);
        cardEditShort.setMinimumSize(shortPanelSz);
        cardEditLong = new CWPanel(longPanelSz);
        cardEditLong.setMinimumSize(longPanelSz);

        // actionPerformed tells the three sections apart by comparing the event source with these
        // widget references.
        newPD = disclosure.addDisclosureWidget(CARD_CREATION_TITLE, cardCreationShort, cardCreationLong);
        cardPD = disclosure.addDisclosureWidget(SELECTED_CARD_TITLE, selectedCardShort, selectedCardLong);
        editPD = disclosure.addDisclosureWidget(CARD_EDIT_TITLE, cardEditShort, cardEditLong);

        pdContainer = new CWPanel(10, -1);
        pdContainer.setLayout(new BorderLayout());
        pdContainer.add(disclosure, "Center");
        // Column 0 spanning two rows, fill BOTH and anchor NORTHWEST, so the disclosure area takes
        // all spare space.
        constrain(this, pdContainer, 0, 0, 1, 2, 1, 18, 1.0D, 1.0D, 0, 0, 0, 0);

        cardSelector = new CWCardSelector();
        cardSelector.addCardListener(this);
        // Column 1, fill VERTICAL, anchor NORTHEAST, insets of 0, 5, 4, 5 (top, left, bottom,
        // right).
        constrain(this, cardSelector, 1, 0, 1, 1, 3, 12, 0.0D, 1.0D, 0, 5, 4, 5);

        selectedCardLong.setLayout(new BorderLayout(0, 2));
        // selectedCard holds the current child of the card area so visualSwap knows which
        // component to replace.
        selectedCard = noCardSelected;
        selectedCardLong.add(selectedCard, "Center");

        selectedCardShort.setLayout(new BorderLayout());
        currentCardLabel = new CWLabel();
        currentCardLabel.setParms("Nothing Selected    ", 2);
        selectedCardShort.add(currentCardLabel, "Center");

        cardEditShort.setLayout(new BorderLayout());
        editCardLabel = new CWLabel();
        editCardLabel.setParms("Nothing Selected    ", 2);
        cardEditShort.add(editCardLabel, "Center");

        // clientUI starts as dummyPanel; fillInstruments compares against dummyPanel to tell
        // whether a customizer is showing.
        clientUI = dummyPanel;
        cardEditLong.setLayout(new BorderLayout());
        cardEditLong.add(clientUI, "Center");
        buttonPanel = new OpaquePanel();
        buttonPanel.setBackground(bkColor);
        buttonPanel.setOpaqueInsets(new Insets(0, 0, 10, 0));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        // createButton is not added to the bar here; newPDDisclosed adds it when the new-card
        // section opens.
        createButton = new CWBorderButton("Create Card");
        createButton.addActionListener(this);

        deleteButton = new CWBorderButton("Delete Card");
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        modifyButton = new CWBorderButton("Modify Card");
        modifyButton.setEnabled(false);
        modifyButton.addActionListener(this);

        buttonPanel.add(modifyButton);
        pdContainer.add(buttonPanel, "South");
        // initCardCreationPanels must follow the creation of createButton, since it registers that
        // button as a listener on the name field.
        initCardCreationPanels();
        validateAll();
        // initialized is set before the fills because both fill methods return at once while it is
        // false.
        initialized = true;
        fillInstrumentTypes();
        fillInstruments();
    }

    /**
     * Lays out the creation body as a grid: a label, the scrolling type selector, then a name
     * label and text field on one row.
     */
    void initCardCreationPanels() {
        cardCreationLong.setFont(getFont());
        cardCreationLong.setLayout(new GridBagLayout());
        instSelectorPanel = new CWScrollPanel();
        instSelector = new CWIconSelector();
        instSelectorPanel.addComponent(instSelector);
        instSelector.constrainWidth(cardCreationLong.getSize().width);
        CWLabel selectLabel = new CWLabel("Select a card to create    ", 2);
        // Row 0 spans both columns with fill HORIZONTAL; the selector on row 1 uses fill BOTH and
        // takes the vertical weight.
        constrain(cardCreationLong, selectLabel, 0, 0, 2, 1, 2, 10, 1.0D, 0.0D, 0, 0, 2, 0);
        constrain(cardCreationLong, instSelectorPanel, 0, 1, 2, 1, 1, 10, 1.0D, 1.0D, 0, 0, 2, 0);
        CWLabel nameLabel = new CWLabel("Name this Card:", 2);
        // The name label sits at EAST with no fill and the text field at WEST with fill
        // HORIZONTAL, so they meet in the middle.
        constrain(cardCreationLong, nameLabel, 0, 2, 1, 1, 0, 13, 0.0D, 0.0D, 0, 0, 2, 0);
        createInstName = new CWTextField();
        constrain(cardCreationLong, createInstName, 1, 2, 1, 1, 2, 17, 1.0D, 0.0D, 0, 0, 2, 0);
        // createButton is the field's action listener, so the field's action events go to the
        // button.
        createInstName.addActionListener(createButton);
        cardCreationShort.setLayout(new BorderLayout());
        CWLabel createLabel = new CWLabel("Create a new Card    ", 2);
        cardCreationShort.add(createLabel, "Center");
    }

    /**
     * Rebuilds the list of instrument types that can be created: every bean of type Instrument is
     * loaded, introspected for an icon and added under its bean name.
     */
    void fillInstrumentTypes() {
        if (!initialized)
            return;
        // Both the table and the selector are emptied first, so repeated calls from the type
        // listener callbacks do not add duplicates.
        newInstTable.clear();
        instSelector.clear();
        Dimension dimension = new Dimension(160, 100);
        try {
            for (Enumeration enumeration = beanCursor.beansOfType(instrumentClass != null ? instrumentClass : (instrumentClass = classForName("javax.commerce.beans.Instrument"))); enumeration.hasMoreElements();) {
                BeanID beanid = (BeanID) enumeration.nextElement();
                CommerceBeanInfo cbinfo = CommerceBeanIntrospector.getCommerceBeanInfo(caspermit.loadBeanClassByID(beanid));
                Image icon = cbinfo.getIcon(256);
                instSelector.addItem(beanid.beanName, icon, dimension);
                // Keyed by bean name, so two beans with the same name give two selector items but
                // only the later BeanID in the table.
                newInstTable.put(beanid.beanName, beanid);
            }

        } catch (Exception exception) {
            // Any failure ends the loop, leaving the types added so far in place.
            dbg(exception);
        }
    }

    /**
     * Rebuilds the card list from the stored instrument rows and resets the selection and edit
     * views.
     */
    void fillInstruments() {
        if (!initialized)
            return;
        // swapCustomizers(null) restores the placeholders and disposes the open customizer and
        // instrument; it also enables the buttons, which the next lines disable again.
        if (clientUI != dummyPanel)
            try {
                swapCustomizers(null);
            } catch (InvalidCommerceBeanException invalidcommercebeanexception) {
                invalidcommercebeanexception.printStackTrace();
            }
        cardSelector.clear();
        deleteButton.setEnabled(false);
        modifyButton.setEnabled(false);
        editCardLabel.setText("Nothing Selected    ");
        currentCardLabel.setText("Nothing Selected    ");
        try {
            Enumeration enumeration = instCursor.rows();
            while (enumeration.hasMoreElements()) {
                RowID beanRowID;
                RowID instRowID;
                // The cursor keeps the current row as state, so advancing it and reading its
                // fields are done under one lock.
                synchronized (instCursor) {
                    instCursor.nextRow(enumeration);
                    beanRowID = instCursor.db_InstrumentID;
                    instRowID = instCursor.getCurrentRowID();
                }
                BeanID beanid;
                synchronized (beanCursor) {
                    // The instrument row's db_InstrumentID gives the bean row; positioning
                    // beanCursor there yields the BeanID used to load the bean class.
                    beanCursor.setRowID(beanRowID);
                    beanid = beanCursor.getBeanID();
                }
                Class beanClass = caspermit.loadBeanClassByID(beanid);
                CommerceBeanInfo cbinfo = CommerceBeanIntrospector.getCommerceBeanInfo(beanClass);
                Instrument instrument = wallet.getInstrument(context, instRowID);
                Image icon = cbinfo.getIcon(instrument, 256);
                Integer cardID = cardSelector.addCard(icon);
                instances.put(cardID, new InstBeanData(beanid, beanClass, cbinfo, instRowID));
                // The instrument is only needed for its icon; swapCustomizers fetches a fresh one
                // from the wallet when the card is selected.
                instrument.dispose();
            }
        } catch (Exception exception) {
            // Any failure stops the loop, so the selector shows only the cards read before it.
            dbg(exception);
        }
        // Opens the selected-card section after every rebuild.
        cardPD.requestDisclosure();
    }

    /**
     * Shows the given card in the card and edit sections, or the placeholders when instbeandata is
     * null, and records it as the current selection.
     */
    void swapCustomizers(InstBeanData instbeandata) throws InvalidCommerceBeanException {
        Component editView;
        Component cardView;
        // The previous customizer is disposed only when it is a CommerceBean; the previous
        // instrument is always disposed if present.
        if (lastCustomizer != null && (lastCustomizer instanceof CommerceBean))
            ((CommerceBean) lastCustomizer).dispose();
        if (lastInstrument != null)
            lastInstrument.dispose();
        Customizer customizer = null;
        Instrument instrument = null;
        if (instbeandata == null) {
            editView = dummyPanel;
            cardView = noCardSelected;
        } else {
            instrument = wallet.getInstrument(context, instbeandata.instRow);
            try {
                try {
                    customizer = CommerceBeans.getCustomizer(context, instrument);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    throw new InvalidCommerceBeanException();
                }
                // The customizer is put straight into the edit area, so it must be an AWT
                // Component.
                if (!(customizer instanceof Component))
                    throw new InvalidCommerceBeanException("Customizer for Instrument " + instrument.getClass() + " is not a Component.");
                editView = (Component) customizer;
                try {
                    cardView = CommerceBeans.getComponentView(instrument);
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                    // When no component view can be built, the card image from the last selection
                    // event (or the no-card image) is shown instead.
                    cardView = new CWImage(currentCardImage);
                }
            } catch (InvalidCommerceBeanException invalidcommercebeanexception) {
                // The freshly fetched instrument is disposed before the error is rethrown.
                instrument.dispose();
                throw invalidcommercebeanexception;
            }
        }
        String name;
        if (instrument != null)
            name = instrument.getName();
        else
            name = "Nothing Selected";
        // For an instrument named "Visa" the labels become "Visa    " and "Edit Visa    ".
        currentCardLabel.setText(name + LABEL_RIGHT_SPACING);
        editCardLabel.setText(LABEL_EDIT_CARD + name + LABEL_RIGHT_SPACING);
        currentCardLabel.repaint();
        editCardLabel.repaint();
        // The new editor takes the old one's bounds so it fills the same area before the swap.
        editView.setSize(clientUI.getSize());
        editView.setLocation(clientUI.getLocation());
        visualSwap(cardView, editView);
        modifyButton.setEnabled(true);
        deleteButton.setEnabled(true);
        lastCustomizer = customizer;
        lastInstrument = instrument;
        lastBeanData = instbeandata;
    }

    /**
     * Replaces the centre child of both long panels and updates the references, so the next swap
     * removes the right component.
     */
    public void visualSwap(Component cardView, Component editView) {
        cardEditLong.swapComponentValid(clientUI, editView, "Center");
        clientUI = editView;
        selectedCardLong.swapComponentValid(selectedCard, cardView, "Center");
        selectedCard = cardView;
    }

    /**
     * Dispatches by comparing the event source with the stored buttons, the type selector and the
     * three disclosure widgets.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getSource() == modifyButton)
            modifyInstrument();
        else if (actionevent.getSource() == deleteButton)
            deleteInstrument();
        else if (actionevent.getSource() == createButton)
            createInstrument();
        else if (actionevent.getSource() == instSelector)
            selectNewInstrument();
        else if (actionevent.getSource() == editPD)
            editPDDisclosed();
        else if (actionevent.getSource() == newPD)
            newPDDisclosed();
        else if (actionevent.getSource() == cardPD)
            cardPDDisclosed();
    }

    /**
     * Each disclosure handler rebuilds the button bar for its section: edit shows delete and
     * modify, new shows create, and the selected card shows delete only.
     */
    void editPDDisclosed() {
        buttonPanel.removeAll();
        buttonPanel.add(deleteButton);
        buttonPanel.add(modifyButton);
        if (lastCustomizer != null && (lastCustomizer instanceof Component))
            ((Component) lastCustomizer).requestFocus();
        buttonPanel.validateAll();
    }

    void newPDDisclosed() {
        buttonPanel.removeAll();
        buttonPanel.add(createButton);
        createInstName.requestFocus();
        instSelector.validateAll();
        buttonPanel.validateAll();
    }

    void cardPDDisclosed() {
        buttonPanel.removeAll();
        buttonPanel.add(deleteButton);
        buttonPanel.validateAll();
    }

    /**
     * Picking a different card type clears any name already typed.
     */
    void selectNewInstrument() {
        createInstName.setText("");
    }

    /**
     * Saves the edited current instrument under its own name; the buttons that call this are
     * enabled only after swapCustomizers has set a selection.
     */
    void modifyInstrument() {
        try {
            Instrument instrument = lastInstrument;
            InstBeanData instbeandata = lastBeanData;
            wallet.updateInstrument(instrument.getName(), instbeandata.beanID.beanRowID, instrument);
            context.showStatus("Your card '" + instrument.getName() + "' updated successfully.");
        } catch (IOException ioexception) {
            // Only an IOException becomes a notice; the thread below starts either way, and run
            // shows nothing when notice is null.
            notice = new NoticeDialog(context, this, "ERROR", ioexception.toString(), false);
        }
        try {
            (new JECFThread(this)).start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deletes the current instrument from the wallet but does not rebuild the card list itself.
     */
    void deleteInstrument() {
        try {
            Instrument instrument = lastInstrument;
            InstBeanData instbeandata = lastBeanData;
            wallet.deleteInstrument(instrument.getName(), instbeandata.beanID.beanRowID, instrument);
            context.showStatus("Your card '" + instrument.getName() + "' is deleted.");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates a new instrument of the selected type with the typed name and adds it to the wallet.
     */
    void createInstrument() {
        String name = createInstName.getText();
        // An empty name shows a notice on a separate thread and puts focus back on the field
        // without creating anything.
        if (name == null || name.equals("")) {
            notice = new NoticeDialog(context, this, " Enter Card Name.", "You must enter a name for your Card.", false);
            try {
                (new JECFThread(this)).start();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            createInstName.requestFocus();
            return;
        }
        try {
            String selected = instSelector.getSelected();
            // With no type selected the key is null, and Hashtable.get then throws
            // NullPointerException, which lands in the outer catch.
            BeanID beanid = (BeanID) newInstTable.get(selected);
            Class beanClass = caspermit.loadBeanClassByID(beanid);
            Instrument instrument = (Instrument) context.instantiateBean(beanClass);
            instrument.setName(name);
            instrument.setDescription("PLACEHOLDER");
            boolean attempted = true;
            try {
                wallet.addInstrument(name, beanid.beanRowID, instrument);
                boolean added = true;
            } catch (IOException ioexception) {
                notice = new NoticeDialog(context, this, "Name Used", "\n" + name + " has already been used.\n\n" + "Please choose a new name for your " + "instrument.", false);
                try {
                    (new JECFThread(this)).start();
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
                createInstName.setText("");
                createInstName.requestFocus();
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Body of the JECFThread started by the action handlers: shows the pending notice, if any,
     * then clears the field so it is not shown twice.
     */
    public void run() {
        if (notice != null)
            notice.display();
        notice = null;
    }

    /**
     * Only events from this panel's cardSelector count; the card image is kept as the fallback
     * view for swapCustomizers.
     */
    public void cardSelected(CardEvent cardevent) {
        if (cardevent.getSource() == cardSelector) {
            Integer cardID = cardevent.getCardID();
            currentCardImage = cardevent.getImage();
            instrumentSelected(cardID);
        }
    }

    public void cardFocused(CardEvent cardevent) {
    }

    /**
     * A null card ID is ignored.
     */
    void forceCardSelection(Integer cardID) {
        if (cardID != null)
            instrumentSelected(cardID);
    }

    /**
     * Shows the card and opens the edit section; if swapCustomizers fails the error is logged and
     * the section stays as it was.
     */
    void instrumentSelected(Integer cardID) {
        try {
            swapCustomizers((InstBeanData) instances.get(cardID));
            editPD.requestDisclosure();
        } catch (Exception exception) {
            dbg(exception);
        }
    }

    /**
     * Any change to a stored instrument rebuilds the whole card list, which also clears the
     * selection.
     */
    public void instrumentAdded(RowID rowid) {
        fillInstruments();
    }

    public void instrumentRemoved(RowID rowid) {
        fillInstruments();
    }

    public void instrumentChanged(RowID rowid) {
        fillInstruments();
    }

    /**
     * Any change to the installed instrument types rebuilds the type selector.
     */
    public void instrumentTypeAdded(RowID rowid) {
        fillInstrumentTypes();
    }

    public void instrumentTypeRemoved(RowID rowid) {
        fillInstrumentTypes();
    }

    public void instrumentTypeChanged(RowID rowid) {
        fillInstrumentTypes();
    }

    /**
     * Adds a component to a container through GridBagConstraints; the container must already use a
     * GridBagLayout, or the cast fails.
     */
    public void constrain(Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty,
                          int top, int left, int bottom, int right) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = gridx;
        gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.fill = fill;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.weightx = weightx;
        gridbagconstraints.weighty = weighty;
        // Insets are set only when some margin is non-zero; otherwise the constraints' default
        // zero insets stay.
        if (top + bottom + left + right > 0)
            gridbagconstraints.insets = new Insets(top, left, bottom, right);
        ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
        container.add(component);
    }

    /**
     * Writes the exception and its stack trace to standard output.
     */
    public void dbg(Exception exception) {
        System.out.println(exception);
        exception.printStackTrace(System.out);
    }

    /**
     * Each call stores the token and runs init, which builds the UI.
     */
    public void setServiceToken(Object token) {
        serviceToken = token;
        init();
    }

    /**
     * Ignores a context for which context.isSpecificInstanceOf returns true; otherwise stores it
     * and registers this panel as a listener on the wallet taken from its WalletGate.
     */
    public void setContext(CommerceContext commercecontext) {
        if (context.isSpecificInstanceOf(commercecontext))
            return;
        super.setContext(commercecontext);
        try {
            wallet = (Wallet) commercecontext.getGate(walletGateClass != null ? walletGateClass : (walletGateClass = classForName("javax.commerce.gates.WalletGate")));
            wallet.addInstrumentListener(this);
        } catch (GateNotAvailableException gatenotavailableexception) {
            gatenotavailableexception.printStackTrace();
            // A missing wallet gate is turned into an Error, since nothing in the panel works
            // without it.
            throw new Error(gatenotavailableexception.toString());
        }
    }

    /**
     * Removes the wallet listener added in setContext.
     */
    public void dispose() {
        wallet.removeInstrumentListener(this);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lazy class lookups
     * can be used inside expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Per-card data kept in instances: the bean's ID, class and info, and the wallet row of the
     * instrument; swapCustomizers reads instRow, while modify and delete read beanID.beanRowID.
     */
    class InstBeanData {

        BeanID beanID;
        Class beanClass;
        CommerceBeanInfo beanInfo;
        RowID instRow;

        public InstBeanData(BeanID beanID, Class beanClass, CommerceBeanInfo beanInfo, RowID instRow) {
            this.beanID = beanID;
            this.beanClass = beanClass;
            this.beanInfo = beanInfo;
            this.instRow = instRow;
        }
    }


}
