package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import emu.Emu;
import org.junit.Test;
import org.junit.runner.RunWith;
import shm.mobile.shmessenger.ChatConnection;
import shm.mobile.shmessenger.Main;

/** The rules the jobs rest on, each group of cases through the program's own classes in the running MIDlet. */
@RunWith(Emu.class)
public class RulesTest extends Ui {
    static void frame(DataOutputStream out, int type, byte[] d) throws IOException {
        out.write(type);
        out.writeInt(d.length);
        out.write(d);
        out.flush();
    }

    /** The next frame that is no ping: its type, then its data. */
    static byte[] frame(DataInputStream in) throws IOException {
        int type;
        byte[] d;
        do {
            type = in.read();
            d = new byte[in.readInt()];
            in.readFully(d);
        } while (type == 240);
        byte[] r = new byte[d.length + 1];
        r[0] = (byte) type;
        System.arraycopy(d, 0, r, 1, d.length);
        return r;
    }

    static byte[] packet(int type, int account, int n) {
        byte[] p = new byte[n + 2];
        p[0] = (byte) type;
        p[1] = (byte) account;
        for (int i = 2; i < p.length; i++) p[i] = (byte) (i * 7);
        return p;
    }

    @Test public void framingAndEncryptionAgainstTheJce() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair rsa = g.generateKeyPair();
        BigInteger n = ((RSAPrivateKey) rsa.getPrivate()).getModulus(), d = ((RSAPrivateKey) rsa.getPrivate()).getPrivateExponent();
        ServerSocket ss = new ServerSocket(0);
        final Vector got = new Vector();
        ProxiedSocketConnection c = new ProxiedSocketConnection();
        c.connect("127.0.0.1", ss.getLocalPort(), new ConnectionListener() {
            public void onData(byte[] data, int length) {
                byte[] p = new byte[length];
                System.arraycopy(data, 0, p, 0, length);
                got.addElement(p);
            }

            public void onClose() {
            }
        }, null, 0);
        Socket s = ss.accept();
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        frame(out, 32, n.toByteArray());
        frame(out, 33, "0123456789abcdef".getBytes());
        byte[] f = frame(in);
        assertEquals(38, f[0]);
        byte[] k = new BigInteger(1, copy(f, 1, f.length - 1)).modPow(d, n).toByteArray();
        byte[] key = new byte[32];
        System.arraycopy(k, Math.max(0, k.length - 32), key, Math.max(0, 32 - k.length), Math.min(32, k.length));
        assertEquals("0123456789abcdef", new String(key, 0, 16));
        Cipher enc = Cipher.getInstance("AES/ECB/PKCS5Padding"), dec = Cipher.getInstance("AES/ECB/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        int[] sizes = {0, 13, 14, 15, 30, 5000};
        for (int i = 0; i < sizes.length; i++) {
            byte[] p = packet(242, 255, sizes[i]);
            c.sendEncrypted(242, 255, copy(p, 2, sizes[i]));
            f = frame(in);
            assertEquals(1, f[0]);
            assertArrayEquals(p, dec.doFinal(f, 1, f.length - 1));
            c.sendPlain(3, 0x12, copy(p, 2, sizes[i]));
            f = frame(in);
            assertEquals(0, f[0]);
            p[0] = 3;
            p[1] = 0x12;
            assertArrayEquals(p, copy(f, 1, f.length - 1));
            frame(out, 1, enc.doFinal(p));
            frame(out, 0, p);
            for (int t = 0; t < Emu.WAIT / 20 && got.size() < 2; t++) Thread.sleep(20);
            assertArrayEquals(p, (byte[]) got.elementAt(0));
            assertArrayEquals(p, (byte[]) got.elementAt(1));
            got.removeAllElements();
        }
        s.close();
        ss.close();
        byte[] big = packet(35, 0, 10000);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        frame(new DataOutputStream(b), 0, big);
        frame(new DataOutputStream(b), 1, big);
        InputStream slow = new ByteArrayInputStream(b.toByteArray()) {
            public synchronized int read(byte[] buf, int off, int len) {
                return super.read(buf, off, Math.min(len, 999));
            }
        };
        assertArrayEquals(big, ServerConnection.readPacket(slow));
        assertNull(ServerConnection.readPacket(slow));
        try {
            ServerConnection.readPacket(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 9, 1, 2}));
            fail("a cut frame was read");
        } catch (Exception e) {
            assertTrue(e instanceof EOFException);
        }
        try {
            ServerConnection.readPacket(new ByteArrayInputStream(new byte[] {0, (byte) 255, 0, 0, 0}));
            fail("a negative length was read");
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    /** The session key's RSA encrypts as the JCE does, from any offset in the buffer, and decrypts with the private exponent. */
    @Test public void rsaBlocksAgainstTheJce() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair rsa = g.generateKeyPair();
        RSAPrivateKey k = (RSAPrivateKey) rsa.getPrivate();
        byte[] m = "0123456789abcdef0123456789abcdef".getBytes(), at3 = new byte[m.length + 3];
        System.arraycopy(m, 0, at3, 3, m.length);
        Cipher jce = Cipher.getInstance("RSA/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        byte[] c = jce.doFinal(m);
        RsaCipher enc = new RsaCipher(), dec = new RsaCipher();
        enc.init(true, new RsaKey(false, new BigNumber(k.getModulus().toByteArray()), BigNumber.fromLong(65537L)));
        assertArrayEquals(c, enc.processBlock(m, 0, m.length));
        assertArrayEquals(c, enc.processBlock(at3, 3, m.length));
        dec.init(false, new RsaKey(false, new BigNumber(k.getModulus().toByteArray()), new BigNumber(k.getPrivateExponent().toByteArray())));
        assertArrayEquals(m, dec.processBlock(c, 0, c.length));
    }

    /** A proxy that refuses the tunnel, or ends before its reply's empty line, fails the connect, which closes the socket. */
    @Test public void failedProxyTunnelsCloseTheirSockets() throws Exception {
        final ServerSocket ss = new ServerSocket(0);
        ss.setSoTimeout((int) Emu.WAIT);
        final ProxiedSocketConnection c = new ProxiedSocketConnection();
        String[] replies = {"HTTP/1.1 403 Forbidden\r\n\r\n", "HTTP/1.1 200 Connection established\r\n"};
        for (int i = 0; i < replies.length; i++) {
            final Exception[] err = new Exception[1];
            Thread t = new Thread() {
                public void run() {
                    try {
                        c.connect("auth.chatservice.example", 443, null, "127.0.0.1", ss.getLocalPort());
                    } catch (Exception e) {
                        err[0] = e;
                    }
                }
            };
            t.start();
            Socket s = ss.accept();
            s.setSoTimeout((int) Emu.WAIT);
            s.getOutputStream().write(replies[i].getBytes());
            s.shutdownOutput();
            t.join(Emu.WAIT);
            assertTrue(String.valueOf(err[0]), err[0] instanceof IOException);
            InputStream in = s.getInputStream();
            while (in.read() >= 0) ;
            s.close();
        }
        ss.close();
    }

    /** A request's answer that arrives before the request starts to wait for it still ends the request. */
    @Test public void requestAnsweredAtOnceReturns() throws Exception {
        final ChatConnection c = new ChatConnection(2);
        java.lang.reflect.Field f = ChatConnection.class.getDeclaredField("dataStream");
        f.setAccessible(true);
        f.set(c, new ServerConnection() {
            public void connect(String server, int port, ConnectionListener listener, String proxy, int proxyMode) {
            }

            public void disconnect() {
            }

            public javax.microedition.io.StreamConnection openConnection() {
                return null;
            }

            public void sendPlain(int type, int account, byte[] data) {
            }

            public void sendEncrypted(int type, int account, byte[] data) {
                c.onData(new byte[] {0, 0, 'N', 'o'}, 4);
            }
        });
        final String[] r = new String[1];
        Thread t = new Thread() {
            public void run() {
                r[0] = c.signInAccount(0, "alice_y", "alicepw", false);
            }
        };
        t.start();
        t.join(Emu.WAIT);
        boolean waits = t.isAlive();
        c.cancelWait();
        assertTrue("the request still waits", !waits);
        assertEquals("No", r[0]);
    }

    static byte[] copy(byte[] a, int from, int n) {
        byte[] r = new byte[n];
        System.arraycopy(a, from, r, 0, n);
        return r;
    }

    @Test public void loginErrorsAreTheServersTexts() throws Exception {
        useStandIn();
        assertEquals(label("srvErrEmptyCredentials"), new ChatConnection(2).login("alice", ""));
        assertEquals("Wrong password", new ChatConnection(2).login("alice", "nope"));
        assertEquals("Unknown user: mallory", new ChatConnection(2).login("mallory", "x"));
        ChatConnection c = new ChatConnection(2);
        assertNull(c.login("alice", "alicepw"));
        assertEquals(6, c.getState());
        assertEquals("Wrong password for alice_y", c.signInAccount(0, "alice_y", "nope", false));
        assertNull(c.signInAccount(0, "alice_y", "alicepw", false));
        c.logout();
        ServerSocket closed = new ServerSocket(0);
        Main.settings.put("proxyPort", "" + closed.getLocalPort());
        closed.close();
        assertEquals(label("msgConnectionFailed"), new ChatConnection(2).login("alice", "alicepw"));
    }

    @Test public void stringsFormatFillsEverySlot() throws Exception {
        String[] a = {"A", "B", "C", "D", "E"};
        assertEquals("A-B-C-D-E", Strings.format("\0-\1-\2-\3-\4", a));
        assertEquals("E and A, A", Strings.format("\4 and \0, \0", a));
        assertEquals("no slots", Strings.format("no slots", a));
        assertEquals("x:", Strings.format("x:\0", new String[] {""}));
        assertEquals("[] ok", Strings.format("[\0] ok", new String[] {""}));
        assertEquals("New e-mail for a (Yahoo!)\nFrom: b\nSubject: ",
                Strings.format(label("msgNewMailOne"), new String[] {"a", "Yahoo!", "b", ""}));
    }

    @Test public void rosterGroupsCountsAndOrder() throws Exception {
        Account yahoo = new Account(), msn = new Account();
        yahoo.id = 0;
        msn.id = 0x11;
        yahoo.signedIn = msn.signedIn = true;
        Main.accounts.addElement(yahoo);
        Main.accounts.addElement(msn);
        Main.instance.loadContacts(0, "Friends", new String[] {"Friends", "3", "zed_y", "Zed", "0", "anna_y", "anna", "1", "Bob_y", "Bob", "3"});
        Main.instance.loadContacts(0x11, "Friends", new String[] {"Friends", "1", "kim@msn", "Kim", "2"});
        Main.instance.loadContacts(0, "Work", new String[] {"Work", "1", "dave_y", "Dave", "1"});
        MainController.instance.showContactList();
        BuddyListScreen r = MainController.instance.rosterController;
        r.applyVisibility();
        assertEquals("Friends (2)|Friends (1)|Work (0)|", captions(r));
        assertEquals("Friends (2)|Bob|Zed|Friends (1)|Kim|Work (0)|", rows(r));
        Main.instance.setContactStatus(0, "anna_y", 0);
        Main.instance.setContactStatus(0, "zed_y", 1);
        Main.instance.setContactStatus(0, "dave_y", 3);
        Main.instance.setContactStatus(0, "nobody_y", 0);
        assertEquals("Friends (2)|Friends (1)|Work (1)|", captions(r));
        assertEquals("Friends (2)|anna|Bob|Friends (1)|Kim|Work (1)|Dave|", rows(r));
        menu("listCmdShowHide");
        see("Friends (2/3)", "Friends (1/1)", "Work (1/1)");
        assertEquals("Friends (2/3)|anna|Bob|Zed|Friends (1/1)|Kim|Work (1/1)|Dave|", rows(r));
        Main.instance.rejectContact(0, "anna_y");
        assertEquals("Friends (1/2)|Bob|Zed|Friends (1/1)|Kim|Work (1/1)|Dave|", rows(r));
        Main.instance.addContact(0, "Family", "eve_y", 0, "Eve");
        assertEquals("Friends (1/2)|Bob|Zed|Friends (1/1)|Kim|Work (1/1)|Dave|Family (1/1)|Eve|", rows(r));
    }

    static String captions(BuddyListScreen r) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.groups.size(); i++) b.append(((LabelItem) r.groups.elementAt(i)).caption).append('|');
        return b.toString();
    }

    /** The roster's rows that show: group captions and the contacts shown in them. */
    static String rows(BuddyListScreen r) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < r.rows.size(); i++) {
            ListRow c = (ListRow) r.rows.elementAt(i);
            if (c instanceof LabelItem) b.append(((LabelItem) c).caption).append('|');
            else if (c.enabled) b.append(((IconItem) c).contact.name).append('|');
        }
        return b.toString();
    }

    @Test public void recordStoresKeepTablesRecordsAndImages() throws Exception {
        Hashtable t = new Hashtable();
        t.put("k\u00e9y", "v\u4e2dlue");
        t.put("", "");
        t.put("n", "1\u00002");
        RecordStoreIO.writeTable("test.table", t);
        assertEquals(t, RecordStoreIO.readTable("test.table"));
        t.remove("n");
        RecordStoreIO.writeTable("test.table", t);
        assertEquals(t, RecordStoreIO.readTable("test.table"));
        assertEquals(new Hashtable(), RecordStoreIO.readTable("test.none"));
        assertNull(RecordStoreIO.readRecord("test.none"));
        RecordStoreIO.writeRecord("test.rec", "..abcdef..".getBytes(), 2, 6);
        RecordStoreIO.writeRecord("test.rec", "xxabcxx".getBytes(), 2, 3);
        assertEquals("abc", new String(RecordStoreIO.readRecord("test.rec")));
        byte[] png = new byte[200];
        int n = getClass().getResourceAsStream("/res/img/r16/statusIcons.pak").read(png);
        int len = (png[0] & 255) << 8 | png[1] & 255;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(png, 0, len + 2);
        b.write(0);
        b.write(0);
        Image i = new RecordStoreIO(new ByteArrayInputStream(b.toByteArray())).readImage();
        assertTrue(i.getWidth() > 0);
        b.reset();
        b.write(1);
        b.write(0);
        b.write(4);
        b.write(png, 2, len);
        b.write(new byte[65536 + 4 - len]);
        b.write(0);
        b.write(png, 0, len + 2);
        RecordStoreIO three = new RecordStoreIO(new ByteArrayInputStream(b.toByteArray()), true);
        assertEquals(i.getWidth(), three.readImage().getWidth());
        assertEquals(i.getWidth(), three.readImage().getWidth());
        assertEquals(i.getWidth(), RecordStoreIO.skipAndReadImage(new ByteArrayInputStream(b.toByteArray()), 1, true).getWidth());
        RecordStoreIO two = new RecordStoreIO(new ByteArrayInputStream(new byte[] {0, 0}));
        assertNull(two.readImage());
    }

    @Test public void settingsDefaultsOnAFreshStart() throws Exception {
        Hashtable d = new Hashtable();
        String[] kv = {"vibration", "true", "language", "en", "backlight", "false", "connType", "0", "imAvatars", "true",
            "keybType", "0", "confirmExit", "true", "fontSize", "0", "sndVolume", "10", "virtualKeyboard", "true",
            "recentHistory", "true", "autoReconnect", "true"};
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
        assertEquals(d, Main.settings);
        assertEquals(0, KeyTextInput.mode);
        assertTrue(InputItem.useCanvasInput);
        assertEquals(100, ScreenManager.volume);
        assertEquals(0, Main.accounts.size());
        assertEquals("1.0.0", Strings.get("version"));
    }

    @Test public void multiTapCyclesKeysAndModes() throws Exception {
        Emu.keys('2', '2', '2', '2', '2');
        see("a");
        Thread.sleep(800);
        Emu.keys('2', '0', '0', '#', '4', '4', '4', '3', '#', '6', '#', '7', '#', '9');
        see("aa0IdMP9");
        keys(RIGHT, RIGHT);
        gone("aa0IdMP9");
        gone("aa0IdMP");
        see("aa0IdM");
        Emu.keys('*');
        see("@");
    }

    /** A command dispatched, or a dialog answered or tapped, before the waiting thread waits still wakes it. */
    @Test public void dispatcherAndDialogsWakeWhoWaits() throws Exception {
        final Vector fired = new Vector();
        ProgressItem owner = new ProgressItem(null);
        owner.setCommandListener(new MenuCommandListener() {
            public void onCommand(MenuItem c) {
                fired.addElement(c.label);
            }
        });
        CallbackDispatcher d = new CallbackDispatcher();
        synchronized (d) { // both come before the dispatcher's thread can take the first
            d.dispatch(new MenuItem(owner, "a"));
            d.dispatch(new MenuItem(owner, "b"));
        }
        for (int i = 0; i < Emu.WAIT / 20 && fired.size() < 2; i++) Thread.sleep(20);
        assertTrue(fired.toString(), fired.contains("a") && fired.contains("b"));
        final InputDialog input = new InputDialog();
        final String[] text = {"?"};
        Thread t = new Thread() {
            public void run() {
                text[0] = input.prompt("Name", "Bob");
            }
        };
        t.start();
        see("Bob");
        input.pointerPressed(10, 10);
        t.join(Emu.WAIT);
        assertNull(text[0]);
        final QuestionDialog[] q = {new QuestionDialog(), new QuestionDialog()};
        final int[] answers = {-2, -2};
        for (int i = 0; i < 2; i++) {
            final int n = i;
            t = new Thread() {
                public void run() {
                    answers[n] = q[n].showText("Sure " + n + "?");
                }
            };
            synchronized (q[i]) { // the answer comes before the asking thread waits
                t.start();
                see("Sure " + i + "?");
                if (i == 0) q[i].keyPressed(LEFT);
                else q[i].pointerReleased(10, 10);
            }
            t.join(Emu.WAIT);
        }
        assertEquals(0, answers[0]);
        assertEquals(1, answers[1]);
    }

    /** A tap on the keyboard's bottom row or on the slider hits the key or value drawn there. */
    @Test public void tapsHitWhatIsDrawn() throws Exception {
        TextKeyboard k = new TextKeyboard();
        k.resize(480, 320); // a wide screen: gaps between the keys
        k.setPosition(0, 192);
        final int[] at = new int[128];
        k.paint(new Graphics() {
            public void drawChar(char c, int x, int y, int a) {
                at[c] = x; // the key's middle
                at[0] = y; // the last row's
            }
        }, true);
        final StringBuffer got = new StringBuffer();
        TextKeyboard.setListener(new TextEditor() {
            public void pressKey(int key) {
                got.append((char) key);
            }

            public void insertChar(char c) {
            }

            public void commitPendingChar() {
            }

            public void setText(String text) {
            }

            public void setCaretVisible(boolean visible) {
            }
        });
        for (int x = 0; x < 480; x++) {
            int n = got.length();
            k.pointerPressed(x, at[0]);
            k.pointerReleased(x, at[0]);
            if (got.length() == n) got.append('_');
        }
        String keys = got.toString();
        for (int i = 0; i < 3; i++) {
            char c = ",.?".charAt(i);
            assertEquals(keys, 2 * at[c], keys.indexOf(c) + keys.lastIndexOf(c), 1);
        }
        ValueSlider v = new ValueSlider(null, "Volume");
        v.resize(200, 50);
        v.setPosition(20, 0);
        v.setValue(30);
        v.pointerReleased(22, 5);
        assertEquals(0, v.getValue());
        v.pointerReleased(218, 5);
        assertEquals(100, v.getValue());
        v.pointerReleased(120, 5);
        assertEquals(50, v.getValue());
    }

    /** The period in paired-character mode only opens the picker; long text is drawn; a key with no field to type in is ignored. */
    @Test public void textEntryEdges() throws Exception {
        see(label("srvNoAccounts"));
        InputItem f = (InputItem) KeyTextInput.currentTarget;
        KeyTextInput.mode = 2;
        Emu.keys('.');
        see(label("shGUICmdSelect"));
        keys(RIGHT);
        assertEquals("", f.getText());
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 600; i++) b.append((char) ('a' + i % 26));
        f.setText(b.toString());
        see("uvwxyzabcdefgh");
        KeyTextInput.mode = 0;
        KeyTextInput.setTarget(null);
        KeyTextInput.handleKey('2');
        KeyTextInput.handleKey('*');
    }

    /** A full repaint asked for while a paint runs stays full when a part of the screen asks for a repaint next. */
    @Test public void repaintAskedDuringAPaintIsKept() throws Exception {
        final ScreenManager sm = ScreenManager.getInstance();
        see(label("srvNoAccounts"));
        Emu.run(new Runnable() {
            public void run() {
                sm.paint(new Graphics() {
                    boolean asked;

                    public void setClip(int x, int y, int width, int height) {
                        if (!asked) sm.requestRepaint();
                        asked = true;
                    }
                }, true);
                sm.repaintScreen(sm.getCurrentScreen());
                assertSame(sm, sm.repaintTarget);
            }
        });
    }

    /** The grouped list's selection stays on its row when headers and hidden rows come and go. */
    @Test public void groupedListSelectionStaysOnItsRow() throws Exception {
        Emu.run(new Runnable() {
            public void run() {
                GroupedList g = new GroupedList(null);
                g.focused = true;
                LabelItem open = new LabelItem("Open");
                open.expanded = true;
                g.addGroup(open);
                ListItem a = new ListItem("a", null), b = new ListItem("b", null), hidden = new ListItem("h", null);
                g.insertItem(0, 0, a);
                g.insertItem(0, 1, b);
                g.keyPressed(UP);
                assertSame(b, g.getSelectedItem());
                hidden.enabled = false;
                g.insertItem(0, 1, hidden);
                assertSame(b, g.getSelectedItem());
                g.removeItem(hidden, false);
                assertSame(b, g.getSelectedItem());
            }
        });
    }

    /** The list and scroll containers do what their callers ask: the item to focus, the size, no wrap-around. */
    @Test public void containersHonourTheirArguments() throws Exception {
        Emu.run(new Runnable() {
            public void run() {
                ListContainer l = new ListContainer(null);
                ListItem x = new ListItem("x", null), y = new ListItem("y", null);
                l.appendItem(x);
                l.appendItem(y);
                l.focusIndex(1);
                assertSame(y, l.getSelectedItem());
                l.setSize(100, 50);
                l.resize(240, 300);
                assertEquals(100, l.getWidth());
                ScrollContainer s = new ScrollContainer(new ScrollContainer(null, new VerticalLayout()), new VerticalLayout());
                s.enableWrap(false);
                LinkItem first = new LinkItem(s), last = new LinkItem(s);
                s.addChild(first);
                s.addChild(last);
                s.resize(200, 300);
                s.setPosition(10, 20);
                s.select(last);
                s.focused = true;
                assertEquals(false, s.keyPressed(DOWN));
                s.setSize(150, 100);
                assertEquals(150, s.getWidth());
                assertEquals(100, s.getHeight());
                assertEquals(10 + s.paddingX, first.left);
                assertEquals(20 + s.padding, first.top);
            }
        });
    }

    /** New text in a rich text view drops the links it showed: they no longer open. */
    @Test public void richTextLinksGoWithTheirText() throws Exception {
        Emu.run(new Runnable() {
            public void run() {
                RichTextView v = new RichTextView(null);
                v.appendWithLinks("menu at http://example.com/old", -1);
                v.setText("plain text");
                v.keyPressed(FIRE);
                assertNull(Emu.request());
                v.append(" see www.example.com");
                v.keyPressed(FIRE);
                assertEquals("http://www.example.com", Emu.request());
            }
        });
    }
}
