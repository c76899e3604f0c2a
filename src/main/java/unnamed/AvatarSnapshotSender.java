/*
 * Passes each received snapshot's bytes and extension to a new upload thread.
 */
package unnamed;

final class AvatarSnapshotSender implements SnapshotListener {
	AvatarSnapshotSender(BuddyListScreen screen) {
	}

	public final void receive(byte[] data, String extension) {
		new ImageUploadThread(this, extension, data).start();
	}
}
