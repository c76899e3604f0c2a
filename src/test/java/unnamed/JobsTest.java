/*
 * Drives the messenger MIDlet end to end, one test per user job: each test presses keys and menu
 * entries through the inherited Ui helpers, then checks the screen text, the client's static
 * state, or the packets a peer Bot receives. Many tests first sign in Bob's bot through bob() so
 * that he is online when alice() signs the client in, and they read his traffic with expect(type),
 * whose array holds that packet's text fields in order. The chat, server and disconnect helpers
 * are shared steps, and server() is only called as a test's last check.
 */
package unnamed;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import emu.Bot;
import emu.Emu;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import shm.mobile.shmessenger.Main;

/** One test for each job a user starts from a menu entry or key, run in the MIDlet against the gateway stand-in. */
@RunWith(Emu.class)
public class JobsTest extends Ui {
    /**
     * Signs a bot in to the gateway as bob and then into account 0 as bob_y; the Bot it returns
     * lets a test wait for packets addressed to Bob and send packets as him.
     */
    static Bot bob() throws Exception {
        return Bot.login("bob", "bobpw").signIn(0, "bob_y", "bobpw");
    }

    /** Opens the chat with the roster row name (in group). */
    static ChatWindow chat(String group, String name) throws Exception {
        expand(group);
        select(name);
        keys(FIRE);
        // The contact is read from the roster's selection after FIRE, so the lookup below searches
        // by the contact the key actually acted on.
        Contact n = ((IconItem) MainController.instance.rosterController.getSelectedItem()).contact;
        ChatWindow c = null;
        // Polls at most Emu.WAIT / 100 times, sleeping 100 ms between tries, because the chat
        // window is created and activated on another thread after the key press; if it never turns
        // up, the test fails at the check below.
        for (int i = 0; i < Emu.WAIT / 100 && (c == null || !c.isActive()); i++, Thread.sleep(100)) c = MainController.instance.findContactItem(n);
        assertTrue(c.isActive());
        return c;
    }

    @Test public void accountsAddEditRemoveAndPersist() throws Exception {
        see(label("srvNoAccounts"));
        addAccount("alice_y", "alicepw");
        // Adds a second account on the network at index 1, whose sign-in form carries the password
        // label checked next.
        menu("srvCmdAddAccount", NetworkConstants.networkNames[1]);
        see(label("loginMSNPasswd"));
        type("alice_m");
        keys(DOWN);
        type("pw");
        menu("loginCmdSet");
        gone(label("loginMSNPasswd"));
        // Moves back up to the first account and opens its form; the typed "x" is appended to the
        // name already there, which gives alice_yx.
        keys(UP, FIRE, FIRE);
        see(label("loginYmsgPasswd"));
        type("x");
        menu("loginCmdSet");
        gone(label("loginYmsgPasswd"));
        see("alice_yx", "alice_m");
        // RIGHT on the selected alice_m row asks for removal, and LEFT answers the confirmation
        // with yes.
        keys(DOWN, RIGHT);
        answer(label("srvConfirmRemove"), LEFT);
        gone("alice_m");
        ((Account) Main.accounts.lastElement()).id = 15; // the last account's id after adding and removing accounts 15 times
        addAccount("alice_z", "pw");
        // After id 15 the next account added gets 0, so ids wrap around instead of growing.
        assertEquals(0, ((Account) Main.accounts.lastElement()).id);
        menu("mainCmdExit");
        answer(label("mainConfirmExit"), LEFT);
        // After exit and restart, the login screen must list the edited name and not the removed
        // account, so both changes were saved.
        Emu.restart();
        assertFalse(Emu.waitFor(true, "alice_yx").contains("alice_m"));
    }

    @Test public void signInShowsTheServersErrorThenTheRoster() throws Exception {
        useStandIn();
        // The gateway password "nope" is wrong, so the error the server sent is shown in a dialog
        // before any roster appears.
        connect("alice", "nope", "alice_y", "alicepw");
        answer("Wrong password", RIGHT);
        // Four RIGHT presses lead back to the sign-in form, where the password and accounts labels
        // show side by side.
        keys(RIGHT, RIGHT, RIGHT, RIGHT);
        see(label("srvPass") + label("srvAccounts"));
        type("alicepw");
        menu("srvCmdConnect");
        see(label("listTitle"), "Friends", "Work");
    }

    @Test public void rosterGroupsCountsAndPresence() throws Exception {
        bob();
        alice();
        // Group captions count only online contacts: Bob is online in Friends and nobody in Work
        // yet.
        see("Friends (1)", "Work (0)");
        expand("Friends");
        assertFalse(see("Bob").contains("Carol"));
        Bot.login("carol", "carolpw").signIn(0, "carol_y", "carolpw");
        see("Friends (2)", "Carol");
        // Show/hide switches the captions to online/total, so Work shows 0 of its 1 contact.
        menu("listCmdShowHide");
        see("Work (0/1)");
        expand("Work");
        see("Dave");
    }

    @Test public void openChatFromRosterNewChatAndSearch() throws Exception {
        bob();
        alice();
        chat("Friends", "Bob");
        roster();
        // Typing on the roster searches it; RIGHT then ends the search, and the typed text must be
        // gone before the second search.
        type("car");
        see("Carol");
        keys(UP, RIGHT);
        gone("car");
        type("car");
        see("Carol");
        keys(UP, FIRE);
        // Contact ids here pair a network number with the account name, as in (0, "carol_y").
        assertTrue(MainController.instance.findContactItem(new Contact(0, "carol_y")).isActive());
        roster();
        Main.accessMasks[5] = 64; // a Facebook account signed in before alice_y, where no chat opens by id
        Account facebook = new Account();
        facebook.id = 0x51;
        facebook.signedIn = true;
        Main.accounts.insertElementAt(facebook, 0);
        // Even with a signed-in account of another network first in the list, the chat opened by
        // id must belong to network 0.
        menu("listCmdIM", "listCmdOpenConv");
        see(label("newIMTitle"));
        type("dave_y");
        menu("newIMCmdOpen");
        gone(label("newIMTitle"));
        assertTrue(MainController.instance.findContactItem(new Contact(0, "dave_y")).isActive());
        final ChatWindow bobChat = MainController.instance.findContactItem(new Contact(0, "bob_y")),
                carolChat = MainController.instance.findContactItem(new Contact(0, "carol_y"));
        // Runs on the emulator's UI thread: opening Bob's chat and then closing another tab must
        // leave Bob's tab the active one.
        Emu.run(new Runnable() {
            public void run() {
                bobChat.open();
                MainController.instance.contactList.removeTab(carolChat); // left of Bob's: opened by her offline message
            }
        });
        assertTrue(bobChat.isActive());
    }

    @Test public void messagesBothWaysAndOffline() throws Exception {
        Bot bob = bob();
        alice();
        chat("Friends", "Bob");
        type("hello bob");
        menu("imCmdSend");
        // Packet type 3 is a message: field 0 is the sender and field 1 is the text.
        String[] m = bob.expect(3);
        Emu.painted();
        assertEquals("alice_y", m[0]);
        assertEquals("hello bob", m[1]);
        bob.send(3, 0, "alice_y", "hi alice");
        see("hello bob", "hi alice");
        bob.send(3, 0, "alice_y", "menu at https://example.com/menu");
        see("https://example.com/menu");
        // UP selects the link in Bob's last message and FIRE opens it, which the emulator records
        // as a platform request.
        keys(UP, FIRE);
        assertEquals("https://example.com/menu", Emu.request());
        keys(-3);
        see("Hi Alice, call me when you are back.");
        menu("imCmdSmileys");
        // Filled by the paint below: the smiley grid's left edge, its top edge, and one cell's
        // size in pixels.
        final int[] grid = new int[3];
        final ScreenManager sm = ScreenManager.getInstance();
        Runnable paint = new Runnable() {
            public void run() {
                // The repaint target is set to the whole screen manager so that the paint reaches
                // the smiley picker.
                sm.repaintTarget = sm;
                sm.paint(new Graphics() {
                    public void drawImage(Image i, int x, int y, int a) {
                        if (i.getWidth() == 12 * i.getHeight() / 8) { // the smileys: 12 columns of 8
                            grid[0] = x;
                            grid[1] = y;
                            grid[2] = i.getHeight() / 8;
                        }
                    }
                }, true);
            }
        };
        // Repaints until the picker's image has been drawn at least once, so that the grid values
        // are known.
        for (int i = 0; i < Emu.WAIT / 100 && grid[2] == 0; i++, Thread.sleep(100)) Emu.run(paint);
        for (int i = 0; i < 2; i++) { // the lower right corner of the smiley in column 1, row 1: picked, then put in
            Emu.run(new Runnable() {
                public void run() {
                    // The point lies 2 pixels inside the far corner of the second cell: with
                    // 16-pixel cells it is grid x + 30, inside the column that spans 16 to 31.
                    sm.pointerPressed(grid[0] + 2 * grid[2] - 2, grid[1] + 2 * grid[2] - 2);
                    sm.pointerReleased(grid[0] + 2 * grid[2] - 2, grid[1] + 2 * grid[2] - 2);
                }
            });
        }
        see(":*");
    }

    @Test public void buzzBothWays() throws Exception {
        Bot bob = bob();
        alice();
        chat("Friends", "Bob");
        menu("imCmdBuzz");
        // Buzz is packet type 6; Bob's bot answers with the same type, and the chat shows the buzz
        // label with his name filled in.
        assertEquals("alice_y", bob.expect(6)[0]);
        bob.sendText(6, 0, "alice_y");
        see(label("imCmdBuzz"), Strings.format(label("msgBuzz"), new String[] {"Bob"}));
    }

    @Test public void statusTextAndAwayMessageInChat() throws Exception {
        // Carol posts her status text as packet 21 before Bob signs in, so Bob's client gets it
        // with his roster.
        Bot.login("carol", "carolpw").signIn(0, "carol_y", "carolpw").send(21, 255, "2", "Busy coding");
        signIn("bob", "bobpw", "bob_y", "new e-mails");
        chat("Friends", "Carol");
        see("Busy coding");
        roster();
        menu("listCmdShowHide");
        // Alice is the offline contact in Friends, and her away message shows when her chat is
        // opened.
        see("Friends (1/2)");
        chat("Friends", "Alice");
        see("Out for lunch, back at two.");
    }

    @Test public void ownStatus() throws Exception {
        Bot bob = bob();
        alice();
        menu("listCmdSetStatus");
        see(label("statusTitle"));
        keys(FIRE, DOWN, FIRE, DOWN);
        type("at work");
        menu("settingsSet");
        String[] p = bob.expect(9);
        while (!p[1].equals("2")) p = bob.expect(9);
        assertEquals("alice_y", p[0]);
        // Bob asks for Alice's status text with packet 7, and her client replies with the text
        // typed in the dialog.
        bob.sendText(7, 0, "alice_y");
        assertEquals("at work", bob.expect(7)[1]);
    }

    @Test public void addContactAndAuthorization() throws Exception {
        Bot bob = bob();
        signIn("dave", "davepw", "dave_y", "Welcome");
        menu("listCmdBuddy", "listCmdAddBuddy");
        see(label("addBuddyTitle"));
        type("bob_");
        KeyTextInput.mode = 0;
        Emu.hold('0');
        keys(-8);
        type("y");
        menu("addBuddyCmdAdd");
        // The add request reaches Bob as packet 10 from dave_y; Bob's packet 11 with "0" answers
        // it, after which Bob is counted in Work.
        assertEquals("dave_y", bob.expect(10)[0]);
        bob.send(11, 0, "dave_y", "0");
        see("Work (1)");
        Bot carol = Bot.login("carol", "carolpw").signIn(0, "carol_y", "carolpw");
        // Carol's own request gets a yes from Dave, so Carol receives packet 11 with "0", and Dave
        // is then offered to add her in turn.
        carol.send(10, 0, "dave_y", "Friends");
        answer("carol_y", LEFT);
        assertEquals("0", carol.expect(11)[0]);
        answer(Strings.format(label("addRequestSend"), new String[] {"carol_y"}), LEFT);
        menu("addBuddyCmdAdd");
        see("Work (2)");
    }

    /** What the server keeps for alice_y: signs in as alice (which signs the client out). */
    static String server(int type) throws Exception {
        // all(type) returns what the server stores of that kind for alice_y, as one text with a
        // line per entry.
        return Bot.login("alice", "alicepw").signIn(0, "alice_y", "alicepw").all(type);
    }

    @Test public void renameMoveAndRemoveContact() throws Exception {
        bob();
        alice();
        menu("listCmdShowHide");
        expand("Friends");
        select("Carol");
        menu("listCmdBuddy", "listCmdRemoveBuddy");
        answer(Strings.format(label("listRemoveConfirmMsg"), new String[] {"Carol"}), LEFT);
        gone("Carol");
        select("Bob");
        menu("listCmdBuddy", "listCmdRenameBuddy");
        see(label("listRenameBuddyTitle"));
        type("by");
        // "by" is appended to the name in the rename field, which gives Bobby.
        menu("shGUICmdOK");
        see("Bobby");
        menu("listCmdBuddy", "listCmdMoveBuddy");
        see(label("moveBuddyTitle"));
        keys(FIRE, DOWN, FIRE);
        menu("shGUICmdOK");
        see("Friends (0/0)", "Work (1/2)");
        // Each line of the stored roster holds a group name, its contact count, and then id, name
        // and a number for each contact; here Friends is empty after the removal and the move.
        assertEquals("Friends|0|\nWork|2|dave_y|Dave|1|bob_y|Bobby|0|\n", server(2));
    }

    /** Options → Accounts → Disconnect, then waits until the connection is gone. */
    static void disconnect() throws Exception {
        menu("listCmdServices");
        menu("srvCmdDisconnect");
        // The loop waits at most Emu.WAIT / 100 times 100 ms for the connection to drop, so the
        // next screen is the one shown offline.
        for (int i = 0; i < Emu.WAIT / 100 && Main.isConnected(); i++) Thread.sleep(100);
    }

    @Test public void ignoreList() throws Exception {
        alice();
        menu("listCmdGrpIgnoreList", "alice_y");
        see("spammer_y");
        menu("listCmdAddBuddy");
        see(label("ignoreListMsgAdd"));
        type("eve_y");
        menu("shGUICmdOK");
        see("spammer_y", "eve_y");
        menu("srvCmdRemove");
        answer(Strings.format(label("ignoreListMsgRemove"), new String[] {"spammer_y"}), LEFT);
        gone("spammer_y");
        keys(RIGHT);
        disconnect(); // and in again with alice_y unchecked: no account offers the list
        keys(DOWN, FIRE);
        menu("srvCmdConnect");
        see("Hello alice");
        keys(RIGHT, RIGHT);
        menu("srvCmdShowBuddylist");
        see(label("listTitle"));
        // With no account offering the list, no enabled menu entry may carry the ignore list's
        // label.
        for (Object item : ScreenManager.getInstance().menuItems)
            assertFalse(((MenuItem) item).enabled && ((MenuItem) item).label.equals(label("listCmdGrpIgnoreList")));
        disconnect();
        keys(FIRE); // checks alice_y through its form
        menu("loginCmdSet");
        menu("srvCmdConnect");
        closePopups("Lunch on Friday?");
        menu("listCmdGrpIgnoreList", "alice_y");
        see("eve_y");
        // The server's ignore list keeps only eve_y: the removal and the addition both reached it.
        assertEquals("1|eve_y|\n", server(22));
    }

    @Test public void groupsCreateRenameDelete() throws Exception {
        alice();
        menu("listCmdGrpGroup", "listCmdGroupCreate");
        see(label("createGroupTitle"));
        keys(DOWN);
        type("Temp");
        menu("createGroupCmdCreate");
        see("Temp (0)");
        menu("listCmdGrpGroup", "listCmdGroupCreate");
        // The create form opens again with the earlier group offered, and the new name is typed
        // after moving past it.
        see(label("createGroupTitle"), "Temp");
        keys(DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        type("Family");
        menu("createGroupCmdCreate");
        see("Family (0)");
        select("Family");
        menu("listCmdGrpGroup", "listCmdGroupRename");
        see(label("listRenameGroupTitle"));
        type("2");
        menu("shGUICmdOK");
        see("Family2 (0)");
        select("Temp");
        menu("listCmdGrpGroup", "listCmdGroupDelete");
        gone("Temp (0)");
        // The stored roster shows the renamed group and no Temp, so the create, rename and delete
        // reached the server.
        assertEquals("Friends|2|bob_y|Bob|1|carol_y|Carol|1|\nWork|1|dave_y|Dave|1|\nFamily2|0|\n", server(2));
    }

    @Test public void groupMessage() throws Exception {
        Bot bob = bob();
        alice();
        menu("listCmdIM", "listCmdGroupMsg");
        see(label("grpMsgTitle"));
        type("party tonight");
        keys(DOWN, FIRE);
        menu("imCmdSend");
        assertEquals("party tonight", bob.expect(3)[1]);
    }

    @Test public void conference() throws Exception {
        Bot bob = bob();
        alice();
        menu("listCmdIM", "listCmdStartConference", "alice_y");
        see("(Conf 1)");
        menu("imCmdInvite");
        see(label("searchContactsTitle"));
        type("bob");
        see("Bob");
        keys(UP, FIRE);
        // An invitation is packet 81 and its field 0 is the room; Bob joins with 82 and chats with
        // 84, where field 2 is the text.
        String room = bob.expect(81)[0];
        bob.send(82, 0, room, "alice_y", "0");
        see(Strings.format(label("msgConfJoined"), new String[] {"Bob"}));
        bob.send(84, 0, room, "hi all");
        see("hi all");
        type("hello conf");
        menu("imCmdSend");
        assertEquals("hello conf", bob.expect(84)[2]);
        // An avatar set for someone in no open chat or roster is dropped when the cache is pruned;
        // cache keys are the network number followed by the id.
        Main.instance.setAvatar(0, "r2d2_y", Image.createImage(32, 32));
        MainController.instance.pruneAvatarCache();
        assertNull(Main.instance.avatars.get("0r2d2_y"));
    }

    @Test public void newMail() throws Exception {
        signIn("bob", "bobpw", "bob_y", Strings.format(label("msgNewMailMany"), new String[] {"bob_y", NetworkConstants.networkNames[0], "2"}));
    }

    @Test public void avatarsOnMessages() throws Exception {
        Bot bob = bob();
        alice();
        chat("Friends", "Bob");
        bob.send(3, 0, "alice_y", "see my face");
        // Bob's message shows a 32x32 avatar above his name; Show avatar adds a 96x96 one, and
        // Hide takes it away.
        see("[32x32]\nBob (", "see my face");
        menu("imCmdAvatarShow");
        see("[96x96]");
        menu("imCmdAvatarHide");
        gone("[96x96]");
    }

    /** A picture sent in a chat, from where the camera hands it over (MicroEmulator 2.0.4 has no camera). */
    @Test public void fileTransfer() throws Exception {
        Bot bob = bob();
        alice();
        byte[] png = new byte[3000];
        // Hands 3000 bytes to the chat as if the camera had taken them; the file-transfer row
        // shows their size.
        new ChatSnapshotSender(chat("Friends", "Bob")).receive(png, "png");
        see(".png " + Strings.format(label("fileTransfersSize"), new String[] {"" + png.length}), label("srvCmdRemove"));
        String link = bob.expect(3)[1];
        // The link Bob gets ends with the size in whole kilobytes: 3000 / 1024 gives 2, so " (2
        // KB)".
        assertTrue(link, link.endsWith(" (" + png.length / 1024 + " KB)"));
        keys(-3);
        see(link);
    }

    /** My avatar → From file, through the chooser into c/photos/ (and .. back up): the whole file is sent; Bob is told. */
    @Test public void avatarFromFile() throws Exception {
        Path png = Paths.get("stubs/server/data/avatars/carol.png");
        // Puts a copy of a server-side avatar where the emulator's file system serves c/photos/,
        // so the chooser can find it.
        Files.copy(png, Files.createDirectories(Paths.get("target/emu-fs/c/photos")).resolve("me.png"), REPLACE_EXISTING);
        Bot bob = bob();
        alice();
        menu("listCmdGrpSetAvatar", "listCmdSetAvatarFile");
        answer("c/", FIRE);
        answer("photos/", DOWN);
        keys(FIRE);
        answer("me.png", FIRE);
        answer("photos/", DOWN);
        keys(FIRE, DOWN, FIRE);
        // The transfer row must show the source file's full byte count, so the whole file was
        // sent; Bob is then told with packet 16.
        see("me.png " + Strings.format(label("fileTransfersSize"), new String[] {"" + Files.size(png)}));
        assertEquals("alice_y", bob.expect(16)[0]);
    }

    @Test public void themes() throws Exception {
        alice();
        int before = ThemeLoader.titleBarColor;
        menu("mainCmdSettings");
        see(label("settingsTitle"));
        // Ten DOWN presses reach the themes entry in the settings list.
        for (int i = 0; i < 10; i++) keys(DOWN);
        keys(FIRE);
        see("Sunset");
        gone(label("themesFetching")); // the list fills before the popup goes, and the popup takes keys
        keys(DOWN, FIRE);
        // Waits for the chosen theme's record to be written, because the theme is applied and
        // stored after the list closes.
        for (int i = 0; i < Emu.WAIT / 100 && RecordStoreIO.readRecord("shmessenger.theme.alice") == null; i++) Thread.sleep(100);
        assertTrue(ThemeLoader.titleBarColor != before);
        assertTrue(RecordStoreIO.readRecord("shmessenger.theme.alice") != null);
    }

    /** Settings: the connection type, and the language (downloaded from the stand-in; one it lacks gives the error). */
    @Test public void settingsConnectionTypeIsUsed() throws Exception {
        menu("mainCmdSettings");
        see(label("settingsTitle"));
        keys(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        see(label("settingsLang_vi"));
        for (int i = 0; i < 11; i++) keys(DOWN);
        keys(FIRE, DOWN, DOWN, FIRE);
        keys(DOWN);
        see(label("settingsProxyHost"));
        type("127.0.0.1");
        keys(DOWN);
        // The proxy port comes from the emulator, so the connection type set here carries the
        // sign-in that follows.
        type("" + Emu.proxyPort());
        menu("settingsSet");
        answer(label("settingsErrLang"), RIGHT);
        // A failed download leaves the language at en.
        assertEquals("en", Main.settings.get("language"));
        connect("alice", "alicepw", "alice_y", "alicepw");
        closePopups("Lunch on Friday?");
        menu("mainCmdSettings");
        see(label("settingsTitle"));
        for (int i = 0; i < 20; i++) keys(UP);
        keys(FIRE, DOWN, FIRE);
        see(label("settingsLang_fr"));
        menu("settingsSet");
        answer("Redémarrez l'application pour utiliser la nouvelle langue", RIGHT);
        assertEquals("fr", Main.settings.get("language"));
        // The downloaded labels carry a version entry that must match the MIDlet's own version.
        assertEquals(Main.instance.getAppProperty("MIDlet-Version"), Strings.labels.get("version"));
        menu("Exit"); // what was built at start stays English until the restart
        answer("Exit the messenger?", LEFT);
        Emu.restart();
        see("Connexion", "Comptes :", "alice_y");
    }

    @Test public void disconnectSignOutAndLostConnection() throws Exception {
        Bot bob = bob();
        alice();
        menu("listCmdServices");
        menu("srvCmdDisconnect");
        String[] p = bob.expect(9);
        while (!p[1].equals("1")) p = bob.expect(9);
        menu("srvCmdConnect");
        see("Lunch on Friday?");
        // Bob's bot signs in as alice_y from elsewhere; the client must show the server's notice
        // and end up disconnected.
        bob.signIn(0, "alice_y", "alicepw");
        bob.expect(31);
        Bot.login("alice", "alicepw");
        see("Signed in from another location");
        assertFalse(Main.isConnected());
    }

    @Test public void exitSavesAndSignsOut() throws Exception {
        Bot bob = bob();
        alice();
        menu("mainCmdExit");
        answer(label("mainConfirmExit"), LEFT);
        String[] p = bob.expect(9);
        while (!p[1].equals("1")) p = bob.expect(9);
        Emu.restart();
        // After the restart the login form shows the saved gateway user, a masked password and the
        // account.
        Emu.waitFor(true, "alice", "*******", "alice_y");
    }

    @Test public void noticesAndMasks() throws Exception {
        useStandIn();
        connect("alice", "alicepw", "alice_y", "alicepw");
        see("Welcome to the chat", "Hello alice");
        assertTrue(Main.hasFlag(0x10, 512));
    }

    @Test public void multiTapTextEntry() throws Exception {
        // Multi-tap: 4 then 666 gives "go", 0 gives a space, three # presses change the mode so
        // that 2 enters a digit; RIGHT then deletes one character.
        Emu.keys('4', '6', '6', '6', '0', '#', '#', '#', '2');
        see("go 2");
        keys(RIGHT);
        gone("go 2");
        see("go ");
    }
}
