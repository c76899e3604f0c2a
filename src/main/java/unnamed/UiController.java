/*
 * Runs the handler's setup when constructed, returns URLs unchanged and marks each HTTP request
 * body as octet-stream.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

public final class UiController {

	public UiController(Initializable handler) {
		handler.initialize();
	}

	public static String normalizeUrl(String url) {
		return url;
	}

	public static void applyHeaders(HttpConnection connection) throws IOException {
		connection.setRequestProperty("Content-Type", "application/octet-stream");
	}
}
