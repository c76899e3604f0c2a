package unnamed;

final class UploadSender implements PacketListener {
	UploadSender(BuddyListScreen screen) {
	}

	public final void receive(byte[] data, String name) {
		new ImageUploadThread(this, name, data).start();
	}
}
