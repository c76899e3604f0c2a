/*
 * Uploads captured image bytes on its own thread under a time-based file name, then announces that
 * name as the avatar. Failures other than interruption show an error that names the file.
 */
package unnamed;

import java.io.InterruptedIOException;

import shm.mobile.shmessenger.Main;

final class ImageUploadThread extends Thread {
	private final String extension;
	private final byte[] data;

	ImageUploadThread(AvatarSnapshotSender sender, String extension, byte[] data) {
		this.extension = extension;
		this.data = data;
	}

	public final void run() {
		// The extension defaults to jpg when it is null, giving a name such as 123456.jpg.
		String fileName = new StringBuffer().append(System.currentTimeMillis())
				.append(".").append(extension == null ? "jpg" : extension).toString();
		try {
			Main.instance.sendFileBytes(null, fileName, this.data);
			Main.session.sendAvatarFile(fileName);
		} catch (InterruptedIOException error) {
			error.printStackTrace();
		} catch (Exception error) {
			error.printStackTrace();
			ScreenManager.showError(new StringBuffer().append(
					Strings.format(MainController.sendFileErrorText, new String[] {
							fileName }))
					.append("\n").append(error).toString());
		}
	}
}
