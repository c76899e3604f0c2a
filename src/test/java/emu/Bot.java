/*
 * Plays a second chat user in the tests: it tunnels to the gateway through the local proxy with
 * HTTP CONNECT, then a daemon thread reads frames, answers the RSA key exchange and queues the
 * packets. The test thread sends with send or sendText, which wait for the AES key, and reads with
 * expect or all, which hold packets of other types in kept for later calls. Each bot registers
 * with Emu, which closes it after the test.
 */
package emu;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A second user for the tests: speaks the gateway protocol through the stand-in's proxy. */
public final class Bot extends Thread {
    final Socket socket;
    final DataOutputStream out;
    final DataInputStream in;
    /**
     * Filled by the reader thread; a two-byte {255, 0} entry marks that reading stopped.
     */
    final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
    final List<byte[]> kept = new ArrayList<byte[]>();
    BigInteger modulus;
    /**
     * Volatile because the reader thread sets it while sendText polls it.
     */
    volatile SecretKeySpec key;

    Bot(String host) throws Exception {
        socket = new Socket("127.0.0.1", Emu.proxyPort());
        out = new DataOutputStream(socket.getOutputStream());
        in = new DataInputStream(socket.getInputStream());
        out.write(("CONNECT " + host + ":443 HTTP/1.1\r\n\r\n").getBytes("US-ASCII"));
        // Skips the proxy's reply: n counts matched bytes of \r\n\r\n and falls back to 0 on any
        // other byte.
        int n = 0;
        while (n < 4) n = in.read() == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0;
        setDaemon(true);
        start();
        Emu.bots.add(this);
    }

    /** Signs user in to the gateway. */
    public static Bot login(String user, String password) throws Exception {
        Bot auth = new Bot("auth.chatservice.example");
        auth.send(242, 255, user, password);
        String[] r = auth.expect(242);
        auth.close();
        // The login reply's second field names the host to use next; its first field goes there as
        // the raw text of packet 244.
        Bot b = new Bot(r[1]);
        b.sendText(244, 0, r[0]);
        b.expect(244);
        return b;
    }

    /** Signs in to a network account (packet 0); returns this bot. */
    public Bot signIn(int account, String id, String password) throws Exception {
        send(0, account, id, password);
        expect(0);
        return this;
    }

    public void run() {
        try {
            while (true) {
                // Each frame is one type byte, a four-byte length and the payload.
                int type = in.read();
                byte[] d = new byte[in.readInt()];
                in.readFully(d);
                if (type == 32) modulus = new BigInteger(d);
                // Needs the modulus from an earlier type 32 frame; the first 32 payload bytes,
                // zero-padded if shorter, become the AES key and go back RSA-encrypted with
                // exponent 65537 as type 38.
                if (type == 33) {
                    byte[] k = Arrays.copyOf(d, 32);
                    out(38, new BigInteger(1, k).modPow(BigInteger.valueOf(65537), modulus).toByteArray());
                    key = new SecretKeySpec(k, "AES");
                }
                if (type == 0) packets.add(d);
                if (type == 1) packets.add(aes(Cipher.DECRYPT_MODE, d));
            }
        } catch (Exception e) {
            // Any read failure, a closed socket included, queues the end marker, so a waiting
            // packet call fails at once.
            packets.add(new byte[] {(byte) 255, 0});
        }
    }

    byte[] aes(int mode, byte[] d) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, key);
        return c.doFinal(d);
    }

    /**
     * Synchronized because the reader thread and the test thread both write frames.
     */
    synchronized void out(int type, byte[] d) throws IOException {
        out.write(type);
        out.writeInt(d.length);
        out.write(d);
        out.flush();
    }

    /** Sends packet type for account with the fields, each ended by a 0 byte. */
    public void send(int type, int account, String... fields) throws Exception {
        StringBuilder b = new StringBuilder();
        // For example, fields u and p give the text u\0p\0.
        for (String f : fields) b.append(f).append('\0');
        sendText(type, account, b.toString());
    }

    public void sendText(int type, int account, String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        // write keeps only the low 8 bits, so type and account must fit in a byte.
        b.write(account);
        b.write(text.getBytes("UTF-8"));
        while (key == null) Thread.sleep(10);
        // Sent once the key is set; the whole packet, header included, goes AES-encrypted as frame
        // type 1.
        out(1, aes(Cipher.ENCRYPT_MODE, b.toByteArray()));
    }

    /** The fields of the next packet of that type (packets of other types are kept for later). */
    public String[] expect(int type) throws Exception {
        byte[] p = packet(type);
        // Skips the type and account bytes; limit -1 keeps the trailing empty field, so u\0p\0
        // gives u, p and an empty string.
        return new String(p, 2, p.length - 2, "UTF-8").split("\0", -1);
    }

    byte[] packet(int type) throws Exception {
        for (int i = 0; ; i++) {
            // Scans kept first, then waits up to Emu.WAIT ms for each further packet.
            byte[] p = i < kept.size() ? kept.get(i) : packets.poll(Emu.WAIT, TimeUnit.MILLISECONDS);
            if (p == null || (p[0] & 255) == 255 && p.length == 2) throw new AssertionError("the server sent no packet " + type);
            if ((p[0] & 255) == type) {
                kept.remove(p);
                return p;
            }
            // Only packets newly taken from the queue are added, so kept keeps arrival order
            // without duplicates.
            if (i >= kept.size()) kept.add(p);
        }
    }

    /** The packets of that type received so far (at least one) and not expected yet, one a line, their fields ended by '|'. */
    public String all(int type) throws Exception {
        // Waits for one matching packet and puts it first, then moves everything queued into kept;
        // the listed packets stay in kept.
        kept.add(0, packet(type));
        packets.drainTo(kept);
        StringBuilder b = new StringBuilder();
        // For example, the payload a\0b\0 gives the line a|b|.
        for (byte[] p : kept) if ((p[0] & 255) == type) b.append(new String(p, 2, p.length - 2, "UTF-8").replace('\0', '|')).append('\n');
        return b.toString();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
