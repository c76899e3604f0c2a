/*
 * Runs the messenger as a MIDlet and acts as the hub between the UI, the record stores and a
 * single shared ChatConnection. At startup, initialize reads device properties, fills settings and
 * the accounts list from record stores, and then sets up fonts, input mode and theme before
 * showing the connect screen. Connect logs in once and signs in each enabled account. The
 * session's callbacks then update the contacts and conferences tables, both keyed by account id
 * followed by jid, and route each event to the matching chat window or screen. When destroyApp
 * runs, settings and accounts are written back in the same string format that loadSettings parses.
 */
package shm.mobile.shmessenger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.ActionListener;
import unnamed.ChatWindow;
import unnamed.Conference;
import unnamed.Account;
import unnamed.Initializable;
import unnamed.KeyTextInput;
import unnamed.MainController;
import unnamed.Contact;
import unnamed.NetworkConstants;
import unnamed.Panel;
import unnamed.ProgressItem;
import unnamed.RecordStoreIO;
import unnamed.ScreenManager;
import unnamed.Strings;
import unnamed.TaskQueue;
import unnamed.ThemeLoader;
import unnamed.UiController;

public final class Main extends MIDlet implements NetworkConstants, ActionListener, Initializable {

    /**
     * Permission bit masks indexed by network type, which is account.id >> 4. The static
     * initializer fills slots 0, 1, 2 and 5; slots 3 and 4 stay 0, so hasFlag is false for every
     * flag on those networks.
     */
    public static int[] accessMasks;

    public static Main instance;
    /**
     * The one live connection shared by every account; null means disconnected, and isConnected
     * and getConnectionState rely on that.
     */
    public static ChatConnection session;
    public static boolean fileConnectionAvailable;
    public static boolean snapshotSupported;

    public static String version;
    public static String platform;
    public static Hashtable settings;
    public static Vector  accounts;
    public static MainController screen;
    /**
     * Roster contacts keyed by the account id's decimal text followed by the jid, so account 35
     * with jid "bob" is stored under "35bob".
     */
    private Hashtable contacts;
    /**
     * Open conferences, keyed the same way as contacts but with the conference jid.
     */
    private Hashtable conferences;
    /**
     * Small (32-pixel-wide) avatar images, keyed like contacts; refreshAvatar and
     * onConferenceMember read it to decide whether to request an avatar.
     */
    public Hashtable avatars;
    public Hashtable cache;

    private boolean initialized;
    /**
     * Set by perform when the user cancels the progress alert; connect checks it after login and
     * after each account sign-in.
     */
    private boolean disconnectRequested;
    /**
     * Time of the last vibration, used to allow at most one vibration every 10 seconds.
     */
    private long lastVibrationTime;
    UiController uiController;
    private TaskQueue taskQueue;
    /**
     * Running number for the "(Conf N)" names; it is pre-incremented, so the first conference is
     * "(Conf 1)".
     */
    private int conferenceCounter;

    public final void initialize() {
        try {
            // The instance is set before the initialized check, so a repeated call still refreshes
            // it and then returns without redoing setup.
            instance = this;
            if (initialized) {
                return;
            }

            String property;
            if ((property = getAppProperty("MIDlet-Version")) != null)
                version = property;
            if ((property = System.getProperty("microedition.platform")) != null)
                platform = property;

            // Tries a series of vendor-specific system properties in turn and keeps the first
            // non-null one; any exception simply leaves imei null.
            String imei = null;
            try {

                System.getProperty("phone.imei");
                if (((imei = System.getProperty("com.sonyericsson.imei")) == null) &&
                        ((imei = System.getProperty("com.siemens.IMEI")) == null) ) {
                    imei = System.getProperty("com.nokia.mid.imei");
                }
                if (imei == null) {
                    imei = System.getProperty("com.nokia.IMEI");
                }
                if (imei == null) {
                    imei = System.getProperty("IMEI");
                }
                if (imei == null) {
                    imei = System.getProperty("com.samsung.imei");
                }
                if (imei == null) {
                    imei = System.getProperty("com.motorola.IMEI");
                }
                if (imei == null) {
                    imei = System.getProperty("com.lge.imei");
                }
            }
            catch (Exception ex) {
            }
            // The platform string always gains a "/" separator and, when a value was found, the
            // value after it.
            platform += imei == null ? "/" : "/" + imei;

            try {
                // Probes for the optional file API by class name; a missing class throws and
                // leaves the flag false as set in the static initializer.
                fileConnectionAvailable = Class.forName("javax.microedition.io.file.FileConnection").isInterface();
            } catch (Throwable ex) {
            }
            snapshotSupported = System.getProperty("video.snapshot.encodings") != null;

            // Must run before the lines below, because they parse fontSize, sndVolume,
            // virtualKeyboard and keybType from settings without null checks; loadSettings
            // supplies defaults for all of them.
            loadSettings();

            // The stored label pack is kept only if its "version" label matches this MIDlet's
            // version; otherwise the bundled English pack replaces it and the language setting is
            // reset to "en".
            if (Strings.labels.get("version") == null || !Strings.labels.get("version").equals(version)) {
                try {
                    Strings.load(getClass().getResourceAsStream("/res/l10n/labels_en.pak"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settings.put("language", "en");
            }
            int keyboardMode = 0;
            // A non-numeric keybType falls back to mode 0.
            try {
                keyboardMode = Integer.parseInt(settings.get("keybType").toString());
            }
            catch (Exception e) {
            }
            KeyTextInput.mode = keyboardMode;
            // A half-keyboard device overrides the saved mode with mode 2.
            if (((property = System.getProperty("com.nokia.keyboard.type")) != null) && property.equals("HalfKeyboard")) {
                KeyTextInput.mode = 2;
            }
            MainController.init(Integer.parseInt(settings.get("fontSize").toString()));
            screen = MainController.instance;
            MainController.setCanvasInput(settings.get("virtualKeyboard").equals("true"));
            ScreenManager.volume = Integer.parseInt(settings.get("sndVolume").toString()) * 10;
            byte data[];
            // The theme record name depends on the saved proxy username, so each username has its
            // own stored theme.
            if ((data = RecordStoreIO.readRecord("shmessenger.theme." + settings.get("proxyUsername"))) != null)
                try  {
					MainController.applyTheme(data, 0, data.length);
				}
                catch (Exception e) {
					MainController.setTheme("");
					String storeName = "shmessenger.theme." + settings.get("proxyUsername");
					try {
						RecordStore.deleteRecordStore(storeName);
					} catch (Exception e1) {
						System.err.println(new StringBuffer("Store name: ").append(storeName).toString());
						e1.printStackTrace();
					}
				}
			else MainController.setTheme("");
            screen.showConnectScreen();
            // Set only after every step has succeeded; any throwable leaves it false, so a later
            // call runs the whole setup again.
            initialized = true;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any startup failure is shown to the user as an error Alert instead of ending the
            // MIDlet.
            Display.getDisplay(this).setCurrent(new Alert("Init error", throwable.toString(), null, AlertType.ERROR));
        }
    }

    public final void destroyApp(boolean flag) {
        ScreenManager.showMessage(Strings.get("msgSavingSettings"));
        // Stores the proxy credentials from the connect screen, which the next start uses to find
        // the theme record.
        settings.put("proxyUsername", screen.connectScreen.getProxyUsername());
        settings.put("proxyPassword", screen.connectScreen.getProxyPassword());
        settings.put("keybType", new StringBuffer(String.valueOf(KeyTextInput.mode)).toString());
        RecordStoreIO.writeTable("shmessenger.settings", settings);
        Hashtable accountTable = new Hashtable();
        // Each account is saved under its list position "0", "1", …, as id, enabled flag,
        // invisible flag, userId and password separated by '\0'. This is the layout loadSettings
        // parses.
        for (int i = 0; i < accounts.size(); i++) {
            Account account;
            (account = (Account)accounts.elementAt(i)).id = (account.id & 0xff) >> 4;
            accountTable.put(new StringBuffer().append(i).toString(), new StringBuffer().append(account.id).append('\0').append(account.enabled ? '1' : '0').append('\0').append(account.invisible ? '1' : '0').append('\0').append(account.userId).append('\0').append(account.password).toString());
        }
        RecordStoreIO.writeTable("shmessenger.accounts", accountTable);
        // Logs out after the settings and accounts are written, so they are saved even if logout
        // blocks.
        if (session != null) {
            ScreenManager.showMessage(Strings.get("msgDisconnecting"));
            session.logout();
            session = null;
        }
        ScreenManager.clearAlert();
        notifyDestroyed();
    }

    public final void pauseApp() {
        System.gc();
        notifyPaused();
    }

    private void vibrateIfEnabled() {
        if (settings.get("vibration").equals("false")) {
            return;
        }
        // Vibrates for 500 ms only if more than 10 seconds have passed since the previous
        // vibration; otherwise the call does nothing.
        if (System.currentTimeMillis() - lastVibrationTime > 10000L) {
            lastVibrationTime = System.currentTimeMillis();
            ScreenManager.vibrate(500);
        }
    }

    private static void enableBacklight() {
        if (settings.get("backlight").equals("false")) {
            return;
        }
        ScreenManager.flashBacklight(5000);
    }

    /**
     * Linear search on the full encoded id (network type in the high bits, list position in the
     * low four). It returns null when no account matches.
     */
    public static Account getAccount(int id) {
        int index;
        Account account = null;
        for (index = 0; index < accounts.size() && (account = (Account)accounts.elementAt(index)).id != id; ) {
            index++;
        }
        // The loop stops either on a match or at the end of the list; index equal to the size
        // means no account matched.
        return index == accounts.size() ? null : account;
    }

    private static void loadSettings() {
        // Every setting missing from the stored table gets a default, so the rest of the code can
        // call toString or equals on these entries without null checks.
        Strings.labels = RecordStoreIO.readTable("shmessenger.lang");
        if ((settings = RecordStoreIO.readTable("shmessenger.settings")).get("vibration") == null) {
            settings.put("vibration", "true");
        }
        if (settings.get("language") == null) {
            settings.put("language", "en");
        }
        if (settings.get("backlight") == null) {
            settings.put("backlight", "false");
        }
        if (settings.get("connType") == null) {
            settings.put("connType", "0");
        }
        if (settings.get("imAvatars") == null) {
            settings.put("imAvatars", "true");
        }
        if (settings.get("keybType") == null) {
            settings.put("keybType", "0");
        }
        if (settings.get("confirmExit") == null) {
            settings.put("confirmExit", "true");
        }
        if (settings.get("fontSize") == null) {
            settings.put("fontSize", "0");
        }
        if (settings.get("sndVolume") == null) {
            settings.put("sndVolume", "10");
        }
        if (settings.get("virtualKeyboard") == null) {
            settings.put("virtualKeyboard", "true");
        }
        if (settings.get("recentHistory") == null) {
            settings.put("recentHistory", "true");
        }
        if (settings.get("autoReconnect") == null) {
            settings.put("autoReconnect", "true");
        }
        Hashtable accountTable = RecordStoreIO.readTable("shmessenger.accounts");
        Object entry = null;
        // Reads the accounts under consecutive keys "0", "1", … and stops at the first missing
        // key; i is incremented inside the key expression, before the i < 16 test.
        for (int i = 0; (entry = accountTable.get(new StringBuffer().append(i++).toString())) != null && i < 16; ) {
            String record = entry.toString();
            Account account;
            (account = new Account()).id = Integer.parseInt(record.substring(0, record.indexOf('\0')));
            record = record.substring(record.indexOf('\0') + 1);
            // After the id is cut off, index 0 holds the enabled flag, index 2 the invisible flag,
            // and indices 1 and 3 the separators; userId starts at index 4.
            account.enabled = record.charAt(0) == '1';
            account.invisible = record.charAt(2) == '1';
            int end;
            account.userId = (record = record.substring(4)).substring(0, end = record.indexOf('\0'));
            // The password runs to the next '\0', or to the end of the string when there is no
            // further separator.
            account.password = (record = record.substring(end + 1)).substring(0, (end = record.indexOf('\0')) == -1 ? record.length() : end);
            // network type goes to the high bits, the list position to the low four
            account.id = (account.id & 0xff) << 4 | accounts.size() & 0xf;
            accounts.addElement(account);
        }
    }

    /**
     * The id must belong to a loaded account, because getAccount's result is dereferenced without
     * a null check; shows an error and returns false when that account is not signed in.
     */
    public static boolean requireActiveAccount(int accountId) {	
		if (!getAccount(accountId).signedIn) {
            ScreenManager.showError(Strings.get("msgAccountInactive"));
            return false;
        }
        return true;
    }

    public final void setConnectionType(int type) {
        settings.put("connType", new StringBuffer().append(type).toString());
        // Changing the type drops a live session only if it was opened with a different mode; the
        // new type takes effect on the next connect.
        if (session != null && session.getMode() != type) {
            disconnect();
        }
    }

    public static boolean isConnected() {
        return session != null;
    }

    public static int getConnectionState() {
        return session == null ? 0 : session.getState();
    }

    public static boolean hasFlag(int accountId, int flag) {
        // The upper bits of the account id select the network's mask; for example, id 0x23 reads
        // accessMasks[2].
        if ((accessMasks[accountId >> 4] & flag) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void openChat(int accountId, String jid) {
        Contact contact;
		// A jid that is not in the roster gets a throwaway Contact marked unlisted; it is not
		// added to contacts.
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            (contact = new Contact(accountId, jid)).unlisted = true;
        }
		screen.getOrCreateContactItem(contact).open();
    }

    public final void removeContact(Contact contact) {
        contacts.remove(new StringBuffer(String.valueOf(contact.account)).append(contact.jid).toString());
    }

    public final void connect(boolean reconnecting) {
        disconnectRequested = false;
        String loginError;
        // Login is attempted only when there is no session; with a live session, this step is
        // skipped and only accounts not yet signed in are processed. A login error or a cancel
        // during login discards the new session.
        if (session == null && ((loginError = (session = new ChatConnection(Integer.parseInt((String)settings.get("connType")))).login(screen.connectScreen.getProxyUsername(), screen.connectScreen.getProxyPassword())) != null || disconnectRequested)) {
            session = null;
            ScreenManager.clearAlert();
            if (loginError != null) {
                ScreenManager.showError(loginError);
            }
            System.gc();
            return;
        }
        screen.onConnected();
        boolean anySignedIn = false;
        for (int i = 0; i < accounts.size(); i++) {
            Account account;
            if ((account = (Account)accounts.elementAt(i)).enabled && !account.signedIn) {
                // The progress alert uses this object as its action listener, so cancelling it
                // calls perform, which sets disconnectRequested and interrupts the session's wait.
                ScreenManager.showAlertAction(reconnecting ? Strings.format(MainController.reconnectingText, new String[] {
                            networkNames[account.id >> 4]
                        }) : Strings.format(MainController.signingInText, new String[] {
                            networkNames[account.id >> 4]
                        }), this);
                String signInError;
				// A sign-in failure disables the account so later reconnects skip it, and reports
				// the error to the screen.
				if ((signInError = session.signInAccount(account.id, account.userId, account.password, account.invisible)) != null) {
                    account.enabled = false;
                    screen.onSignInError(account, signInError);
                } else {
                    // A cancel that arrives while this account was signing in undoes that
                    // account's sign-in and stops the loop; the accounts after it are left
                    // untouched.
                    if (disconnectRequested) {
                        account.enabled = false;
                        session.signOutAccount(account.id);
                        screen.onAccountSignedOut(account);
                        break;
                    }
                    // signedIn is set only after signInAccount returns, so setContactStatus treats
                    // presence changes arriving before this point as silent.
                    account.signedIn = true;
                    // The 32×32 avatar is requested only for networks whose mask has bit 64 set;
                    // with the static masks these are networks 0, 2 and 5.
                    if (hasFlag(account.id, 64)) {
                        session.requestAvatar(account.id, account.userId, 32, 32);
                    }
                    screen.rosterController.setContactCommands(account);
                }
                // Records whether at least one account signed in during this pass; this decides
                // whether the roster and contact list are shown.
                anySignedIn |= account.signedIn;
            }
        }
		screen.rosterController.applyVisibility();
        if (anySignedIn) {
            // Asks for the status text of each open one-to-one chat whose account is now signed
            // in; tabs of other panel types, or windows without a contact, are skipped.
            for (int j = 0; j < screen.contactList.getTabCount(); j++) {
                Panel tab;
				ChatWindow chatWindow;
				Contact contact;
                if ((tab = screen.contactList.getTab(j)) instanceof ChatWindow && (contact = (chatWindow = (ChatWindow)tab).getContact()) != null && getAccount(contact.account).signedIn) {
                    session.requestStatusText(contact.account, contact.jid);
                }
            }
            screen.showRoster();
            screen.showContactList();
        }
        ScreenManager.clearAlert();
    }

    public final void resetAccount(Account account) {
        if (session != null) {
            session.signOutAccount(account.id);
        }
        // Clears both flags, so the account stays offline and is skipped by later connect calls
        // until it is enabled again.
        account.signedIn = false;
        account.enabled = false;
        account.ignoreList.removeAllElements();
        Enumeration enumeration;
        // Drops every roster contact that belongs to this account; contacts of other accounts
        // stay.
        for (enumeration = contacts.keys(); enumeration.hasMoreElements(); ) {
            Object key;
            Contact contact; 
			if ((contact = (Contact)contacts.get(key = enumeration.nextElement())).account == account.id) {
                contacts.remove(key);
            }
        }
    }

    public final void disconnect() {
        if (session != null) {
            ScreenManager.showMessage(Strings.get("msgDisconnecting"));
            session.logout();
            // Runs only when a session exists, so calling disconnect while offline does nothing.
            clearConnectionState();
            ScreenManager.clearAlert();
        }
    }

    private void clearConnectionState() {
        // Clears the session and every account's signed-in flag and ignore list, but not the
        // enabled flags, so the next connect signs the same accounts back in.
        session = null;
        for (int i = 0; i < accounts.size(); i++) {
            Account contactEntry;
            (contactEntry = (Account)accounts.elementAt(i)).signedIn = false;
            contactEntry.ignoreList.removeAllElements();
        }
        contacts.clear();
        screen.onDisconnected();
        System.gc();
    }

    public final void sendFileBytes(Contact contact, String name, byte data[]) throws java.io.IOException {
        sendFile(contact, name, new ByteArrayInputStream(data), data.length);
    }

    /**
     * Registers a progress item, uploads the stream through the session, and, when a contact is
     * given, sends the returned URL to that contact and echoes it in the open chat. The finally
     * block always ends the progress item, including when the upload throws.
     */
    public static void sendFile(Contact contact, String name, InputStream inputStream, int size) throws java.io.IOException {
        ProgressItem progressItem = null;
        try {
            progressItem = screen.transferScreen.addTransfer(name, size);
            StringBuffer fileName = new StringBuffer(name);
            for (int t = 0; t < fileName.length(); t++) {
                if (fileName.charAt(t) == ' ') {
                    fileName.setCharAt(t, '_');
                }
            }
            screen.showTransfers();
            String url = session.transferFile(progressItem, name, inputStream, size);
            if (contact != null) {
                // The size is shown in whole kilobytes using integer division; for example, 5000
                // bytes appear as "(4 KB)", and anything under 1024 bytes as "(0 KB)".
                session.sendMessage(contact.account, contact.jid, new StringBuffer(String.valueOf(url)).append(" (").append(size / 1024).append(" KB)").toString());
                ChatWindow chatWindow;
                if ((chatWindow = screen.findContactItem(contact)) != null) {
                    chatWindow.addMessage(new StringBuffer(String.valueOf(url)).append(" (").append(size / 1024).append(" KB)").toString(), 1, ThemeLoader.outgoingMessageColor, -1L, true);
                }
            }
        } finally {
            if (progressItem != null) {
                screen.transferScreen.onTransferEnded(progressItem);
            }
        }
    }

    public static void downloadLanguagePack(int localeIndex) {
        try {
            // The download path is built from the MIDlet version and the locale code at
            // localeIndex, so each version fetches its own packs.
            HttpConnection httpConnection = (HttpConnection)Connector.open(new StringBuffer("http://www.imclient.example/files/langPacks/v").append(version).append("/labels_").append(locales[localeIndex]).append(".pak").toString());
            httpConnection.setRequestMethod("GET");
            // Any status other than 200 closes the connection and fails the download.
            if (httpConnection.getResponseCode() != 200) {
                httpConnection.close();
                throw new RuntimeException("Download failed.");
            }
            // The whole pack is read into memory using the length the server reports.
            byte data[] = new byte[(int)httpConnection.getLength()];
            httpConnection.openDataInputStream().readFully(data);
            ByteArrayInputStream input;
            Strings.load(input = new ByteArrayInputStream(data));
            input.close();
            httpConnection.close();
            // Only a pack that loaded without error is saved as the stored label table, which
            // initialize checks against the version on the next start.
            RecordStoreIO.writeTable("shmessenger.lang", Strings.labels);
        } catch (Throwable throwable) {
            // Every failure, checked or not, reaches the caller unchanged; the throw keyword only
            // tells the compiler that this branch ends.
            throw rethrowUnchecked(throwable);
        }
    }

    public final boolean addIgnoredById(int accountId, String jid) {
		return addIgnored(getAccount(accountId), jid);
    }

    public final boolean addIgnored(Account account, String jid) {
        Contact contact;
        // Refuses a jid that is already ignored, or one that is in this account's roster, showing
        // an error either way. It returns true only when the jid was sent to the session and added
        // to the local list.
        if (account.ignoreList.contains(jid)) {
            ScreenManager.showError(Strings.format(MainController.ignoreDuplicateText, new String[] {jid}));	
            return false;
        }
		else if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(account.id)).append(jid).toString())) != null) {
            ScreenManager.showError(Strings.format(MainController.ignoredInListText, new String[] {
                        jid, contact.name
                    }));
            return false;
        }
		session.ignoreContact(account.id, jid);
		account.ignoreList.addElement(jid);
		return true;
    }

    public static void removeIgnored(Account account, String jid) {
        // The local list changes only after the session call; if the call throws, the jid stays in
        // the list.
        session.unignoreContact(account.id, jid);
        account.ignoreList.removeElement(jid);
    }

    /**
     * Action callback for the progress alert that connect shows; it expects a live session, which
     * exists while connect is waiting.
     */
    public final void perform() {
        disconnectRequested = true;
        session.cancelWait();
        ScreenManager.clearAlert();
    }

    public final void onAccountDisconnected(int accountId) {
        Account account = getAccount(accountId);
        // Resets this account's state and drops its contacts, but keeps the enabled flag, so an
        // automatic reconnect signs it back in.
        account.signedIn = false;
        account.ignoreList.removeAllElements();
        for (Enumeration enumeration = contacts.keys(); enumeration.hasMoreElements(); ) {
            Object key;
           Contact contact;
			if ((contact = (Contact)contacts.get(key = enumeration.nextElement())).account == accountId) {
                contacts.remove(key);
            }
        }
        screen.onAccountSignedOut(account);
        // With auto-reconnect on, reconnection is queued as a task; with it off, the account is
        // disabled and its checkbox is cleared so it stays offline.
        if (settings.get("autoReconnect").equals("true")) {
            taskQueue.post(new ReconnectTask(this));
        } else {
            ScreenManager.showError(Strings.format(MainController.loggedOutErrorText, new String[] {
                        getAccount(accountId).userId
                    }));
            account.enabled = false;
            account.checkItem.setChecked(false);
        }
    }

    public final void onConnectionError(String message) {
        // Closes the progress alert first, then clears all connection state, then shows the error
        // with the current clock text in brackets, as "(clock) message".
        ScreenManager.clearAlert();
        clearConnectionState();
        ScreenManager.showError(new StringBuffer("(").append(ScreenManager.getInstance().getClockText()).append(") ").append(message).toString());
    }

    public final void loadContacts(int accountId, String groupName, String fields[]) {
        int groupIndex = screen.rosterController.findOrAddGroup(accountId, groupName);
        // Contacts arrive in triples of jid, name and status starting at index 2; for example, a
        // fields array of length 8 gives triples at 2–4 and 5–7. Entries at indices 0 and 1 are
        // not read here.
        for (int k = 2; k < fields.length; k += 3) {
            Contact contact;
            // A contact already present keeps its old name and status and is only added to the
            // group again.
            if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(fields[k]).toString())) == null) {
                (contact = new Contact(accountId, fields[k])).name = fields[k + 1];
                contact.status = Integer.parseInt(fields[k + 2]);
                contacts.put(new StringBuffer(String.valueOf(accountId)).append(fields[k]).toString(), contact);
                screen.searchScreen.onContactAdded(contact);
            }
            screen.rosterController.addContact(contact, groupIndex, false);
        }
    }

    public final void setContactStatus(int accountId, String jid, int status) {
        Contact contact;
        // Presence for an unknown jid is ignored.
        if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            return;
        }
        Account account;
        if ((account = getAccount(accountId)).signedIn) {
            // Status 1 is treated as offline: leaving 1 is announced as coming online, and
            // entering 1 as going offline. Sounds play only while the account is signed in.
            if (contact.status == 1 && status != 1) {
                ScreenManager.playSound("/res/snd/online.wav");
                ScreenManager.showStatus(new StringBuffer(String.valueOf(contact.name)).append(" - online.").toString(), 2000);
            } else if (contact.status != 1 && status == 1) {
                ScreenManager.playSound("/res/snd/offline.wav");
                ScreenManager.showStatus(new StringBuffer(String.valueOf(contact.name)).append(" - offline.").toString(), 2000);
            }
        }
		// The previous status is passed along so the screen can move or redraw the contact in its
		// list.
		int oldStatus = contact.status;
        contact.status = status;
        screen.onPresenceChanged(contact, oldStatus);
    }

    public final void onMessageReceived(int accountId, String jid, String text, long time) {
        Contact contact;
        if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            (contact = new Contact(accountId, jid)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(contact);
        chatWindow.addMessage(text, 0, ThemeLoader.incomingMessageColor, time, false);
        screen.contactList.highlightTab(chatWindow);
        // Alerts only for an inactive window and only when time is -1, which is the value outgoing
        // and conference messages use; messages carrying a real timestamp are added silently.
        if (!chatWindow.isActive() && time == -1L) {
            ScreenManager.showStatus(Strings.format(MainController.messageText, new String[] {contact.name}), 2000);
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void onMessageSent(int accountId, String jid, String text) {
        Contact contact;
        if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            (contact = new Contact(accountId, jid)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(contact);
        // Outgoing direction (1) with the outgoing colour; the user is alerted only when the chat
        // window is not active.
        chatWindow.addMessage(text, 1, ThemeLoader.outgoingMessageColor, -1L, false);
        screen.contactList.highlightTab(chatWindow);
        if (!chatWindow.isActive()) {
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void onAttentionRequest(int accountId, String jid) {
        Contact contact;
        if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            (contact = new Contact(accountId, jid)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(contact);
        chatWindow.showAttention(0);
        screen.contactList.highlightTab(chatWindow);
        // Vibration and backlight are triggered whether or not the window is active; the status
        // text appears only for an inactive window on a signed-in account.
        vibrateIfEnabled();
        enableBacklight();
        boolean active = getAccount(accountId).signedIn;
        if (!chatWindow.isActive() && active) {
            ScreenManager.showStatus(Strings.format(MainController.buzzText, new String[] {contact.name}), 2000);
        }
    }

    public final void onIncomingRequest(int accountId, String jid, String name, String message) {
        // Handled later by a queued task rather than inside the session callback.
        taskQueue.post(new ContactAddTask(this, jid, name, message, accountId));
    }

    public final void addContact(int accountId, String groupName, String jid, int status, String name) {
        Contact contact;
		(contact = new Contact(accountId, jid)).status = status;
        contact.name = name;
        contacts.put(new StringBuffer(String.valueOf(accountId)).append(jid).toString(), contact);
        int groupIndex = screen.rosterController.findOrAddGroup(accountId, groupName);
        screen.rosterController.addContact(contact, groupIndex, true);
        screen.searchScreen.onContactAdded(contact);
    }

    public final void rejectContact(int accountId, String jid) {
		// The looked-up contact may be null when the jid is not in the roster; it is passed to the
		// roster controller as is.
		screen.rosterController.removeItem((Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString()), true);
        ScreenManager.showInfo(Strings.format(MainController.requestRejectedText, new String[] {jid}));
    }

    public final void setStatusText(int accountId, String jid, String text) {
        Contact contact;
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            // A temporary Contact built from the ids is used only for the window lookup and is not
            // stored.
            contact = new Contact(accountId, jid);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(contact)) != null) {
            chatWindow.setStatus(text);
        }
    }

    public final void setAwayMessage(int accountId, String jid, String text) {
        Contact contact;
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            contact = new Contact(accountId, jid);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(contact)) != null) {
            chatWindow.setAwayText(text);
        }
    }

    public final void setAvatar(int accountId, String jid, Image image) {
        Contact contact;
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            contact = new Contact(accountId, jid);
        }
		// A 32-pixel-wide image counts as the small avatar: it is cached in avatars, shown in the
		// lists, and also set on the account when the jid is the account's own userId. Any other
		// size goes only to updateAvatar.
		if (image.getWidth()==32) {	
			Account account;
			if ((account = getAccount(accountId)).userId.equals(jid))
				account.avatar=image;
			avatars.put(new StringBuffer(String.valueOf(accountId)).append(jid).toString(), image);
			screen.setAvatar(contact, image);
        } else screen.updateAvatar(contact, image);
    }

    public final void refreshAvatar(int accountId, String jid) {
        Contact contact;	
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            contact = new Contact(accountId, jid);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(contact)) != null && chatWindow.avatar != null) {
            // Requests the large avatar only for an open chat that already shows one: 64×64 when
            // the screen is shorter than 208 pixels (for example, 176), 96×96 otherwise.
            session.requestAvatar(accountId, jid, ScreenManager.getInstance().getHeight() < 208 ? 64 : 96, ScreenManager.getInstance().getHeight() < 208 ? 64 : 96);
        }
		// The small avatar is fetched again only when list avatars are enabled and one is already
		// cached for this jid.
		if (settings.get("imAvatars").equals("true") && avatars.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString()) != null) {
			session.requestAvatar(accountId, jid, 32, 32);
		}
    }

    public static void showMessage(String text) {
        ScreenManager.showInfo(text);
    }

    public static void notifyNewMail(int accountId, int count, String sender, String subject) {
        Account account = getAccount(accountId);
        // A count of 0 selects the single-mail text, which includes sender and subject; any other
        // count selects the summary text, which includes the count.
        if (count == 0) {
            ScreenManager.showImageDialog(Strings.format(Strings.get("msgNewMailOne"), new String[] {account.userId, networkNames[accountId >> 4], sender, subject}), ThemeLoader.mailImage);
        } else {
            ScreenManager.showImageDialog(Strings.format(Strings.get("msgNewMailMany"), new String[] {account.userId, networkNames[accountId >> 4], new StringBuffer().append(count).toString()}), ThemeLoader.mailImage);
        }
    }

    public final void createConference(Account account) {
        String conferenceJid;
		
        // The conference jid is the user id, a dash and the current time in milliseconds.
        conferenceJid = new StringBuffer(String.valueOf(account.userId)).append("-").append(System.currentTimeMillis()).toString();
        Conference conference;
		conference = new Conference(account.id, conferenceJid, new StringBuffer("(Conf ")
		.append(++conferenceCounter)
		.append(")")
		.toString())
		;
        conferences.put(new StringBuffer(String.valueOf(account.id)).append(conferenceJid).toString(), conference);
        screen.getOrCreateRoomItem(conference).open();
    }

    public final void onConferenceMember(int accountId, String conferenceJid, String jid, int change) {	
        Conference conference;
		if ((conference = (Conference)conferences.get(new StringBuffer(String.valueOf(accountId)).append(conferenceJid).toString())) == null) {
            return;
        }
        Contact contact;
		if ((contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null) {
            contact = new Contact(accountId, jid);
        }
		// A change of 0 adds the member and requests its small avatar if none is cached; any other
		// value removes the member from the conference.
		if (change == 0) {
            conference.members.put(jid, contact);
			if (!avatars.containsKey(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) {
                session.requestAvatar(contact.account, contact.jid, 32, 32);
            }
        } else {
			conference.members.remove(jid);
		}
		// The room window is updated for both additions and removals, with the same change code.
		screen.getOrCreateRoomItem(conference).setMember(contact, change);
    }

    public final void onConferenceMessage(int accountId, String conferenceJid, String jid, String text) {
        Conference conference;
		if ((conference = (Conference)conferences.get(new StringBuffer(String.valueOf(accountId)).append(conferenceJid).toString())) == null) {
            return;
        }
		ChatWindow chatWindow = screen.getOrCreateRoomItem(conference);
		Contact contact;
        String senderName;
		
        // Messages are labelled with the roster name when the sender is in the roster, and with
        // the raw jid otherwise.
        senderName = (contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null ? jid : contact.name;
		chatWindow.addMessage(jid, senderName, text, 0, ThemeLoader.incomingMessageColor, -1L, false);
        screen.contactList.highlightTab(chatWindow);
        if (!chatWindow.isActive()) {
            ScreenManager.showStatus(Strings.format(MainController.confMessageText, new String[] {senderName}), 2000);
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void onConferenceInvite(int accountId, String conferenceJid, String inviterJid, String subject) {
        taskQueue.post(new ConferenceCreateTask(this, accountId, inviterJid, subject, conferenceJid));
    }

    public final void onConferenceNotice(int accountId, String jid, String text) {
        Contact contact;
        String name;
		
        name = (contact = (Contact)contacts.get(new StringBuffer(String.valueOf(accountId)).append(jid).toString())) == null ? jid : contact.name;
		ScreenManager.showInfo(Strings.format(MainController.confDeclinedText, new String[] {name, text}));
    }

    public final void onConferenceLeft(int accountId, String conferenceJid) {
        // The conference is removed locally before the session is told to leave it.
        conferences.remove(new StringBuffer(String.valueOf(accountId)).append(conferenceJid).toString());
        session.leaveConference(accountId, conferenceJid);
    }

    public static void requestTheme(String name) {
        session.requestTheme(name);
    }


	 public static void saveTheme(byte data[], int offset, int length) {
        ScreenManager.showMessage(MainController.applyingThemesText);
        try {
            // The first two bytes of data are skipped; the record stores only the bytes after
            // them, which is why initialize applies the stored theme from offset 0.
            MainController.applyTheme(data, 2, length);
            // In debug-grid mode the theme is applied but not saved.
            if (!ScreenManager.debugGrid) {
                ScreenManager.showMessage(MainController.savingThemesText);
                RecordStoreIO.writeRecord("shmessenger.theme." + screen.connectScreen.getProxyUsername(), data, 2, length);
            }
        }
        catch (Exception e) {
            ScreenManager.showError(MainController.themeErrorText);
        }
        // The alert is cleared whether the theme was saved or failed.
        ScreenManager.clearAlert();
    }

	static Hashtable getContacts(Main main) {
		// These package-private accessors let other classes in this package read and change the
		// private contact table, conference table and counter.
		return main.contacts;
	}

	static int getConferenceCounter(Main main) {
		return main.conferenceCounter;
	}

	static void setConferenceCounter(Main main, int counter) {
		main.conferenceCounter = counter;
	}

	static Hashtable getConferences(Main main) {
		return main.conferences;
	}
	
	{
		// Per-instance tables and the task queue are created here, before any constructor body or
		// lifecycle method runs.
		avatars = new Hashtable();
        cache = new Hashtable();
        
        disconnectRequested = false;
        lastVibrationTime = 0L;
        taskQueue = new TaskQueue();
        contacts = new Hashtable();
        conferences = new Hashtable();
	}
	
	static {
		// Slots not set here stay 0, so networks 3 and 4 have no permission bits.
		int masks[] = new int[6];
        masks[0] = 0xfffff;
        masks[1] = 0x8802f;
        masks[2] = 0x886ef;
        masks[5] = 64;
        accessMasks = masks;
        fileConnectionAvailable = false;
        snapshotSupported = false;
        version = "";
        platform = "";
        accounts = new Vector();
	}

	public void startApp() {
		// A new UiController is created each time startApp is called, including after a pause.
		uiController = new UiController(this);
	}

	public void onClose() { }

	// Rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The unchecked cast has no effect at run time, so the original throwable propagates
		// unchanged.
		throw (T) thrown;
	}
  
}
