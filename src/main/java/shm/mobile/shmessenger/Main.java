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
import unnamed.ScrollContainer;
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

    public static int[] accessMasks;

    public static Main instance;
    public static ChatConnection session;
    public static boolean fileConnectionAvailable;
    public static boolean snapshotSupported;

    public static String version;
    public static String platform;
    public static Hashtable settings;
    public static Vector  accounts;
    public static MainController screen;
    private Hashtable contacts;
    private Hashtable conferences;
    public Hashtable avatars;
    public Hashtable cache;

    private boolean initialized;
    private boolean disconnectRequested;
    private long lastVibrationTime;
    UiController uiController;
    private TaskQueue taskQueue;
    private int conferenceCounter;

    public final void initialize() {
        try {
            instance = this;
            if (initialized) {
                return;
            }

            String s;
            if ((s = getAppProperty("MIDlet-Version")) != null)
                version = s;
            if ((s = System.getProperty("microedition.platform")) != null)
                platform = s;

            String s1 = null;
            try {

                System.getProperty("phone.imei");
                if (((s1 = System.getProperty("com.sonyericsson.imei")) == null) &&
                        ((s1 = System.getProperty("com.siemens.IMEI")) == null) ) {
                    s1 = System.getProperty("com.nokia.mid.imei");
                }
                if (s1 == null) {
                    s1 = System.getProperty("com.nokia.IMEI");
                }
                if (s1 == null) {
                    s1 = System.getProperty("IMEI");
                }
                if (s1 == null) {
                    s1 = System.getProperty("com.samsung.imei");
                }
                if (s1 == null) {
                    s1 = System.getProperty("com.motorola.IMEI");
                }
                if (s1 == null) {
                    s1 = System.getProperty("com.lge.imei");
                }
            }
            catch (Exception ex) {
            }
            platform += s1 == null ? "/" : "/" + s1;

            try {
                fileConnectionAvailable = Class.forName("javax.microedition.io.file.FileConnection").isInterface();
            } catch (Throwable ex) {
            }
            snapshotSupported = System.getProperty("video.snapshot.encodings") != null;

            loadSettings();

            if (Strings.labels.get("version") == null || !Strings.labels.get("version").equals(version)) {
                try {
                    Strings.load(getClass().getResourceAsStream("/res/l10n/labels_en.pak"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settings.put("language", "en");
            }
            int j = 0;
            try {
                j = Integer.parseInt(settings.get("keybType").toString());
            }
            catch (Exception e) {
            }
            KeyTextInput.mode = j;
            if (((s = System.getProperty("com.nokia.keyboard.type")) != null) && s.equals("HalfKeyboard")) {
                KeyTextInput.mode = 2;
            }
            MainController.init(Integer.parseInt(settings.get("fontSize").toString()));
            screen = MainController.instance;
            MainController.setFlag(settings.get("virtualKeyboard").equals("true"));
            ScreenManager.volume = Integer.parseInt(settings.get("sndVolume").toString()) * 10;
            byte data[];
            if ((data = RecordStoreIO.readRecord("shmessenger.theme." + settings.get("proxyUsername"))) != null)
                try  {
					MainController.sendBytes(data, 0, data.length);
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
            screen.showMainScreen();
            initialized = true;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            Display.getDisplay(this).setCurrent(new Alert("Init error", throwable.toString(), null, AlertType.ERROR));
        }
    }

    public final void destroyApp(boolean flag) {
        ScreenManager.showMessage(Strings.get("msgSavingSettings"));
        settings.put("proxyUsername", screen.mainScreen.getProxyUsername());
        settings.put("proxyPassword", screen.mainScreen.getProxyPassword());
        settings.put("keybType", new StringBuffer(String.valueOf(KeyTextInput.mode)).toString());
        RecordStoreIO.writeTable("shmessenger.settings", settings);
        Hashtable hashtable = new Hashtable();
        for (int i = 0; i < accounts.size(); i++) {
            Account account;
            (account = (Account)accounts.elementAt(i)).id = (account.id & 0xff) >> 4;
            hashtable.put(new StringBuffer().append(i).toString(), new StringBuffer().append(account.id).append('\0').append(account.enabled ? '1' : '0').append('\0').append(account.invisible ? '1' : '0').append('\0').append(account.userId).append('\0').append(account.password).toString());
        }
        RecordStoreIO.writeTable("shmessenger.accounts", hashtable);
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

    public static Account getAccount(int i) {
        int k;
        Account contactEntry = null;
        for (k = 0; k < accounts.size() && (contactEntry = (Account)accounts.elementAt(k)).id != i; ) {
            k++;
        }
        return k == accounts.size() ? null : contactEntry;
    }

    private static void loadSettings() {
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
        Hashtable hashtable = RecordStoreIO.readTable("shmessenger.accounts");
        Object entry = null;
        for (int i = 0; (entry = hashtable.get(new StringBuffer().append(i++).toString())) != null && i < 16; ) {
            String s = entry.toString();
            Account contactEntry;
            (contactEntry = new Account()).id = Integer.parseInt(s.substring(0, s.indexOf('\0')));
            s = s.substring(s.indexOf('\0') + 1);
            contactEntry.enabled = s.charAt(0) == '1';
            contactEntry.invisible = s.charAt(2) == '1';
            int l;
            contactEntry.userId = (s = s.substring(4)).substring(0, l = s.indexOf('\0'));
            contactEntry.password = (s = s.substring(l + 1)).substring(0, (l = s.indexOf('\0')) == -1 ? s.length() : l);
            // network type goes to the high bits, the list position to the low four
            contactEntry.id = (contactEntry.id & 0xff) << 4 | accounts.size() & 0xf;
            accounts.addElement(contactEntry);
        }
    }

    public static boolean requireActiveAccount(int i) {	
		if (!getAccount(i).signedIn) {
            ScreenManager.showError(Strings.get("msgAccountInactive"));
            return false;
        }
        return true;
    }

    public final void setConnectionType(int i) {
        settings.put("connType", new StringBuffer().append(i).toString());
        if (session != null && session.getMode() != i) {
            disconnect();
        }
    }

    public static boolean isConnected() {
        return session != null;
    }

    public static int getConnectionState() {
        return session == null ? 0 : session.getState();
    }

    public static boolean hasFlag(int i, int j) {
        if ((accessMasks[i >> 4] & j) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void openChat(int i, String s) {
        Contact namedCode;
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            (namedCode = new Contact(i, s)).unlisted = true;
        }
        ChatWindow chatWindow;
		(chatWindow = screen.getOrCreateContactItem(namedCode)).open();
    }

    public final void removeContact(Contact namedCode) {
        contacts.remove(new StringBuffer(String.valueOf(namedCode.account)).append(namedCode.jid).toString());
    }

    public final void connect(boolean flag) {
        disconnectRequested = false;
        String s1;
        if (session == null && ((s1 = (session = new ChatConnection(Integer.parseInt((String)settings.get("connType")))).login(screen.mainScreen.getProxyUsername(), screen.mainScreen.getProxyPassword())) != null || disconnectRequested)) {
            session = null;
            ScreenManager.clearAlert();
            if (s1 != null) {
                ScreenManager.showError(s1);
            }
            System.gc();
            return;
        }
        screen.pauseUi();
        boolean flag1 = false;
        for (int i = 0; i < accounts.size(); i++) {
            Account contactEntry;
            if ((contactEntry = (Account)accounts.elementAt(i)).enabled && !contactEntry.signedIn) {
                ScreenManager.showAlertAction(flag ? Strings.format(MainController.reconnectingText, new String[] {
                            networkNames[contactEntry.id >> 4]
                        }) : Strings.format(MainController.signingInText, new String[] {
                            networkNames[contactEntry.id >> 4]
                        }), this);
                String s;
				if ((s = session.signInAccount(contactEntry.id, contactEntry.userId, contactEntry.password, contactEntry.invisible)) != null) {
                    contactEntry.enabled = false;
                    screen.onMessageError(contactEntry, s);
                } else {
                    if (disconnectRequested) {
                        contactEntry.enabled = false;
                        session.signOutAccount(contactEntry.id);
                        screen.onMessageReceived(contactEntry);
                        break;
                    }
                    contactEntry.signedIn = true;
                    if (hasFlag(contactEntry.id, 64)) {
                        session.requestAvatar(contactEntry.id, contactEntry.userId, 32, 32);
                    }
                    screen.rosterController.setContactCommands(contactEntry);
                }
                flag1 |= contactEntry.signedIn;
            }
        }
		screen.rosterController.computeLayout();
        if (flag1) {
            for (int j = 0; j < screen.contactList.getTabCount(); j++) {
                Panel ipanel;
				ChatWindow chatWindow;
				Contact namedCode;
                if ((ipanel = screen.contactList.getTab(j)) instanceof ChatWindow && (namedCode = (chatWindow = (ChatWindow)ipanel).getContact()) != null && getAccount(namedCode.account).signedIn) {
                    session.requestStatusText(namedCode.account, namedCode.jid);
                }
            }
            screen.showRoster();
            screen.showContactList();
        }
        ScreenManager.clearAlert();
    }

    public final void resetAccount(Account contactEntry) {
        if (session != null) {
            session.signOutAccount(contactEntry.id);
        }
        contactEntry.signedIn = false;
        contactEntry.enabled = false;
        contactEntry.ignoreList.removeAllElements();
        Enumeration enumeration;
        for (enumeration = contacts.keys(); enumeration.hasMoreElements(); ) {
            Object obj;
            Contact namedCode; 
			if ((namedCode = (Contact)contacts.get(obj = enumeration.nextElement())).account == contactEntry.id) {
                contacts.remove(obj);
            }
        }
    }

    public final void disconnect() {
        if (session != null) {
            ScreenManager.showMessage(Strings.get("msgDisconnecting"));
            session.logout();
            clearConnectionState();
            ScreenManager.clearAlert();
        }
    }

    private void clearConnectionState() {
        session = null;
        for (int i = 0; i < accounts.size(); i++) {
            Account contactEntry;
            (contactEntry = (Account)accounts.elementAt(i)).signedIn = false;
            contactEntry.ignoreList.removeAllElements();
        }
        contacts.clear();
        screen.resumeUi();
        System.gc();
    }

    public final void sendFileBytes(Contact namedCode, String s, byte data[]) throws java.io.IOException {
        sendFile(namedCode, s, new ByteArrayInputStream(data), data.length);
    }

    public static void sendFile(Contact namedCode, String s, InputStream inputStream, int i) throws java.io.IOException {
        ProgressItem progressItem = null;
        try {
            progressItem = screen.menu.addTransfer(s, i);
            StringBuffer fileName = new StringBuffer(s);
            for (int t = 0; t < fileName.length(); t++) {
                if (fileName.charAt(t) == ' ') {
                    fileName.setCharAt(t, '_');
                }
            }
            screen.showMenu();
            String s1 = session.transferFile(progressItem, s, inputStream, i);
            if (namedCode != null) {
                session.sendMessage(namedCode.account, namedCode.jid, new StringBuffer(String.valueOf(s1)).append(" (").append(i / 1024).append(" KB)").toString());
                ChatWindow chatWindow;
                if ((chatWindow = screen.findContactItem(namedCode)) != null) {
                    chatWindow.addMessage(new StringBuffer(String.valueOf(s1)).append(" (").append(i / 1024).append(" KB)").toString(), 1, ThemeLoader.outgoingMessageColor, -1L, true);
                }
            }
        } finally {
            if (progressItem != null) {
                screen.menu.onItemChanged(progressItem);
            }
        }
    }

    public static void downloadLanguagePack(int i) {
        try {
            HttpConnection httpConnection = (HttpConnection)Connector.open(new StringBuffer("http://www.imclient.example/files/langPacks/v").append(version).append("/labels_").append(locales[i]).append(".pak").toString());
            httpConnection.setRequestMethod("GET");
            if (httpConnection.getResponseCode() != 200) {
                httpConnection.close();
                throw new RuntimeException("Download failed.");
            }
            byte data[] = new byte[(int)httpConnection.getLength()];
            httpConnection.openDataInputStream().readFully(data);
            ByteArrayInputStream bytearrayinputstream;
            Strings.load(bytearrayinputstream = new ByteArrayInputStream(data));
            bytearrayinputstream.close();
            httpConnection.close();
            RecordStoreIO.writeTable("shmessenger.lang", Strings.labels);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    public final boolean addMemberById(int i, String s) {
		return addMember(getAccount(i), s);
    }

    public final boolean addMember(Account contactEntry, String s) {
        Contact namedCode;
        if (contactEntry.ignoreList.contains(s)) {
            ScreenManager.showError(Strings.format(MainController.ignoreDuplicateText, new String[] {s}));	
            return false;
        }
		else if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(contactEntry.id)).append(s).toString())) != null) {
            ScreenManager.showError(Strings.format(MainController.ignoredInListText, new String[] {
                        s, namedCode.name
                    }));
            return false;
        }
		session.ignoreContact(contactEntry.id, s);
		contactEntry.ignoreList.addElement(s);
		return true;
    }

    public static void removeMember(Account contactEntry, String s) {
        session.unignoreContact(contactEntry.id, s);
        contactEntry.ignoreList.removeElement(s);
    }

    public final void perform() {
        disconnectRequested = true;
        session.cancelWait();
        ScreenManager.clearAlert();
    }

    public final void onAccountDisconnected(int i) {
        Account contactEntry = getAccount(i);
        contactEntry.signedIn = false;
        contactEntry.ignoreList.removeAllElements();
        for (Enumeration enumeration = contacts.keys(); enumeration.hasMoreElements(); ) {
            Object obj;
           Contact namedCode;
			if ((namedCode = (Contact)contacts.get(obj = enumeration.nextElement())).account == i) {
                contacts.remove(obj);
            }
        }
        screen.onMessageReceived(contactEntry);
        if (settings.get("autoReconnect").equals("true")) {
            taskQueue.post(new ReconnectTask(this));
        } else {
            ScreenManager.showError(Strings.format(MainController.loggedOutErrorText, new String[] {
                        getAccount(i).userId
                    }));
            contactEntry.enabled = false;
            contactEntry.checkItem.setChecked(false);
        }
    }

    public final void onConnectionError(String s) {
        ScreenManager.clearAlert();
        clearConnectionState();
        ScreenManager.showError(new StringBuffer("(").append(ScreenManager.getInstance().getTitle()).append(") ").append(s).toString());
    }

    public final void loadContacts(int i, String s, String s1[]) {
        int j = screen.rosterController.findOrAddGroup(i, s);
        for (int k = 2; k < s1.length; k += 3) {
            Contact namedCode;
            if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s1[k]).toString())) == null) {
                (namedCode = new Contact(i, s1[k])).name = s1[k + 1];
                namedCode.status = Integer.parseInt(s1[k + 2]);
                contacts.put(new StringBuffer(String.valueOf(i)).append(s1[k]).toString(), namedCode);
                screen.sessionNotifier.onContactAdded(namedCode);
            }
            screen.rosterController.addContact(namedCode, j, false);
        }
    }

    public final void setContactStatus(int i, String s, int j) {
        Contact namedCode;
        if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            return;
        }
        Account contactEntry;
        if ((contactEntry = getAccount(i)).signedIn) {
            if (namedCode.status == 1 && j != 1) {
                ScreenManager.playSound("/res/snd/online.wav");
                ScreenManager.showStatus(new StringBuffer(String.valueOf(namedCode.name)).append(" - online.").toString(), 2000);
            } else if (namedCode.status != 1 && j == 1) {
                ScreenManager.playSound("/res/snd/offline.wav");
                ScreenManager.showStatus(new StringBuffer(String.valueOf(namedCode.name)).append(" - offline.").toString(), 2000);
            }
        }
		int i1 = namedCode.status;
        namedCode.status = j;
        screen.onPresenceChanged(namedCode, i1);
    }

    public final void onMessageReceived(int i, String s, String s1, long l1) {
        Contact namedCode;
        if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            (namedCode = new Contact(i, s)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(namedCode);
        ScrollContainer chatPanel = chatWindow;
        chatWindow.addMessage(s1, 0, ThemeLoader.incomingMessageColor, l1, false);
        screen.contactList.select(chatPanel);
        if (!chatPanel.isActive() && l1 == -1L) {
            ScreenManager.showStatus(Strings.format(MainController.messageText, new String[] {namedCode.name}), 2000);
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void onMessageSent(int i, String s, String s1) {
        Contact namedCode;
        if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            (namedCode = new Contact(i, s)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(namedCode);
        ScrollContainer chatPanel = chatWindow;
        chatWindow.addMessage(s1, 1, ThemeLoader.outgoingMessageColor, -1L, false);
        screen.contactList.select(chatPanel);
        if (!chatPanel.isActive()) {
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void onAttentionRequest(int i, String s) {
        Contact namedCode;
        if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            (namedCode = new Contact(i, s)).unlisted = true;
        }
        ChatWindow chatWindow = screen.getOrCreateContactItem(namedCode);
        ScrollContainer chatPanel = chatWindow;
        chatWindow.showAttention(0);
        screen.contactList.select(chatPanel);
        vibrateIfEnabled();
        enableBacklight();
        boolean active = getAccount(i).signedIn;
        if (!chatPanel.isActive() && active) {
            ScreenManager.showStatus(Strings.format(MainController.buzzText, new String[] {namedCode.name}), 2000);
        }
    }

    public final void onIncomingRequest(int i, String s, String s1, String s2) {
        taskQueue.post(new ContactAddTask(this, s, s1, s2, i));
    }

    public final void addContact(int i, String s, String s1, int i1, String s2) {
        Contact namedCode;
		(namedCode = new Contact(i, s1)).status = i1;
        namedCode.name = s2;
        contacts.put(new StringBuffer(String.valueOf(i)).append(s1).toString(), namedCode);
        int j = screen.rosterController.findOrAddGroup(i, s);
        screen.rosterController.addContact(namedCode, j, true);
        screen.sessionNotifier.onContactAdded(namedCode);
    }

    public final void rejectContact(int i, String s) {
		screen.rosterController.removeItem((Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString()), true);
        ScreenManager.showInfo(Strings.format(MainController.requestRejectedText, new String[] {s}));
    }

    public final void setStatusText(int i, String s, String s1) {
        Contact namedCode;
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            namedCode = new Contact(i, s);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(namedCode)) != null) {
            chatWindow.setStatus(s1);
        }
    }

    public final void setAwayMessage(int i, String s, String s1) {
        Contact namedCode;
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            namedCode = new Contact(i, s);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(namedCode)) != null) {
            chatWindow.setAwayText(s1);
        }
    }

    public final void setAvatar(int i, String s, Image image) {
        Contact namedCode;
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            namedCode = new Contact(i, s);
        }
		if (image.getWidth()==32) {	
			Account contactEntry;
			if ((contactEntry = getAccount(i)).userId.equals(s))
				contactEntry.avatar=image;
			avatars.put(new StringBuffer(String.valueOf(i)).append(s).toString(), image);
			screen.setAvatar(namedCode, image);
        } else screen.updateAvatar(namedCode, image);
    }

    public final void refreshAvatar(int i, String s) {
        Contact namedCode;	
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            namedCode = new Contact(i, s);
        }
        ChatWindow chatWindow;
		if ((chatWindow = screen.findContactItem(namedCode)) != null && chatWindow.avatar != null) {
            session.requestAvatar(i, s, ScreenManager.getInstance().getHeight() < 208 ? 64 : 96, ScreenManager.getInstance().getHeight() < 208 ? 64 : 96);
        }
		if (settings.get("imAvatars").equals("true") && avatars.get(new StringBuffer(String.valueOf(i)).append(s).toString()) != null) {
			session.requestAvatar(i, s, 32, 32);
		}
    }

    public static void showMessage(String s) {
        ScreenManager.showInfo(s);
    }

    public static void notifyNewMail(int i, int j, String s, String s1) {
        Account contactEntry = getAccount(i);
        if (j == 0) {
            ScreenManager.showImageDialog(Strings.format(Strings.get("msgNewMailOne"), new String[] {contactEntry.userId, networkNames[i >> 4], s, s1}), ThemeLoader.mailImage);
        } else {
            ScreenManager.showImageDialog(Strings.format(Strings.get("msgNewMailMany"), new String[] {contactEntry.userId, networkNames[i >> 4], new StringBuffer().append(j).toString()}), ThemeLoader.mailImage);
        }
    }

    public final void createConference(Account contactEntry) {
        String s;
		
        s = new StringBuffer(String.valueOf(contactEntry.userId)).append("-").append(System.currentTimeMillis()).toString();
        Conference conference;
		conference = new Conference(contactEntry.id, s, new StringBuffer("(Conf ")
		.append(++conferenceCounter)
		.append(")")
		.toString())
		;
        conferences.put(new StringBuffer(String.valueOf(contactEntry.id)).append(s).toString(), conference);
        screen.getOrCreateRoomItem(conference).open();
    }

    public final void onConferenceMember(int i, String s, String s1, int j) {	
        Conference conference;
		if ((conference = (Conference)conferences.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            return;
        }
        Contact namedCode;
		if ((namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s1).toString())) == null) {
            namedCode = new Contact(i, s1);
        }
		if (j == 0) {
            conference.members.put(s1, namedCode);
			if (!avatars.containsKey(new StringBuffer(String.valueOf(i)).append(s1).toString())) {
                session.requestAvatar(namedCode.account, namedCode.jid, 32, 32);
            }
        } else {
			conference.members.remove(s1);
		}
        ChatWindow chatWindow;
		(chatWindow = screen.getOrCreateRoomItem(conference)).setMember(namedCode, j);
    }

    public final void onConferenceMessage(int i, String s, String s1, String s2) {
        Conference conference;
		if ((conference = (Conference)conferences.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null) {
            return;
        }
		ChatWindow chatWindow = screen.getOrCreateRoomItem(conference);
		Contact namedCode;
        String s3;
		
        s3 = (namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s1).toString())) == null ? s1 : namedCode.name;
		chatWindow.addMessage(s1, s3, s2, 0, ThemeLoader.incomingMessageColor, -1L, false);
        screen.contactList.select(chatWindow);
        if (!chatWindow.isActive()) {
            ScreenManager.showStatus(Strings.format(MainController.confMessageText, new String[] {s3}), 2000);
            vibrateIfEnabled();
            enableBacklight();
            ScreenManager.playSound("/res/snd/message.wav");
        }
    }

    public final void queueConferenceMessage(int i, String s, String s1, String s2) {
        taskQueue.post(new ConferenceCreateTask(this, i, s1, s2, s));
    }

    public final void onConferenceNotice(int i, String s, String s1) {
        Contact namedCode;
        String s2;
		
        s2 = (namedCode = (Contact)contacts.get(new StringBuffer(String.valueOf(i)).append(s).toString())) == null ? s : namedCode.name;
		ScreenManager.showInfo(Strings.format(MainController.confDeclinedText, new String[] {s2, s1}));
    }

    public final void onConferenceLeft(int i, String s) {
        conferences.remove(new StringBuffer(String.valueOf(i)).append(s).toString());
        session.leaveConference(i, s);
    }

    public static void requestTheme(String s) {
        session.requestTheme(s);
    }


	 public static void saveTheme(byte data[], int offset, int length) {
        ScreenManager.showMessage(MainController.applyingThemesText);
        try {
            MainController.sendBytes(data, 2, length);
            if (!ScreenManager.debugGrid) {
                ScreenManager.showMessage(MainController.savingThemesText);
                RecordStoreIO.writeRecord("shmessenger.theme." + screen.mainScreen.getProxyUsername(), data, 2, length);
            }
        }
        catch (Exception e) {
            ScreenManager.showError(MainController.themeErrorText);
        }
        ScreenManager.clearAlert();
    }

	static Hashtable getContacts(Main main) {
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
		avatars = new Hashtable();
        cache = new Hashtable();
        
        disconnectRequested = false;
        lastVibrationTime = 0L;
        taskQueue = new TaskQueue();
        contacts = new Hashtable();
        conferences = new Hashtable();
	}
	
	static {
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
		uiController = new UiController(this);
	}

	public void onClose() { }

	// Rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
  
}
