package unnamed;

import java.io.InterruptedIOException;

import shm.mobile.shmessenger.Main;

final class ImageUploadThread extends Thread {
	private final String name;
	private final byte[] data;

	ImageUploadThread(UploadSender sender, String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public final void run() {
		String fileName = new StringBuffer().append(System.currentTimeMillis())
				.append(".").append(name == null ? "jpg" : name).toString();
		try {
			Main.instance.receiveFileBytes(null, fileName, this.data);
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
