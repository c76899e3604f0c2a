/*
 * Runs the session over HTTP POST. Outgoing frames are appended to a shared in-memory buffer, and
 * an HttpPollThread worker is woken by notifying on the worker object. connect starts the worker
 * and waits on it, and disconnect wakes it and joins it. openConnection supplies each POST
 * request, wrapped so that its body is ended with frame markers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class HttpPostSession extends ServerConnection {
	private ConnectionListener callback;
	private ByteArrayOutputStream buffer;
	private HttpPollThread worker;
	private int retriesLeft;

	public HttpPostSession() {
		this.buffer = new ByteArrayOutputStream();
	}

	public final void connect(String host, int port, ConnectionListener callback,
			String proxyHost, int proxyPort) throws IOException {
		// Only one session at a time; disconnect must run before connecting again.
		if (this.connected) {
			throw new RuntimeException("Already connected.");
		}
		this.buffer.reset();
		this.sessionKey = null;
		this.connected = true;
		this.server = host;
		this.callback = callback;
		this.worker = new HttpPollThread(this);
		this.worker.start();
		// Wait until they are connected
		synchronized (this.worker) {
			if (this.worker.state == 1) {
				try {
					this.worker.wait();
				} catch (Exception ignored) {
				}
			}
		}
		// If connected is false once any wait ends, the attempt fails with an IOException.
		if (!this.connected) {
			throw new IOException("Connection failed");
		}
	}

	/**
	 * Frame layout is one kind byte, a 4-byte big-endian length, then the data. Example: 3 data
	 * bytes give kind, 0, 0, 0, 3 and then the bytes. Null data gives a 5-byte frame with length
	 * 0. OutputStream.write keeps only the low 8 bits, so the top byte needs no mask.
	 */
	private void writeFrame(int kind, byte[] data) {
		try {
			synchronized (this.buffer) {
				this.buffer.write(kind);
				int length = data == null ? 0 : data.length;
				this.buffer.write(length >> 24);
				this.buffer.write(length >> 16 & 0xFF);
				this.buffer.write(length >> 8 & 0xFF);
				this.buffer.write(length & 0xFF);
				if (data != null) {
					this.buffer.write(data);
				}
			}
			// The worker is woken only after the whole frame is in the buffer.
			synchronized (this.worker) {
				this.worker.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Dropped silently when not connected.
	 */
	public final void sendPlain(int kind, int account, byte[] data) {
		if (!this.connected)
			return;
		try {
			writeRaw(this.buffer, kind, account, data, 0,
					data == null ? 0 : data.length);
			synchronized (this.worker) {
				this.worker.notifyAll();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public final void sendEncrypted(int kind, int account, byte[] data) {
		writeEncrypted(this.buffer, kind, account, data);
		synchronized (this.worker) {
			this.worker.notifyAll();
		}
	}

	public final void disconnect() {
		synchronized (this.buffer) {
			// The 255 frame is queued only once; later calls find connected false and only wake
			// and join the worker.
			if (this.connected) {
				writeFrame(255, null); // Disconnect
				this.connected = false;
			}
		}
		synchronized (this.worker) {
			this.worker.notifyAll();
		}
		try {
			// Blocks until the worker thread ends.
			this.worker.join();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public final StreamConnection openConnection() throws IOException {
		String url = UiController.normalizeUrl(new StringBuffer().append("http://")
				.append(this.server).append("/").toString());
		// Each call opens a fresh POST to the server root with Connection: close, so every
		// exchange uses its own request.
		HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Connection", "close");
		UiController.applyHeaders(connection);

		OutputStream out = connection.openOutputStream();
		HttpStreamConnection result = new HttpStreamConnection(this,
				out, connection);

		return result;
	}

	/**
	 * Package-level accessors that expose private state and writeFrame to other classes in this
	 * package.
	 */
	static ByteArrayOutputStream getBuffer(HttpPostSession s) { return s.buffer; }

	static ConnectionListener getCallback(HttpPostSession s) { return s.callback; }

	static int getRetriesLeft(HttpPostSession s) { return s.retriesLeft; }

	static void setRetriesLeft(HttpPostSession s, int retriesLeft) { s.retriesLeft = retriesLeft; }

	static void writeFrameFor(HttpPostSession s, int kind, byte[] data) { s.writeFrame(kind, data); }
}
