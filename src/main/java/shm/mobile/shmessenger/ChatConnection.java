/*
 * Speaks a binary packet protocol with a chat server. Each packet carries a type byte and an
 * account byte, and bodies are strings whose fields end in '\0'. login runs a two-stage handshake:
 * it authenticates against a fixed auth host, then reconnects to the host and session token named
 * in the reply. onData receives packets through the ConnectionListener callbacks, parses each type
 * and forwards it to Main. The threads in login and signInAccount block on this object's monitor,
 * and onData, onClose and cancelWait change state or replied and call notifyAll to release them.
 * The other methods each encode one request for the same ServerConnection, and transferFile
 * streams a file over a separate connection.
 */
package shm.mobile.shmessenger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import unnamed.ServerConnection;
import unnamed.ConnectionListener;
import unnamed.Account;
import unnamed.HttpPostSession;
import unnamed.MainController;
import unnamed.NetworkConstants;
import unnamed.ProgressItem;
import unnamed.ProxiedSocketConnection;
import unnamed.Startup;
import unnamed.ScreenManager;
import unnamed.Strings;

public final class ChatConnection extends Startup
    implements ConnectionListener, NetworkConstants
{
    /**
     * Returned by login without touching the network when either credential is empty.
     */
    private static final String emptyCredentialsError = Strings.get("srvErrEmptyCredentials");
    private String        redirectHost;
    /**
     * Set by a successful auth reply (packet 242), sent to the redirect host, and sent again at
     * the start of every file transfer.
     */
    private String        sessionToken;
    private ServerConnection   dataStream;
    /**
     * Error or status text set by replies. login and signInAccount return it, so null means no
     * error text arrived.
     */
    private String        statusText;
    /**
     * Maps each ProgressItem to its open upload connection, so cancelTransfer can find and close
     * it.
     */
    private Hashtable     streamConnections;
    /**
     * Values as the code sets them: 1 connecting, 2 awaiting the auth reply, 3 redirected with a
     * token, 4 connecting to the redirect host, 5 awaiting the session reply, 6 after a 244 reply
     * without text, 7 cancelled by cancelWait, 0 idle or failed.
     */
    private int           state;
    private int           mode;
    /**
     * Set by a type-0 packet to release the wait in signInAccount.
     */
    private boolean       replied;
    /**
     * Shared scratch buffer for encodeString, guarded by locking outBuffer.
     */
    private ByteArrayOutputStream outBuffer;
    private DataOutputStream      outWriter;

    public ChatConnection(int mode) {
        this.streamConnections = new Hashtable();
        this.outBuffer = new ByteArrayOutputStream();
        this.outWriter = new DataOutputStream(this.outBuffer);

        this.state = 0;
        this.mode = mode;

        // Modes 0 and 2 use a proxied socket, and mode 2 also makes login use port 443. Mode 1
        // uses HTTP POST. Any other mode leaves dataStream null, which signOutAccount, logout and
        // requestThemes check for.
        switch (mode) {
            case 0:
            case 2:
                this.dataStream = new ProxiedSocketConnection();
                break;
            case 1:
                this.dataStream = new HttpPostSession();
                break;
        }
    }

    private void awaitReply() {
        synchronized(this) {
            // Waits once, and only while a reply is pending (state 2 or 5). onData, onClose or
            // cancelWait end the wait with notifyAll. Interruptions are swallowed, so callers
            // recheck state afterwards.
            if(this.state == 2 || this.state == 5) {
                try {
                    this.wait();
                } catch(Exception ignored) { }
            }
        }
    }

    // UTF-8 bytes as written by writeUTF, without the two-byte length prefix
    private byte[] encodeString(String s) {
        try {
            // writeUTF prefixes a two-byte length, which is stripped here. The lock stops
            // concurrent callers from mixing bytes in the shared buffer, and reset leaves the
            // buffer empty for the next call. Any exception, such as a string over writeUTF's
            // 65535-byte limit, gives null.
            synchronized(this.outBuffer) {
                this.outWriter.writeUTF(s);
                byte[] raw = this.outBuffer.toByteArray();
                byte[] out = new byte[raw.length - 2];
                System.arraycopy(raw, 2, out, 0, out.length);
                this.outBuffer.reset();
                return out;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The text always starts right after the two-byte packet header; offset is not used
    private static String decodeString(byte[] data, int offset, int length) {
        try {
            return new String(data, 2, length, "UTF-8");
        } catch(Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the index of the first zero byte at or after from, or -1 if there is none.
     */
    private static int findNullTerminator(byte[] data, int from) {
        for(int i = from; i < data.length; i++) {
            if(data[i] == 0) return i;
        }
        return -1;
    }

    // Reads count '\0'-terminated fields that follow the two-byte packet header
    private static String[] splitFields(byte[] data, int count) {
        String[] parts = new String[count];
        // Fields are read in order from the start. Callers that learn a count from the first
        // fields therefore re-split the whole packet with a larger count.
        int pos = 2;

        for(int i = 0; i < count; i++) {
            int end = findNullTerminator(data, pos);
            try {
                parts[i] = new String(data, pos, end - pos, "UTF-8");
            } catch(Exception ignored) { }
            pos = end + 1;
        }
        return parts;
    }

    // Byte 0 of a packet is its type, byte 1 the account it belongs to
    public final void onData(byte[] data, int length) {
        synchronized(this) {
            // After cancelWait sets state 7, incoming packets are dropped.
            if(this.state == 7) return;
        }

        // The & 0xFF masks signed bytes into 0..255, so type 242 compares as 242 rather than -14.
        int type = data[0] & 0xFF;
        String[] fields;
        int account = data[1] & 0xFF;
        String str;

        switch(type) {
            case 0:
                // Reply to signInAccount. The text is optional, and replied wakes the waiting
                // thread even without it.
                if(length > 2) {
                    this.statusText = decodeString(data, 2, length - 2);
                }
                synchronized(this) {
                    this.replied = true;
                    this.notifyAll();
                }
                break;

            case 2:
                fields = splitFields(data, 2);
                String groupName = fields[0];
                int contactCount = Integer.parseInt(fields[1]);
                // The first split gives group name and count. The second re-reads from the start,
                // so contacts holds the group name, the count, then three fields per contact. For
                // example, count 2 gives 8 fields: group, "2", then two triples.
                String[] contacts = splitFields(data, contactCount * 3 + 2);
                Main.instance.loadContacts(account, groupName, contacts);
                break;

            case 3:
                fields = splitFields(data, 2);
                // Fields are sender and text, and -1 is passed in place of a timestamp.
                Main.instance.onMessageReceived(account, fields[0], fields[1], -1L);
                break;

            case 4:
                fields = splitFields(data, 3);
                // The wire order is sender, timestamp, text, so fields 2 and 1 swap places when
                // passed on.
                Main.instance.onMessageReceived(account, fields[0], fields[2], Long.parseLong(fields[1]));
                break;

            case 6:
                str = decodeString(data, 2, length - 2);
                Main.instance.onAttentionRequest(account, str);
                break;

            case 7:
                fields = splitFields(data, 2);
                Main.instance.setStatusText(account, fields[0], fields[1]);
                break;

            case 9:
                // Contact status packets are ignored until the account is signed in.
                if(Main.getAccount(account).signedIn) {
                    fields = splitFields(data, 2);
                    String jid = fields[0];
                    int mask = Integer.parseInt(fields[1]);
                    Main.instance.setContactStatus(account, jid, mask);
                }
                break;

            case 10:
                fields = splitFields(data, 3);
                Main.instance.onIncomingRequest(account, fields[0], fields[2], fields[1]);
                break;

            case 11:
                try {
                    // Byte 2 is an ASCII digit, and subtracting 48 ('0') gives 0 for an added
                    // contact. Because splitFields also starts at byte 2, field 0 is that digit
                    // and the payload begins at field 1.
                    int subType = (data[2] & 0xFF) - 48;
                    if(subType == 0) {
                        fields = splitFields(data, 5);
                        String contactGroup = fields[1];
                        String contactJid = fields[2];
                        // The status is the first character of field 3 read as a digit, e.g. '2'
                        // gives 2.
                        int status = fields[3].charAt(0) - 48;
                        String contactName = fields[4];
                        Main.instance.addContact(account, contactGroup, contactJid, status, contactName);
                    } else {
                        fields = splitFields(data, 2);
                        String rejectedJid = fields[1];
                        Main.instance.rejectContact(account, rejectedJid);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 13:
                fields = splitFields(data, 2);
                Main.instance.setAwayMessage(account, fields[0], fields[1]);
                break;

            case 14:
                try {
                    // The packet holds the JID up to a zero byte, then image bytes to the end. For
                    // example, a 10-byte JID puts the zero at index 12 and the image at 13.
                    int sep = findNullTerminator(data, 2);
                    Image avatar = Image.createImage(data, sep + 1, length - (sep + 1));
                    String avatarJid = decodeString(data, 2, sep - 2);
                    Main.instance.setAvatar(account, avatarJid, avatar);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 16:
                str = decodeString(data, 2, length - 2);
                Main.instance.refreshAvatar(account, str);
                break;

            case 22:
                // The count comes first, and then the packet is re-split with count+1 fields. For
                // example, count 3 puts the JIDs at indexes 1 to 3, and they are appended to the
                // account's ignore list.
                int ignoredCount = Integer.parseInt(splitFields(data, 1)[0]);
                fields = splitFields(data, ignoredCount + 1);
                Account owner = Main.getAccount(account);
                for(int i = 1; i <= ignoredCount; i++) {
                    owner.ignoreList.addElement(fields[i]);
                }
                break;

            case 26:
                fields = splitFields(data, 2);
                Main.instance.onMessageSent(account, fields[0], fields[1]);
                break;

            case 27:
                fields = splitFields(data, 1);
                // The first field is a mail count. Only the else branch reads sender and subject,
                // from fields 1 and 2.
                int mailCount = Integer.parseInt(fields[0]);
                if(mailCount > 0) {
                    Main.notifyNewMail(account, mailCount, null, null);
                } else {
                    fields = splitFields(data, 3);
                    String sender = fields[1];
                    String subject = fields[2];
                    Main.notifyNewMail(account, mailCount, sender, subject);
                }
                break;

            case 30:
                // Six numeric fields overwrite Main.accessMasks in order.
                fields = splitFields(data, 6);
                for(int i = 0; i < 6; i++) {
                    Main.accessMasks[i] = Integer.parseInt(fields[i]);
                }
                break;

            case 31:
                Main.instance.onAccountDisconnected(account);
                break;

            case 64:
                // A count, then two fields per theme. The full array, with the count at index 0,
                // goes to addThemes; for example, count 2 gives 5 fields.
                int ackCount = Integer.parseInt(splitFields(data, 1)[0]);
                fields = splitFields(data, 1 + ackCount * 2);
                MainController.instance.addThemes(ackCount, fields);
                break;

            case 65:
                // Theme bytes after the header are passed on undecoded.
                Main.saveTheme(data, 2, length - 2);
                break;

            case 81:
                fields = splitFields(data, 3);
                Main.instance.onConferenceInvite(account, fields[0], fields[1], fields[2]);
                break;

            case 82:
                fields = splitFields(data, 3);
                Main.instance.onConferenceNotice(account, fields[1], fields[2]);
                break;

            case 83:
                fields = splitFields(data, 3);
                Main.instance.onConferenceMember(account, fields[0], fields[1], Integer.parseInt(fields[2]));
                break;

            case 84:
                fields = splitFields(data, 3);
                Main.instance.onConferenceMessage(account, fields[0], fields[1], fields[2]);
                break;

            case 242:
                // A reply whose last byte is non-zero is taken as error text and ends login's wait
                // in state 0. A reply ending in a field's '\0' carries the token and redirect host
                // and sets state 3, which login acts on.
                if(data[length - 1] != 0) {
                    this.statusText = decodeString(data, 2, length - 2);
                    synchronized(this) {
                        this.state = 0;
                        this.notifyAll();
                    }
                } else {
                    fields = splitFields(data, 2);
                    this.sessionToken = fields[0];
                    this.redirectHost = fields[1];
                    synchronized(this) {
                        this.state = 3;
                        this.notifyAll();
                    }
                }
                break;

            case 244:
                if(length > 2) {
                    this.statusText = decodeString(data, 2, length - 2);
                }
                synchronized(this) {
                    // With text present the state becomes 0 and login returns that text. Without
                    // text it becomes 6. Since login clears statusText before this stage, a bare
                    // two-byte reply yields 6.
                    this.state = this.statusText == null ? 6 : 0;
                    this.notifyAll();
                }
                break;

            case 245:
                // The state drops to 0 and Main shows the server's text.
                this.state = 0;
                str = decodeString(data, 2, length - 2);
                Main.instance.onConnectionError(str);
                break;

            case 254:
                // Free text from the server is shown to the user.
                str = decodeString(data, 2, length - 2);
                Main.showMessage(str);
                break;
        }
    }

    public final void onClose() {
        // If the stream closes while a reply is pending (2 or 5), login's wait ends with a
        // disconnect message. In state 6 the loss is reported through Main. In other states,
        // including 3 while login closes the auth host, nothing happens.
        if(this.state == 2 || this.state == 5) {
            this.statusText = Strings.get("mainDisconnectedErr");
            synchronized(this) {
                this.state = 0;
                this.notifyAll();
            }
        } else if(this.state == 6) {
            this.state = 0;
            Main.instance.onConnectionError(Strings.get("mainDisconnectedErr"));
        }
    }

    public final String login(String username, String password) {
        if(username.length() == 0 || password.length() == 0) {
            return emptyCredentialsError;
        }

        try {
            // Mode 2 uses port 443 and other modes use 6652, and the same port is reused for the
            // redirect host. A missing or non-numeric proxyPort leaves 0.
            int port = this.mode == 2 ? 443 : 6652;
            int proxyPort = 0;
            try {
                proxyPort = Integer.parseInt(Main.settings.get("proxyPort").toString());
            } catch(Exception ignored) { }

            this.state = 1;
            this.statusText = null;

            ScreenManager.showAlertAction(Strings.get("msgConnecting"), Main.instance);
            this.dataStream.connect(
                "auth.chatservice.example", port,
                this,
                (String) Main.settings.get("proxyHost"), proxyPort
            );

            // If cancelWait sets 7 during connect, the attempt is abandoned and the current
            // statusText is returned.
            if(this.state == 7) {
                ScreenManager.clearAlert();
                this.dataStream.disconnect();
                return this.statusText;
            }

            ScreenManager.showAlertAction(MainController.authenticatingText, Main.instance);

            // State 2 is set before anything is sent. Otherwise a fast 242 reply could set 0 or 3
            // and then be overwritten, leaving awaitReply waiting for nothing.
            this.state = 2;
            this.dataStream.sendPlain(240, 255, encodeString(Main.platform));
            this.dataStream.sendPlain(241, 255, encodeString(
                Main.version + "/KT=GENERIC/LANG=" + Strings.get("locale")
            ));

            int[] metrics = MainController.instance.getScreenInfo();
            // The platform text up to its last '/', then six screen metrics, each ending in '\0'.
            // A platform with no '/' makes substring throw, which the outer catch turns into
            // msgConnectionFailed.
            this.dataStream.sendPlain(247, 255, encodeString(
                Main.platform.substring(0, Main.platform.lastIndexOf('/')) + '\0' +
                metrics[0] + '\0' +
                metrics[1] + '\0' +
                metrics[2] + '\0' +
                metrics[3] + '\0' +
                metrics[4] + '\0' +
                metrics[5] + '\0'
            ));
            // Only the credentials go through sendEncrypted. The identification packets 240, 241
            // and 247 go out before them in plain form.
            this.dataStream.sendEncrypted(242, 255, encodeString(
                username + '\0' + password + '\0'
            ));

            if(this.state != 7) {
                this.awaitReply();
            }

            // The auth connection is closed whatever the outcome, and only state 3 continues to
            // the second stage.
            this.dataStream.disconnect();

            if(this.state == 3) {
                this.state = 4;
                this.statusText = null;

                this.dataStream.connect(
                    this.redirectHost, port,
                    this,
                    (String) Main.settings.get("proxyHost"), proxyPort
                );

                // Set before the token is sent, for the same reason as state 2 above.
                this.state = 5;
                this.dataStream.sendEncrypted(244, 0, encodeString(this.sessionToken));
                this.awaitReply();

                // A cancel during the session wait calls logout. The state is 7, not 6, so no 255
                // packet is sent.
                if(this.state == 7) {
                    this.logout();
                }
            }
        } catch(Exception ex) {
            // Any exception leaves state 0 with a generic failure text.
            this.state = 0;
            this.statusText = Strings.get("msgConnectionFailed");
            ex.printStackTrace();
        }

        return this.statusText;
    }

    public final String signInAccount(int account, String id, String password, boolean invisible) {
        this.statusText = null;
        this.replied = false;

        // Type 1 signs in invisibly and type 0 normally. The same '\0'-separated body is used for
        // both.
        if(invisible) {
            this.dataStream.sendEncrypted(1, account, encodeString(
                id + '\0' + password + '\0'
            ));
        } else {
            this.dataStream.sendEncrypted(0, account, encodeString(
                id + '\0' + password + '\0'
            ));
        }

        synchronized(this) {
            try {
                while(!this.replied && this.state != 7) this.wait();
            } catch(Exception ignored) { }

            // After a cancel, the account is signed out and state returns to 6, the value logout
            // checks before sending 255.
            if(this.state == 7) {
                this.signOutAccount(account);
                this.state = 6;
            }
        }
        return this.statusText;
    }

    public final void signOutAccount(int account) {
        if(this.dataStream != null) {
            this.dataStream.sendPlain(31, account, null);
        }
    }

    public final void logout() {
        if(this.dataStream != null) {
            // Packet 255 goes out only in state 6. The state is then reset and the stream closed
            // whenever one exists.
            if(this.state == 6) {
                this.dataStream.sendPlain(255, 0, null);
            }
            this.state = 0;
            this.dataStream.disconnect();
        }
    }

    /**
     * Releases every wait in this class, and onData drops further packets while the state stays 7.
     */
    public final synchronized void cancelWait() {
        this.state = 7;
        this.notifyAll();
    }

    public final void sendMessage(int account, String jid, String text) {
        // Requests carry the account index as the second byte. Those not tied to one account, such
        // as sendStatus and the theme requests, use 255.
        this.dataStream.sendPlain(3, account, encodeString(
            jid + '\0' + text + '\0'
        ));
    }

    public final void sendAttention(int account, String jid) {
        this.dataStream.sendPlain(6, account, encodeString(jid));
    }

    public final void sendStatus(int status, String message) {
        this.dataStream.sendPlain(21, 255, encodeString(
            String.valueOf(status) + '\0' + message + '\0'
        ));
    }

    public final void requestStatusText(int account, String jid) {
        this.dataStream.sendPlain(7, account, encodeString(jid));
    }

    public final void addBuddy(int account, String jid, String group) {
        this.dataStream.sendPlain(10, account, encodeString(
            jid + '\0' + group + '\0'
        ));
    }

    public final void renameBuddy(int account, String jid, String newName) {
        // The new name comes first, then the JID.
        this.dataStream.sendPlain(5, account, encodeString(
            newName + '\0' + jid + '\0'
        ));
    }

    public final void ignoreContact(int account, String jid) {
        this.dataStream.sendPlain(23, account, encodeString(jid));
    }

    public final void requestAwayMessage(int account, String jid) {
        this.dataStream.sendPlain(13, account, encodeString(jid));
    }

    public final void removeBuddy(int account, String jid, String group) {
        this.dataStream.sendPlain(12, account, encodeString(
            jid + '\0' + group + '\0'
        ));
    }

    public final void requestAvatar(int account, String jid, int width, int height) {
        // Sends the JID, the format "png", then width and height as text fields.
        this.dataStream.sendPlain(14, account, encodeString(
            jid + '\0' + "png" + '\0' + width + '\0' + height + '\0'
        ));
    }

    public final void sendAvatarFile(String fileName) {
        this.dataStream.sendPlain(15, 0, encodeString(fileName));
    }

    public final void answerRequest(int account, String jid, int answer) {
        this.dataStream.sendPlain(11, account, encodeString(
            jid + '\0' + answer + '\0'
        ));
    }

    public final void createGroup(int account, String name) {
        this.dataStream.sendPlain(17, account, encodeString(name));
    }

    public final void deleteGroup(int account, String name) {
        this.dataStream.sendPlain(18, account, encodeString(name));
    }

    public final void renameGroup(int account, String oldName, String newName) {
        this.dataStream.sendPlain(19, account, encodeString(
            oldName + '\0' + newName + '\0'
        ));
    }

    public final void moveContact(int account, String jid, String fromGroup, String toGroup) {
        this.dataStream.sendPlain(20, account, encodeString(
            jid + '\0' + fromGroup + '\0' + toGroup + '\0'
        ));
    }

    public final void sendGroupMessage(int account, String text, String group) {
        this.dataStream.sendPlain(25, account, encodeString(
            text + '\0' + group + '\0'
        ));
    }

    public final void unignoreContact(int account, String jid) {
        this.dataStream.sendPlain(24, account, encodeString(jid));
    }

    public final void inviteToConference(int account, String conferenceJid, String contactJid) {
        this.dataStream.sendPlain(81, account, encodeString(
            conferenceJid + '\0' + contactJid + '\0'
        ));
    }

    public final void answerInvite(int account, String conferenceJid, String inviterJid, int answer) {
        this.dataStream.sendPlain(82, account, encodeString(
            conferenceJid + '\0' + inviterJid + '\0' + answer + '\0'
        ));
    }

    public final void sendConferenceMessage(int account, String conferenceJid, String text) {
        this.dataStream.sendPlain(84, account, encodeString(
            conferenceJid + '\0' + text + '\0'
        ));
    }

    public final void leaveConference(int account, String conferenceJid) {
        this.dataStream.sendPlain(85, account, encodeString(conferenceJid));
    }

    public final String transferFile(ProgressItem item, String fileName, InputStream input, int fileSize) throws IOException {
        // Uses its own StreamConnection. The session token (packet 244) must already be set by a
        // completed login. Then come the file name (32), data chunks (33) and the name again (34).
        // After that, packets are read until a 35 arrives, and its text is returned.
        StreamConnection conn = this.dataStream.openConnection();
        byte[] encoded = encodeString(fileName);

        String fileUrl = null;

        try {
            OutputStream out = conn.openOutputStream();

            this.dataStream.writePacket(out, 244, 0, this.sessionToken.getBytes());
            this.dataStream.writePacket(out, 32, 0, encoded);
            // Registered before any data goes out so cancelTransfer can close the connection
            // mid-upload. The finally block removes it.
            this.streamConnections.put(item, conn);

            // Files shorter than 8 bytes would otherwise get an empty buffer and never finish
            byte[] buffer = new byte[fileSize / 8 > 16384 ? 16384 : (fileSize < 8 ? fileSize : fileSize / 8)];
            // Buffer examples: 100000 bytes gives 12500, 200000 gives 25000 capped at 16384, and 5
            // gives 5. Below, fileSize is reused as the byte count of each chunk read.
            int remaining = fileSize;

            while(remaining > 0) {
                fileSize = input.read(buffer);
                ServerConnection.writeRaw(out, 33, 0, buffer, 0, fileSize);
                remaining -= fileSize;
                // Progress advances by the bytes actually read in each chunk.
                item.setValue(item.getValue() + fileSize);
            }

            this.dataStream.writePacket(out, 34, 0, encoded);

            InputStream in = conn.openInputStream();

            byte type = (byte) -1;
            // Null reads and packets other than 35 are skipped, and the loop ends only when type
            // 35 arrives.
            do {
                byte[] packet = ServerConnection.readPacket(in);
                if(packet != null) {
                    type = packet[0];
                    if(type == 35) {
                        fileUrl = decodeString(packet, 2, packet.length - 2);
                    }
                }
            } while(type != 35);
        } finally {
            try {
                // Closing and deregistering happen on every exit, including an IOException that
                // propagates to the caller.
                conn.close();
            } catch(Exception ignored) { }
            this.streamConnections.remove(item);
        }

        return fileUrl;
    }

    public final void cancelTransfer(ProgressItem item) {
        try {
            // If no connection is registered for the item, the failed close is caught and printed.
            Connection c = (StreamConnection) this.streamConnections.get(item);
            c.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void requestThemes() {
        // The request is sent only while the stream reports itself connected.
        if(this.dataStream != null && this.dataStream.isConnected()) {
            this.dataStream.sendPlain(64, 255, null);
        }
    }

    public final void requestTheme(String name) {
        // The name is followed by the fixed field value 16.
        this.dataStream.sendPlain(65, 255, encodeString(name + '\0' + 16 + '\0'));
    }

    public final int getState() {
        return this.state;
    }

    public final int getMode() {
        return this.mode;
    }
}
