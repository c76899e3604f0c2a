package unnamed;

import java.util.Vector;

import emu.Emu;
import shm.mobile.shmessenger.Main;

/** What the tests do as a user: keys, the Options menu, typing; and what they see. */
abstract class Ui {
    static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5;

    static void keys(int... k) throws Exception { Emu.keys(k); }

    /** Types on the device's letter keyboard (direct character input). */
    static void type(String s) throws Exception {
        KeyTextInput.mode = 1;
        for (int i = 0; i < s.length(); i++) Emu.keys(s.charAt(i));
    }

    /** Answers the dialog that shows text with the left (Yes) or right (No, OK) soft key. */
    static void answer(String text, int key) throws Exception {
        see(text);
        keys(key);
    }

    /** Moves the roster's cursor down to the row whose caption starts with text. */
    static void select(String text) throws Exception {
        BuddyListScreen r = MainController.instance.rosterController;
        for (int i = 0; i < 30 && !r.getSelectedItem().toString().startsWith(text); i++) keys(DOWN);
        if (!r.getSelectedItem().toString().startsWith(text)) throw new AssertionError("no row " + text + "\n" + Emu.text());
    }

    /** Waits for the texts, then (a while at most) for the menu command that showed them to rest: it may still be filling in the screen. */
    static String see(String... texts) throws Exception {
        String s = Emu.waitFor(true, texts);
        for (int i = 0; i < 100 && busy(); i++) Thread.sleep(20);
        return s;
    }

    static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ((t instanceof CallbackDispatcher || t instanceof TaskRunner) && t.getState() != Thread.State.WAITING) return true;
        return false;
    }

    static String gone(String... texts) throws Exception { return Emu.waitFor(false, texts); }

    static String label(String key) {
        Object s = Strings.labels.get(key);
        return s == null ? key : s.toString();
    }

    /** Opens the left soft key's menu and chooses path[0], then path[1] in its submenu... (label keys or texts). */
    static void menu(String... path) throws Exception {
        Vector items = null;
        for (int d = 0; d < path.length; d++) {
            String l = label(path[d]);
            int i = -1;
            Vector en = new Vector();
            for (int t = 0; t < Emu.WAIT / 100 && i < 0; t++) {
                if (d == 0) {
                    Thread.sleep(t == 0 ? 0 : 100);
                    items = new Vector(ScreenManager.getInstance().menuItems); // a copy: the program may be rebuilding it
                }
                en.removeAllElements();
                for (int j = 0; j < items.size(); j++)
                    if (((MenuItem) items.elementAt(j)).enabled) en.addElement(items.elementAt(j));
                for (int j = 0; j < en.size() && i < 0; j++)
                    if (((MenuItem) en.elementAt(j)).label.equals(l)) i = j;
            }
            if (i < 0) throw new AssertionError("no menu entry " + l + "\n--- screen:\n" + Emu.text());
            if (d > 0 || en.size() > 1) {
                if (d == 0) keys(LEFT);
                for (int j = 0; j < i; j++) keys(DOWN);
                keys(FIRE);
            } else keys(LEFT);
            items = ((MenuItem) en.elementAt(i)).getChildren();
        }
    }

    /** Opens the roster group (the cursor on its row) if it is closed. */
    static void expand(String group) throws Exception {
        select(group);
        if (!((LabelItem) MainController.instance.rosterController.getSelectedItem()).expanded) keys(FIRE);
    }

    /** Goes back to the roster tab with the left arrow. */
    static void roster() throws Exception {
        for (int i = 0; i < 10 && !MainController.instance.rosterController.isFocused(); i++) keys(-3);
        see(label("listTitle"));
    }

    /** The connection goes to the stand-in's proxy, which serves the protocol itself. */
    static void useStandIn() throws Exception {
        Main.settings.put("connType", "2");
        Main.settings.put("proxyHost", "127.0.0.1");
        Main.settings.put("proxyPort", "" + Emu.proxyPort());
    }

    /** Adds a Yahoo! account from the connect screen's menu. */
    static void addAccount(String id, String password) throws Exception {
        menu("srvCmdAddAccount", NetworkConstants.networkNames[0]);
        see(label("loginYmsgPasswd"));
        type(id);
        keys(DOWN);
        type(password);
        menu("loginCmdSet");
        gone(label("loginYmsgPasswd"));
    }

    /** Adds the Yahoo! account id, types the gateway user and password on the connect screen and chooses Connect. */
    static void connect(String user, String password, String id, String idPassword) throws Exception {
        addAccount(id, idPassword);
        keys(UP, UP, UP);
        type(user);
        keys(DOWN);
        type(password);
        menu("srvCmdConnect");
    }

    /** Signs user in with a Yahoo! account id/password from the connect screen, then closes the popups up to the last one. */
    static void signIn(String user, String password, String id, String lastPopup) throws Exception {
        useStandIn();
        connect(user, password, id, password);
        closePopups(lastPopup);
    }

    /** Waits for the roster and the last popup, then closes the popups up to the last one. */
    static void closePopups(String lastPopup) throws Exception {
        see(label("listTitle"), lastPopup);
        for (int i = 0; i < 5 && Emu.text().indexOf("\nOK\n") >= 0; i++) {
            keys(RIGHT);
            Thread.sleep(100);
        }
    }

    static void alice() throws Exception {
        signIn("alice", "alicepw", "alice_y", "Lunch on Friday?");
    }
}
