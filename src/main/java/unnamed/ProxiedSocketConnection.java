/*
 * Connects to a server over a socket, either directly or, when the port is 443, through an HTTP
 * proxy's CONNECT tunnel. It exchanges frames made of a type byte, a four-byte length and a
 * payload. connect opens the socket, performs the tunnel handshake when needed, and starts a
 * reader thread and a ping thread. readMessage handles incoming frames: plain data, data encrypted
 * with the session key, the server's RSA modulus, session key material and a new ping interval.
 * Outgoing data shares one output stream. shutdown clears the connected flag, closes the streams
 * and socket, and asks both threads to stop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public final class ProxiedSocketConnection extends ServerConnection
{
  /**
   * Shared by all instances; -1 means not chosen yet. The first connect sets it, and a type-241
   * frame replaces it.
   */
  private static int pingInterval;
  private SocketConnection socket;
  private DataInputStream input;
  private DataOutputStream output;
  private boolean useProxy;
  private ConnectionListener listener;
  private ReaderThread readerThread;
  private PingThread pingThread;
  private String proxyHost;
  private int port;
  private int proxyPort;
  /**
   * Fails if this instance is already connected. The flag is set before anything opens, so a
   * failed open is undone by shutdown in the catch below.
   */
  public final void connect(String server, int port, ConnectionListener listener, String proxyHost, int proxyPort) {
    if (this.connected) {
      throw new RuntimeException("Already connected.");
    }

    // Only port 443 switches to the proxy. The socket then goes to proxyHost:proxyPort and the
    // tunnel targets server:443.
    if (port == 443) {
      useProxy = true;
    }

    // Picked only while unset, so the first connection's choice persists until the server sends a
    // new value.
    if (pingInterval == -1)
      if (useProxy)
        pingInterval = 9000;
      else
        pingInterval = 600000;

    try
    {
      this.connected = true;
      this.sessionKey = null;

      this.listener = listener;
      this.server = server;
      this.port = port;

      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;

      if (useProxy)
        this.socket = ((SocketConnection)Connector.open(UiController.normalizeUrl("socket://" + proxyHost + ":" + proxyPort), Connector.READ_WRITE));
      else
        this.socket = ((SocketConnection)Connector.open(UiController.normalizeUrl("socket://" + server + ":" + port), Connector.READ_WRITE));

      try
      {
        // KEEPALIVE 1 keeps the socket alive. DELAY 0 turns off send coalescing so small frames go
        // out at once. If an option is refused, the connection continues without it.
        this.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
      }
      catch (Exception ignored)
      {
      }

      try {
        this.socket.setSocketOption(SocketConnection.DELAY, 0);
      }
      catch (Exception ignored)
      {
      }

      this.input = this.socket.openDataInputStream();
      this.output = this.socket.openDataOutputStream();

      // The tunnel is set up before the reader thread starts, so the proxy's reply is never read
      // as a frame.
      if (useProxy) {
        sendConnectRequest(this.input, this.output, server);
      }

      this.readerThread = new ReaderThread(this);
      this.pingThread = new PingThread(this);

      this.readerThread.start();
      this.pingThread.start();
    }
    catch (Throwable thrown)
    {
      // Closes what was opened and clears the connected flag; the threads may not exist yet.
      try
      {
        shutdown();
      }
      catch (Exception ignored)
      {
      }
      throw rethrow(thrown);
    }
  }

  // Asks the proxy for a tunnel and reads its reply up to the empty line that ends the headers.
  private static void sendConnectRequest(InputStream sin, OutputStream sout, String server) {
    try {
      sout.write(new StringBuffer().append("CONNECT ").append(server).append(":443 HTTP/1.1\r\n").append("Proxy-Connection: keep-alive\r\n").append("Host: ").append(server).append("\r\n").append("\r\n").toString().getBytes());

      sout.flush();

      // True once the current line holds a character other than CR. A line feed that arrives while
      // it is false ends the empty line after the headers.
      boolean flag = true;

      StringBuffer sb = new StringBuffer();
      while (true) {
        int ch = sin.read();
        if (ch < 0) {
          throw new IOException("Connection failed.");
        }

        sb.append((char)ch);

        // Example: for "HTTP/1.1 200 OK\r\n\r\n", the first LF clears the flag, the bare CR leaves
        // it false, and the second LF checks the status at the start of the buffer and returns.
        // Any status other than 200 throws.
        if (ch == 10) {
          if (flag) {
            flag = false;
            continue;
          }

          if ((sb.toString().startsWith("HTTP/1.1 200")) || (sb.toString().startsWith("HTTP/1.0 200")))
          {
            return;
          }

          throw new IOException("Connection failed.");
        }

        if (ch != 13)
          flag = true;
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * Holds the output stream's lock for the whole frame, so writes through this method never
   * interleave. A null payload is sent with length 0.
   */
  private void writeMessage(int type, byte[] data) {
    try {
      synchronized (this.output) {
        this.output.write(type);
        this.output.writeInt(data == null ? 0 : data.length);

        if (data != null) {
          this.output.write(data);
        }

        this.output.flush();
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  /**
   * A write failure shuts the connection down instead of reaching the caller.
   */
  public final void sendPlain(int type, int account, byte[] data)
  {
    try {
      ServerConnection.writeRaw(this.output, type, account, data, 0, data == null ? 0 : data.length);

      this.output.flush();
    }
    catch (Exception e)
    {
      shutdown();
    }
  }

  public final void sendEncrypted(int type, int account, byte[] data) {
    try {
      writeEncrypted(this.output, type, account, data);

      this.output.flush();
    }
    catch (Exception e) {
      e.printStackTrace();

      shutdown();
    }
  }

  /**
   * Waits 500 ms and shuts down. It then joins both threads, unless it is running on the reader
   * thread, which could not join itself.
   */
  public final void disconnect() {
    if (this.connected) {
      try {
        Thread.sleep(500L);
      } catch (Exception ignored) {
      }

      shutdown();

      if (Thread.currentThread() != this.readerThread) {
        try
        {
          this.readerThread.join();
        }
        catch (Exception ignored)
        {
        }
        try
        {
          this.pingThread.join();
        }
        catch (Exception ignored)
        {
        }
      }
    }
  }

  /**
   * Clears the flag first. Each close is guarded on its own, so one failure does not skip the
   * rest. The stop requests throw if a thread was never created.
   */
  private void shutdown() {
    this.connected = false;
    try
    {
      this.output.close();
    }
    catch (Exception ignored)
    {
    }
    try
    {
      this.input.close();
    }
    catch (Exception ignored)
    {
    }

    try
    {
      this.socket.close();
    }
    catch (Exception ignored)
    {
    }

    this.pingThread.requestStop();
    this.readerThread.requestStop();
  }

  /**
   * Opens a second socket to the same endpoint with the same options and tunnel. It reads and
   * discards two packets before wrapping the streams.
   */
  public final StreamConnection openConnection()
  {
    try
    {
      SocketConnection conn;
      if (useProxy)
        conn = (SocketConnection)Connector.open(UiController.normalizeUrl(new StringBuffer().append("socket://").append(this.proxyHost).append(":").append(this.proxyPort).toString()), Connector.READ_WRITE);
      else {
        conn = (SocketConnection)Connector.open(UiController.normalizeUrl(new StringBuffer().append("socket://").append(this.server).append(":").append(this.port).toString()), Connector.READ_WRITE);
      }

      try
      {
        conn.setSocketOption(SocketConnection.KEEPALIVE, 1);
      }
      catch (Exception ignored)
      {
      }

      try {
        conn.setSocketOption(SocketConnection.DELAY, 0);
      }
      catch (Exception ignored)
      {
      }

      OutputStream out = conn.openOutputStream();
      InputStream in = conn.openInputStream();

      if (useProxy) {
        sendConnectRequest(in, out, this.server);
      }

      ServerConnection.readPacket(in);
      ServerConnection.readPacket(in);

      return new SocketStreamConnection(this, in, conn, out);
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }
  static int getPingInterval() { return pingInterval; }

  /**
   * type and data are ignored; a ping is always a type-240 frame with no payload.
   */
  static void sendPing(ProxiedSocketConnection conn, int type, byte[] data) {
    conn.writeMessage(240, null); }

  static ConnectionListener getListener(ProxiedSocketConnection conn) {
    return conn.listener; }

  static void shutdownConnection(ProxiedSocketConnection conn) {
    conn.shutdown(); }

  /**
   * Reads one frame: a type byte, a big-endian int length, then exactly that many bytes. Frames
   * with other types are read and dropped.
   */
  static void readMessage(ProxiedSocketConnection conn)
  {
    try
    {
      int tag = conn.input.read();

      byte[] data = new byte[conn.input.readInt()];

      conn.input.readFully(data);

      switch (tag)
      {
      case 0:
        conn.listener.onData(data, data.length);

        break;
      case 1:
        // Encrypted payload; the last decrypted byte gives the padding length.
        byte[] decrypted = new byte[data.length];
        // The cipher's lock is held for init and every block, so no other user of the cipher can
        // change its key mid-message. process returns how many bytes it consumed, which advances
        // i. Example: 32 bytes whose last decrypted byte is 5 reach the listener as 27 bytes.
        synchronized (conn.aes) {
          conn.aes.init(false, conn.sessionKey);

          for (int i = 0; i < data.length; i += conn.aes.process(data, i, decrypted, i));

          conn.listener.onData(decrypted, decrypted.length - decrypted[(decrypted.length - 1)]);
        }

        break;
      case 32:
        // Server public key: modulus from the message, exponent 65537.
        conn.rsa.init(true, new RsaKey(false, new BigNumber(data), BigNumber.fromLong(65537L)));

        break;
      case 33:
        // Fills the session key up to 32 bytes and sends it back encrypted.
        byte[] keyBytes = new byte[32];

        Random rand = new SecureRandom();

        // A payload longer than 32 bytes makes this copy throw.
        System.arraycopy(data, 0, keyBytes, 0, data.length);

        for (int i = data.length; i < keyBytes.length; i++)
        {
          keyBytes[i] = ((byte)rand.nextInt());
        }

        // The new key is stored and its type-38 reply sent under conn.lock. notifyAll then wakes
        // any thread waiting on that lock.
        synchronized (conn.lock)
        {
          conn.sessionKey = new ByteKey(keyBytes);

          conn.writeMessage(38, conn.rsa.processBlock(keyBytes, 0, keyBytes.length));

          conn.lock.notifyAll();
        }

        break;
      case 241:
        // Four bytes read as a big-endian int. Example: 00 00 23 28 gives 9000.
        pingInterval = (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  // Throws a checked exception on without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  static
  {
    pingInterval = -1;
  }
}
