/*
 * Uploads a chosen file on its own thread. It opens the url for reading, streams the bytes to
 * Main.sendFile, then announces the file name through the session as the avatar. Failures other
 * than interruption show an error that names the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import shm.mobile.shmessenger.Main;

final class AvatarFileUploadThread extends Thread {
	private final String url;
	private final long length;

	AvatarFileUploadThread(AvatarFileChooser transfer, String url,
			long length) {
		this.url = url;
		this.length = length;
	}

	public final void run() {
		StreamConnection connection = null;
		DataInputStream stream = null;
		// Keeps the text after the last occurrence of the searched character; lastIndexOf returns
		// -1 when it is absent, so the whole url is kept.
		String fileName = this.url.substring(this.url.lastIndexOf(47) + 1);

		try {
			connection = (StreamConnection) Connector.open(this.url, Connector.READ);
			stream = connection.openDataInputStream();
			// The length is cast to int, and sendAvatarFile runs only if sendFile returns without
			// throwing.
			Main.sendFile(null, fileName, stream, (int) this.length);
			Main.session.sendAvatarFile(fileName);
		} catch (InterruptedIOException error) {
			error.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
			ScreenManager.showError(new StringBuffer()
					.append(Strings.format(MainController.sendFileErrorText, new String[] {
							fileName })).append("\n").append(error)
					.toString());
		} finally {
			// Each close has its own try, so a null or failing stream still lets the connection be
			// closed.
			try {
				stream.close();
			} catch (Exception e) {
			}

			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}
}
