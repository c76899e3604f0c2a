/*
 * Presents an already opened socket and its two streams as a StreamConnection, handing out the
 * same streams on every open call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

final class SocketStreamConnection implements StreamConnection {
	private final InputStream is;
	private final OutputStream os;
	private final SocketConnection sc;

	SocketStreamConnection(ProxiedSocketConnection c, InputStream is, SocketConnection sc, OutputStream os) {
		this.is = is;
		this.sc = sc;
		this.os = os;
	}

	public final void close() throws IOException {
		try {
			// A failure while closing the input stream is ignored so the socket is still closed.
			is.close();
		} catch (Exception e) {
		}
		sc.close();
	}

	public final OutputStream openOutputStream() {
		return os;
	}

	public final InputStream openInputStream() throws IOException {
		// Pending output is flushed before the caller starts reading, so anything written earlier
		// is sent first.
		os.flush();
		return is;
	}

	public final DataOutputStream openDataOutputStream() {
		return null;
	}

	public final DataInputStream openDataInputStream() {
		return null;
	}
}
