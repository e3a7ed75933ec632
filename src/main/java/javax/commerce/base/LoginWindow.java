/*
 * Builds a login dialog over a background image that lists the ".wlt" files found in the wallet
 * home directory. On login it passes a five-slot string array to finished, holding the button
 * result, the wallet path, the username, the password and the "always" flag; on cancel it passes
 * null. Every button and text-field event goes through async_actionPerformed, which swaps
 * loginPanel with a lazily built NewUserPanel inside graphicPanel. filelist and the walletChoice
 * items are kept in the same order, so the choice's selected index picks the File to return.
 * show() starts an ambient sound, and a successful login stops it.
 */
package javax.commerce.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWButton;
import javax.commerce.gui.CWCheckbox;
import javax.commerce.gui.CWChoice;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.CWTextField;
import javax.commerce.gui.InfoDialog;
import javax.commerce.gui.TrustedDialog;
import javax.commerce.gui.VFlowLayout;
import javax.commerce.gui.YNDialog;
import javax.commerce.util.Debug;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * General purpose <i>LoginWindow</i> class which displays
 * an initial login screen to JECF applications.  The
 * <i>LoginWindow</i> lists the wallets found in the <i>Wallet</i>
 * directory and returns the chosen wallet and login data.
 */
public class LoginWindow extends TrustedDialog implements java.awt.event.ActionListener, Runnable {

    /**
     * Accepts only names ending in ".wlt", case-sensitively, so "a.WLT" is rejected; both the Find
     * dialog and the save dialog of NewUserPanel use it.
     */
    public class WalletFilenameFilter implements java.io.FilenameFilter {
        public boolean accept(java.io.File dir, String name) {
            if (name.endsWith(".wlt"))
                return true;
            return false;
        }
    }

    /**
     * Form that replaces loginPanel inside graphicPanel when a wallet is being created. It reads
     * fonts, button images, loginPanel and context from the owning LoginWindow, so it can only be
     * built after that window's constructor has set them.
     */
    static class NewUserPanel extends CWPanel {
        private LoginWindow loginWindow;
        CWPanel newuserPanel;
        CWTextField walletName;
        CWTextField username;
        CWTextField password;
        CWTextField password_verify;
        CWPanel buttonPanel2;
        CWButton new_btCreate;
        CWButton new_btCancel;

        public NewUserPanel(LoginWindow loginWindow) {
            this.loginWindow = loginWindow;
            this.loginWindow = loginWindow;
            // Takes loginPanel's size so the swap inside graphicPanel keeps the same area.
            setSize(loginWindow.loginPanel.getSize());
            setLayout(new VFlowLayout(1, 0, 5));
            setForeground(Color.black);

            CWPanel topSpaceP = new CWPanel();
            // Empty spacer that holds the form 142 pixels below the top of the background image.
            topSpaceP.setMinimumSize(new Dimension(300, 142));
            add(topSpaceP);

            CWLabel topLabel = new CWLabel("Create New User", Label.CENTER);
            topLabel.setFont(loginWindow.titleFont);
            add(topLabel);

            newuserPanel = new CWPanel();
            // Two columns and any number of rows, so labels and fields pair up in the order they
            // are added: label, field, label, field.
            newuserPanel.setLayout(new GridLayout(0, 2, 5, 2));
            newuserPanel.setMinimumSize(new Dimension(250, 125));

            CWLabel nameLabel = new CWLabel("Name of Wallet: ", Label.RIGHT);
            nameLabel.setFont(loginWindow.labelFont);
            newuserPanel.add(nameLabel);
            walletName = new CWTextField();
            walletName.setTransparent(false);
            walletName.setFont(loginWindow.textEntryFont);
            newuserPanel.add(walletName);
            CWLabel unameLabel = new CWLabel("UserName: ", Label.RIGHT);
            unameLabel.setFont(loginWindow.labelFont);
            newuserPanel.add(unameLabel);
            username = new CWTextField();
            username.setTransparent(false);
            username.setFont(loginWindow.textEntryFont);
            newuserPanel.add(username);

            CWLabel passwdLabel = new CWLabel("Password: ", Label.RIGHT);
            passwdLabel.setFont(loginWindow.labelFont);
            newuserPanel.add(passwdLabel);
            password = new CWTextField();
            password.setTransparent(false);
            password.setEchoChar('*');
            password.setFont(loginWindow.textEntryFont);
            newuserPanel.add(password);

            CWLabel verifyLabel = new CWLabel("re-type (pswd): ", Label.RIGHT);
            verifyLabel.setFont(loginWindow.labelFont);
            newuserPanel.add(verifyLabel);
            password_verify = new CWTextField();
            password_verify.setTransparent(false);
            password_verify.setEchoChar('*');
            password_verify.setFont(loginWindow.textEntryFont);
            newuserPanel.add(password_verify);

            add(newuserPanel);
            buttonPanel2 = new CWPanel();
            buttonPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
            buttonPanel2.setMinimumSize(new Dimension(280, 38));
            new_btCreate = new CWButton(loginWindow.bimgs[1], loginWindow.bimgs[2], " Create");
            new_btCreate.setSize(70, 28);
            new_btCreate.setForeground(Color.white);
            new_btCreate.setFont(loginWindow.buttonFont);
            new_btCreate.setAlignment(Label.LEFT);
            buttonPanel2.add(new_btCreate);
            new_btCancel = new CWButton(loginWindow.bimgs[1], loginWindow.bimgs[2], " Cancel");
            new_btCancel.setSize(70, 28);
            new_btCancel.setForeground(Color.white);
            new_btCancel.setFont(loginWindow.buttonFont);
            new_btCancel.setAlignment(Label.LEFT);
            buttonPanel2.add(new_btCancel);
            add(buttonPanel2);
        }

        /**
         * @return The created wallet.
         */
        File createWallet(Frame parent) {
            // Checks run in order: a non-empty username, then matching passwords, then a chosen
            // file. The first two failures show a dialog and return null before any file dialog
            // opens, and two empty passwords count as matching.
            if (username.getText() == null || username.getText().length() < 1) {
                InfoDialog.doDialog(
                    loginWindow.context,
                    this,
                    "No Username!",
                    "You must enter a Username");
                return null;
            }

            if (!password.getText().equals(password_verify.getText())) {
                InfoDialog.doDialog(
                    loginWindow.context,
                    this,
                    "Passwords Don't Match!",
                    "The passwords that you entered don't match.  Please try again.");
                return null;
            }

            // Null here means the save dialog was cancelled or an overwrite was refused.
            File file = getFile(parent);
            if (file == null)
                return null;

            try {
                // The Create button is hidden while the wallet is built so it cannot be pressed
                // again, and both the success path and the failure path show it again.
                new_btCreate.setVisible(false);
                new_btCreate.validateAll();

                // The username and password become the new wallet's login; the two empty strings
                // are passed as they are, and the target is the absolute path chosen in getFile.
                new JECFNewUser(username.getText(), password.getText(), "", "", file.getAbsolutePath());

                new_btCreate.setVisible(true);
                return file;
            } catch (Exception ex) {
                new_btCreate.setVisible(true);
                new_btCreate.validateAll();
                // Any exception from creation ends here: the user sees a generic error, the trace
                // is logged and the method returns null.
                InfoDialog.doDialog(loginWindow.context, this, "Error", "Cannot create user!");
                Debug.printStackTrace(ex);
            }

            return null;
        }

        File getFile(Frame parent) {
            // Save dialog opens in the wallet home and proposes the username plus ".wlt", so "bob"
            // gives "bob.wlt".
            FileDialog fd = new FileDialog(parent, "Save New Wallet As...", FileDialog.SAVE);
            String dirname = JECF.getWalletHome().toString();
            Debug.println("Directory: " + dirname);
            fd.setDirectory(dirname);
            fd.setFilenameFilter(loginWindow.new WalletFilenameFilter());
            fd.setFile(username.getText() + ".wlt");
            fd.show();
            String file = fd.getFile();
            String dir = fd.getDirectory();
            // A cancelled dialog leaves these null, and the method then returns null.
            if (file != null && dir != null) {
                // A chosen name without the extension gets it appended, so "bob" becomes
                // "bob.wlt", and the existence check below applies to that final name.
                File f = new File(dir, file);
                // Ensure the file ends with ".wlt"
                if (!f.getName().endsWith(".wlt"))
                    f = new File(f.getAbsolutePath() + ".wlt");
                // For an existing file the user must confirm. Refusing returns null; accepting
                // deletes the old file here, before createWallet attempts to build the new one.
                if (f.exists()) {
                    YNDialog dialog =
                        new YNDialog(
                            parent,
                            "Overwrite wallet?",
                            loginWindow.context,
                            "Yes, Overwrite",
                            "No, Cancel",
                            "Do you wish to overwrite the wallet " + f.getName());
                    boolean overwrite = ((Boolean) dialog.display()).booleanValue();
                    if (!overwrite)
                        return null;
                    f.delete();
                }

                return f;
            }
            return null;
        }

    }

    /**
     * Slot indices into the String[5] that a successful login passes to finished.
     */
    public static final int BUTTON_RESULT = 0;
    public static final int WALLETFILE_RESULT = 1;
    public static final int USERNAME_RESULT = 2;
    public static final int PASSWORD_RESULT = 3;
    public static final int USE_LOGIN_RESULT = 4;

    /** Ordered array of chooseable images */
    private static final String imgnames[] =
        {
            "graphics/login_new.jpg",
            "graphics/tab_unsel.gif",
            "graphics/tab_sel.gif",
        };

    /** User namefield */
    private CWTextField userInput;
    /** Password field */
    private CWTextField passwordInput;
    /** List of wallets in the wallet home directory */
    private java.util.Vector filelist;

    /**
     * Set by show() and stopped after a successful login.
     */
    AudioStream audiostream;

    LoginGraphic graphicPanel;
    /**
     * Filled in imgnames order: index 0 is the background, and indices 1 and 2 are the two images
     * given to every CWButton in this dialog.
     */
    Image bimgs[];
    CWPanel loginPanel;
    CWLabel label3;
    CWChoice walletChoice;
    CWPanel loginDataPanel;
    CWLabel label1;
    CWTextField login_password;
    CWLabel label2;
    CWTextField login_username;
    CWCheckbox checkAlways;
    CWPanel buttonPanel1;
    CWButton btNewUser;
    CWButton btLogin;
    CWButton btFindWallet;
    CWButton btCancel;
    /**
     * Built on the first New press and reused afterwards.
     */
    NewUserPanel newUserPanel;

    /**
     * Same default context that is passed to super; it supplies images, audio and the context for
     * NewUserPanel's dialogs.
     */
    CommerceContext context;

    // Our Fonts
    Font titleFont = new Font("GilSans", Font.PLAIN, 20);
    Font textEntryFont = new Font("Dialog", Font.PLAIN, 12);
    Font labelFont = new Font("Dialog", Font.BOLD, 12);
    Font walletFont = new Font("Dialog", Font.BOLD, 10);
    Font buttonFont = new Font("Dialog", Font.BOLD, 11);

    /**
     * Creates the <i>LoginWindow</i>.
     * @param parent The parent frame.
     */
    public LoginWindow(Frame parent) {
        super(parent, "Login", CommerceBeans.getDefaultContext());
        context = CommerceBeans.getDefaultContext();

        setResizable(false);
        int count = imgnames.length;
        bimgs = new Image[count];

        // Any exception while loading images is logged and construction goes on with whichever
        // entries were filled.
        try {
            long t1 = System.currentTimeMillis();
            for (int i = 0; i < count; i++) {
                bimgs[i] = context.getImage(null, imgnames[i]);
                // prepareImage starts loading each image early; only the time spent in this loop
                // is logged.
                prepareImage(bimgs[i], this);
            }
            long t2 = System.currentTimeMillis();
            Debug.println(t2 - t1 + " milliseconds of waiting on images");
        } catch (Exception e) {
            dbg(e);
        }

        // Background panel whose CENTER slot holds loginPanel, a slot that NewUserPanel later
        // takes over.
        graphicPanel = new LoginGraphic(bimgs[0]);
        graphicPanel.setMinimumSize(new Dimension(314, 383));
        graphicPanel.setLayout(new BorderLayout());

        add(graphicPanel);

        loginPanel = new CWPanel();
        graphicPanel.add(loginPanel, BorderLayout.CENTER);
        loginPanel.setLayout(new VFlowLayout());

        CWPanel topSpace = new CWPanel();
        // Spacer 165 pixels tall that keeps the login form below the top of the background.
        topSpace.setMinimumSize(new Dimension(300, 165));

        loginPanel.add(topSpace);

        CWPanel p2 = new CWPanel();
        p2.setMinimumSize(new Dimension(250, 25));
        p2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 5));
        label3 = new CWLabel("Wallet: ", Label.RIGHT);
        label3.setForeground(Color.black);
        label3.setFont(labelFont);
        p2.add(label3);
        walletChoice = new CWChoice();
        walletChoice.setFont(walletFont);
        p2.add(walletChoice);
        loginPanel.add(p2);

        checkAlways = new CWCheckbox("Always use this login", false);
        checkAlways.setForeground(Color.black);
        checkAlways.setFont(labelFont);
        loginPanel.add(checkAlways);

        loginDataPanel = new CWPanel();
        loginDataPanel.setLayout(new GridLayout(0, 2, 5, 2));
        loginDataPanel.setMinimumSize(new Dimension(250, 60));

        label1 = new CWLabel("UserName: ", Label.RIGHT);
        label1.setForeground(Color.black);
        label1.setFont(labelFont);

        loginDataPanel.add(label1);
        login_username = new CWTextField();
        login_username.setTransparent(false);
        login_username.setFont(textEntryFont);
        // Enter in the username field moves focus to the password field, and Enter in the password
        // field attempts the login; both go through async_actionPerformed.
        login_username.addActionListener(this);
        loginDataPanel.add(login_username);

        label2 = new CWLabel("Password: ", Label.RIGHT);
        label2.setForeground(Color.black);
        label2.setFont(labelFont);
        loginDataPanel.add(label2);
        login_password = new CWTextField();
        login_password.setFont(textEntryFont);
        login_password.setTransparent(false);
        login_password.addActionListener(this);
        login_password.setEchoChar('*');
        loginDataPanel.add(login_password);

        loginPanel.add(loginDataPanel);

        buttonPanel1 = new CWPanel();
        buttonPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 2));
        buttonPanel1.setMinimumSize(new Dimension(300, 38));
        btNewUser = new CWButton(bimgs[1], bimgs[2], "   New");
        btNewUser.setSize(70, 28);
        btNewUser.setForeground(Color.white);
        btNewUser.setFont(buttonFont);
        btNewUser.setAlignment(Label.LEFT);
        btNewUser.addActionListener(this);
        buttonPanel1.add(btNewUser);
        btFindWallet = new CWButton(bimgs[1], bimgs[2], "  Find");
        btFindWallet.setSize(70, 28);
        btFindWallet.setForeground(Color.white);
        btFindWallet.setFont(buttonFont);
        btFindWallet.setAlignment(Label.LEFT);
        btFindWallet.addActionListener(this);
        buttonPanel1.add(btFindWallet);
        btLogin = new CWButton(bimgs[1], bimgs[2], "  Login");
        btLogin.setSize(70, 28);
        btLogin.setForeground(Color.white);
        btLogin.setFont(buttonFont);
        btLogin.setAlignment(Label.LEFT);
        btLogin.addActionListener(this);
        buttonPanel1.add(btLogin);
        btCancel = new CWButton(bimgs[1], bimgs[2], " Cancel");
        btCancel.setSize(70, 28);
        btCancel.setForeground(Color.white);
        btCancel.setFont(buttonFont);
        btCancel.setAlignment(Label.LEFT);
        btCancel.addActionListener(this);
        buttonPanel1.add(btCancel);
        loginPanel.add(buttonPanel1);

        // Runs before pack() so the packed size includes the filled wallet choice.
        updateFilelist();

        pack();
        // Center the window
        Dimension me = getSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog on screen; a 314x383 dialog on a 1024x768 screen would move to
        // (355, 192).
        move((screen.width - me.width) / 2, (screen.height - me.height) / 2);
    }

    /**
     * Drops the last four characters, the ".wlt" suffix, so "alice.wlt" shows as "alice". Every
     * caller here passes a name ending in ".wlt", so the name is never shorter than four
     * characters.
     */
    String makeEntry(String walletFileName) {
        return walletFileName.substring(0, walletFileName.length() - 4);
    }

    /**
     * Rebuilds filelist and walletChoice together so that choice item i names filelist element i;
     * login relies on this to map the selected index back to a File. Nothing is selected when no
     * wallet exists.
     */
    void updateFilelist() {
        walletChoice.removeAllItems();
        filelist = getCurrentDirectoryListing(".wlt");
        int ii;
        for (ii = 0; ii < filelist.size(); ii++)
            walletChoice.addItem(makeEntry(((File) filelist.elementAt(ii)).getName()));
        if (ii > 0)
            walletChoice.select(0);
    }

    /**
     * Single handler for every component that registered this dialog as listener; it picks a
     * branch by comparing the event source with each component in turn.
     */
    public void async_actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == login_password || src == btLogin) {

            String username = login_username.getText();

            // With no wallets there is no file to return, so only a status message is shown.
            if (filelist.size() <= 0) {
                showStatus("ERROR: NO WALLETS FOUND");
            } else {
                // Login goes ahead only when this text is non-empty and exactly equals the typed
                // username; otherwise a status error is shown and the dialog stays open.
                String strUser = walletChoice.getLastTextSelected();

                if (strUser.length() == 0) {
                    showStatus("ERROR: Username can't be blank.");
                } else if (!(strUser.equals(username))) {
                    showStatus("ERROR: INVALID USER NAME");
                } else if (filelist.size() <= 0) {
                    finished(null);
                } else {
                    // The selected index maps straight into filelist because both are kept in the
                    // same order.
                    File w = (File) filelist.elementAt(walletChoice.getSelectedIndex());
                    String[] ret = new String[5];
                    ret[BUTTON_RESULT] = "OK";
                    ret[WALLETFILE_RESULT] = w.getAbsolutePath();
                    ret[USERNAME_RESULT] = login_username.getText();
                    ret[PASSWORD_RESULT] = login_password.getText();
                    // Null in the USE_LOGIN_RESULT slot means the box was unchecked.
                    if (checkAlways.getState())
                        ret[USE_LOGIN_RESULT] = "true";
                    else
                        ret[USE_LOGIN_RESULT] = null;
                    finished(ret);

                    // Stops the ambient sound that show() started.
                    AudioPlayer.player.stop(audiostream);
                }
            }

        } else if (src == btNewUser) { //new user stuff
            // Listeners are attached only when the panel is first built, so repeated New presses
            // don't stack duplicate events.
            if (newUserPanel == null) {
                newUserPanel = new NewUserPanel(this);
                newUserPanel.new_btCancel.addActionListener(this);
                newUserPanel.new_btCreate.addActionListener(this);
            }

            // Puts the new-user form in the CENTER slot in place of the login form; the Create and
            // Cancel branches below swap it back.
            graphicPanel.swapComponentValid(loginPanel, newUserPanel, BorderLayout.CENTER);
            newUserPanel.walletName.requestFocus();
        } else if (newUserPanel != null && src == newUserPanel.new_btCreate) { //create user
            // A null result means creation failed or was cancelled, and the new-user form stays on
            // screen.
            File f = newUserPanel.createWallet(this);
            if (f != null) {
                graphicPanel.swapComponentValid(newUserPanel, loginPanel, BorderLayout.CENTER);
                login_username.requestFocus();
                graphicPanel.repaint();
                // Update filelist now that the new wallet file has been written
                Debug.println("Select: " + f);
                // The list is rebuilt from disk, and then the new wallet is selected by its
                // display name, so "bob.wlt" selects "bob".
                updateFilelist();
                if (f != null)
                    walletChoice.select(makeEntry(f.getName()));

                login_username.invalidate();
                login_username.validateAll();
            }
        } else if (newUserPanel != null && src == newUserPanel.new_btCancel) {
            graphicPanel.swapComponentValid(newUserPanel, loginPanel, BorderLayout.CENTER);
            login_username.requestFocus();
        } else if (src == btFindWallet) {
            // Open dialog starts in the wallet home; a chosen name that doesn't end in ".wlt" is
            // rejected with a status message.
            FileDialog fd = new FileDialog(this, "Find My Wallet", FileDialog.LOAD);
            String dirname = JECF.getWalletHome().toString();
            fd.setDirectory(dirname);
            fd.setFilenameFilter(new WalletFilenameFilter());
            fd.setFile("*.wlt");
            fd.show();
            String file = fd.getFile();
            String dir = fd.getDirectory();
            if (file != null && dir != null) {
                File w = new File(dir, file);

                if (!file.endsWith(".wlt"))
                    showStatus("ERROR: Invalid wallet file");
                else {
                    // indexOf uses File.equals, which compares path strings. A wallet already
                    // listed under the same path is just selected; any other is appended to both
                    // filelist and walletChoice, which keeps the two in the same order.
                    int pos = filelist.indexOf(w);
                    // Add the wallet to the list if it isn't there yet
                    if (pos < 0) {
                        filelist.addElement(w);
                        pos = filelist.size() - 1;
                        walletChoice.addItem(makeEntry(w.getName()));
                    }

                    walletChoice.select(pos);
                }
            }
        } else if (src == btCancel) {
            finished(null); // return NULL if cancel
        } else if (src == login_username) {
            login_password.requestFocus();
        }

    }

    /**
     * Returns File objects in the canonical wallet home whose names end with fileType. A directory
     * that cannot be listed, or an IOException, gives an empty Vector rather than null, and the
     * order follows File.list, which is unspecified.
     */
    public static Vector getCurrentDirectoryListing(String fileType) {
        try {
            File f = new File(JECF.getWalletHome().getCanonicalPath());
            String[] filenames = f.list();
            Vector flist = new Vector();

            if (filenames == null)
                return flist;

            for (int i = 0; i < filenames.length; i++) {
                if (filenames[i].endsWith(fileType))
                    flist.addElement(new File(f, filenames[i]));
            }
            return flist;
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return new Vector();
    }

    /**
     * After showing the dialog, starts the ambient login sound and keeps its stream in
     * audiostream; a sound failure is only logged, so the dialog still works without sound. It
     * then focuses the username field and closes the splash screen.
     */
    public void show() {
        Debug.println("SHOWING LOGIN WINDOW");
        super.show();

        try {
            AudioPlayer.player.start(audiostream = context.getAudio("jecf", "graphics/ambient.login.au"));
        } catch (Exception e) {
            dbg(e);
        }

        login_username.requestFocus();

        JECF.closeSplashScreen();
    }
}
