package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP polling thread. Each cycle sends buffered outbound data as an HTTP POST
 * body and reads framed inbound messages from the response. Retries with
 * increasing delays after errors.
 */
final class HttpPollThread extends Thread {
    /** Back-reference to the owning HttpPostSession. */
    private HttpPostSession owner;

    /** Current HTTP connection used for this poll cycle. */
    private HttpConnection connection;

    /** Output stream writing buffered data as request body. */
    private OutputStream outputStream;

    /** Input stream reading response frames. */
    private DataInputStream inputStream;

    /** Server-assigned path appended to the request URL. */
    private String path;

    /** State of this polling thread (1 = idle, 2 = receiving, 3 = closed). */
    int state;

    /** Milliseconds to wait before the next poll. */
    private int retryDelay;

    /** Consecutive cycles without traffic; drives the growing delay. */
    private int idleCycles;

    /** True when data was sent or received this cycle. */
    private boolean hadTraffic;

    /**
     * Creates a poll thread bound to the given session.
     *
     * @param owner the HttpPostSession to poll for
     */
    HttpPollThread(HttpPostSession owner) {
        this.owner = owner;
        this.path = null;
        this.state = 1; // idle
    }

    /**
     * Closes all open streams and the underlying HTTP connection.
     * Resets state to idle if not already closed.
     */
    private void closeStreams() {
        // The closed state is kept, so a close frame survives stream cleanup.
        if (state != 3) {
            state = 1; // idle
        }
        try {
            // Each close has its own try, so a null or failing stream does not skip the others.
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and processes a single framed message from the input stream.
     * Frame format: [type byte][length int32][payload].
     */
    private void readMessage() throws IOException {
        // Read the packet type identifier
        int type = inputStream.read();
        // Read the payload length
        int length = inputStream.readInt();
        // A negative length makes this allocation throw, which ends the read loop just like an end
        // of stream.
        byte[] data = new byte[length];
        inputStream.readFully(data);
        hadTraffic = true;

        switch (type) {
            case 0x00: // Data packet
                // Plain data is passed on unchanged.
                HttpPostSession.getCallback(owner).onData(data, data.length);
                break;
            case 0x01: { // Encrypted data packet
                // Last byte holds padding length
                byte[] plaintext = new byte[data.length];
                // Cipher setup and processing are done under the cipher's lock, since the cipher
                // object is shared. After decryption, the last plaintext byte gives the padding
                // count; for example, 32 bytes ending in 5 deliver 27 bytes.
                synchronized (owner.aes) {
                    owner.aes.init(false, owner.sessionKey);
                    int offset = 0;
                    // Progress depends on each process call consuming a positive number of bytes.
                    while (offset < data.length) {
                        // Decrypt block; returns bytes consumed
                        offset += owner.aes.process(data, offset, plaintext, offset);
                    }
                }
                // Strip padding bytes
                HttpPostSession.getCallback(owner).onData(plaintext,
                        plaintext.length - plaintext[plaintext.length - 1]);
                break;
            }
            case 0x20: // Server public key (exponent 65537)
                // The payload is the modulus, and the exponent is always 65537.
                owner.rsa.init(true, new RsaKey(false,
                        new BigNumber(data), BigNumber.fromLong(65537L)));
                break;
            case 0x21: // Session key exchange
            {
                // Build a 32-byte session key from received data, padded with random bytes
                byte[] key = new byte[32];
                // The first length bytes come from the server and the rest are random. For
                // example, 16 received bytes are followed by 16 random ones. The payload must not
                // exceed 32 bytes.
                Random random = new SecureRandom();
                System.arraycopy(data, 0, key, 0, length);
                for (int i = length; i < key.length; i++) {
                    key[i] = (byte) random.nextInt();
                }
                // Store the session key
                synchronized (owner.lock) {
                    owner.sessionKey = new ByteKey(key);
                    // Encrypt and send the session key back to the server
                    HttpPostSession.writeFrameFor(owner, 0x26,
                            owner.rsa.processBlock(key, 0, key.length));
                    owner.lock.notifyAll();
                }
                break;
            }
            case 0xFD: // Session path assignment
                // The path is appended to the URL of every later request.
                path = new String(data, 0, length);
                break;
            case 0xFF: // Connection close
                // A close frame ends the session only while it is connected.
                if (owner.connected) {
                    state = 3; // closed
                }
                break;
        }
    }

    /**
     * Main polling loop. Repeatedly connects to the server, writes buffered
     * outbound data via HTTP POST, reads the framed inbound packets from the
     * response, and retries with increasing delays on failure.
     */
    public final void run() {
        // Continue while session is active or outbound buffer has pending data
        while (owner.connected || HttpPostSession.getBuffer(owner).size() > 0) {
            if (state == 3) break; // closed

            try {
                // --- Open new HTTP connection ---
                connection = (HttpConnection) Connector.open(
                        UiController.normalizeUrl(
                                "http://" + owner.server + "/"
                                        + (path != null ? path : "")),
                        Connector.READ_WRITE);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "close");
                UiController.applyHeaders(connection);

                hadTraffic = false;
                outputStream = connection.openOutputStream();

                // --- Flush buffered outbound data ---
                synchronized (HttpPostSession.getBuffer(owner)) {
                    try {
                        // Write poll frame (0xFE, no payload)
                        HttpPostSession.writeFrameFor(owner, 0xFE, null);
                        if (HttpPostSession.getBuffer(owner).size() > 0) {
                            outputStream.write(
                                    HttpPostSession.getBuffer(owner).toByteArray());
                            hadTraffic = true;
                        }
                        HttpPostSession.getBuffer(owner).reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                outputStream.close();

                // Check if session should end
                synchronized (HttpPostSession.getBuffer(owner)) {
                    // When disconnecting with nothing left to send, reading the response code
                    // completes the final request before the loop exits.
                    if (!owner.connected && HttpPostSession.getBuffer(owner).size() == 0) {
                        connection.getResponseCode();
                        closeStreams();
                        break;
                    }
                }

                // Reset retry counter and mark connected
                HttpPostSession.setRetriesLeft(owner, 3);
                // Three retries are restored once a request body has been sent.
                state = 2; // receiving
                synchronized (this) {
                    // Wakes threads waiting on this object for the receiving state.
                    notifyAll();
                }

                // --- Read the server's response ---
                inputStream = connection.openDataInputStream();
                try {
                    // Read frames until the connection is closed or the stream ends
                    do {
                        readMessage();
                    } while (state != 3);
                } catch (Exception e) {
                    // Stream ended (EOF or I/O error) -- fall through to reconnect
                }

                closeStreams();

                // After traffic the delay is 2000 ms. Idle cycles 11 to 30 add 1000 ms each, so
                // cycle 12 gives 4000 ms and the cap is 22000 ms. Up to cycle 10 the previous
                // delay is kept.
                if (state != 3) {
                    // Delay grows after repeated cycles without traffic
                    if (hadTraffic) {
                        retryDelay = 2000;
                        idleCycles = 0;
                    } else if (idleCycles < 30) {
                        idleCycles++;
                        if (idleCycles > 10) {
                            retryDelay = 2000 + (idleCycles - 10) * 1000;
                        }
                    }
                    try {
                        synchronized (this) {
                            // The wait is on this object, so a notifyAll on the thread cuts the
                            // delay short.
                            wait((long) retryDelay);
                        }
                    } catch (Exception e) {
                        // interrupted -- proceed to next poll
                    }
                } else if (owner.connected) {
                    // Reports the close once and forgets the path so a later session starts fresh.
                    owner.connected = false;
                    path = null;
                    if (HttpPostSession.getCallback(owner) != null) {
                        HttpPostSession.getCallback(owner).onClose();
                    }
                }

            } catch (Exception e) {
                // Connection error -- retry while attempts remain
                e.printStackTrace();
                closeStreams();
                if (HttpPostSession.getRetriesLeft(owner) > 0) {
                    synchronized (this) {
                        try {
                            // Longer wait with each used attempt
                            wait(2000L * (3 - HttpPostSession.getRetriesLeft(owner) + 1));
                        } catch (Exception ex) {
                        }
                    }
                    HttpPostSession.setRetriesLeft(owner,
                            HttpPostSession.getRetriesLeft(owner) - 1);
                } else if (owner.connected) {
                    owner.connected = false;
                    state = 3; // closed
                    path = null;
                    HttpPostSession.getCallback(owner).onClose();
                    break;
                } else {
                    break;
                }
            }
        }

        // Mark session as inactive and notify waiting threads
        owner.connected = false;
        // Waiters on the lock, such as those expecting a session key, are woken even when the loop
        // ends on an error.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
        synchronized (this) {
            notifyAll();
        }
    }
}
