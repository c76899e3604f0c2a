/*
 * Starts an AvatarFileUploadThread with the url and length of each file chosen.
 */
package unnamed;

final class AvatarFileChooser extends FileChooser {
	AvatarFileChooser(BuddyListScreen listener, Panel panel) {
		super(panel);
	}

	protected final void onFileChosen(String url, long length) {
		new AvatarFileUploadThread(this, url, length).start();
	}
}
