/*
 * Wraps one HTTP POST as a StreamConnection. Writes go straight to the request body, and reading
 * or closing first appends end frames in the kind-plus-4-byte-length layout. Both of those paths
 * lock the output stream, so their marker bytes never interleave with other writes that take the
 * same lock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

final class HttpStreamConnection implements StreamConnection {
	private final OutputStream out;
	private final HttpConnection connection;

	HttpStreamConnection(HttpPostSession owner, OutputStream out,
			HttpConnection connection) {
		this.out = out;
		this.connection = connection;
	}

	public final void close() throws IOException {
		synchronized (this.out) {
			// Write and close errors are ignored here, so the HTTP connection is still closed
			// afterwards.
			try {
				// disconnect frame followed by an empty 254 frame
				this.out.write(255);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);
				this.out.write(254);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);
				this.out.write(0);

				this.out.close();
			} catch (Exception e) {
			}

			this.connection.close();
		}
	}

	public final OutputStream openOutputStream() {
		return this.out;
	}

	/**
	 * The request body has to be finished before the response can be read, so the output is closed
	 * first.
	 */
	public final InputStream openInputStream() throws IOException {
		synchronized (this.out) {
			// empty 254 frame ends the request body
			this.out.write(254);
			this.out.write(0);
			this.out.write(0);
			this.out.write(0);
			this.out.write(0);
			this.out.close();
		}

		return this.connection.openInputStream();
	}

	/**
	 * Returns null; callers use openOutputStream and openInputStream instead.
	 */
	public final DataOutputStream openDataOutputStream() {
		return null;
	}

	public final DataInputStream openDataInputStream() {
		return null;
	}
}
