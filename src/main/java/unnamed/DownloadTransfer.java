package unnamed;

final class DownloadTransfer extends FileChooser {
	DownloadTransfer(BuddyListScreen listener, Panel panel) {
		super(panel);
	}

	protected final void onFileChosen(String url, long length) {
		new AvatarFileUploadThread(this, url, length).start();
	}
}
