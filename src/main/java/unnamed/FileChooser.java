/*
 * Lets the user pick a file by browsing first the list of file system roots, held in entries and
 * entryCount and drawn by showRoots, and then directories reached through a single FileConnection
 * that is moved with setFileConnection. depth counts the levels below the root list, with 0
 * meaning the roots are shown. Opening a root is handed to a FileOpenThread, while directory moves
 * and the final choice happen inside onSelected. A chosen file is reported to onFileChosen as a
 * file URL with its size, and the screen is popped. The static accessors let other code in the
 * package, such as the threads started here, read and change this private state.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen for selecting a file. After choosing the
 * file, its path is passed to the abstract
 * callback method {@link #onFileChosen}
 */
public abstract class FileChooser extends ListContainer implements IndexCallback, MenuCommandListener {
	private static final String cmdCloseText = Strings.get("shGUICmdClose");
	private static final String chooserTitle = Strings.get("shGUIFileChooserTitle");
	private static final String accessDeniedText = Strings.get("shGUIMsgAccessDenied");

	private FileConnection connection;
	/**
	 * 0 while roots are shown, 1 inside a root directory, and one more for each subdirectory
	 * entered.
	 */
	private int depth = 0;
	/**
	 * Root names; only the first entryCount are valid, and the array is not grown here.
	 */
	private String[] entries = new String[0xa];
	private int entryCount = 0;
	
	private MenuItem closeCommand;

	public FileChooser(Panel owner) {
		super(owner);
		closeCommand = new MenuItem(this, cmdCloseText);
		title = chooserTitle;
		setSelectionListener(this);
		setCommandListener(this);
		setDefaultCommand(closeCommand);
		RootListThread initThread = new RootListThread(this);
		initThread.start();
	}
	
	private void showRoots() {
		clearItems();
		for (int i = 0; i < entryCount; ++i) {
			appendItem(new ListItem(entries[i], ThemeLoader.rootImage));
		}
	}

	private void listDirectory() throws java.io.IOException {
		Enumeration directoryEntries = connection.list();
		clearItems();
		Image icon = ThemeLoader.parentFolderImage;
		// Row 0 is always "..", which lets onSelected treat index 0 as the way up.
		appendItem(new ListItem("..", icon));
		while (directoryEntries.hasMoreElements()) {
			String entryName = (String) directoryEntries.nextElement();
			icon = entryName.endsWith("/") ? ThemeLoader.folderImage : ThemeLoader.fileImage;
			appendItem(new ListItem(entryName, icon));
		}
	}

	public final void onSelected(int index) {
		if (depth == 0) {
			FileOpenThread openThread = new FileOpenThread(this, index);
			openThread.start();
			return;
		}
		try {
			// ".." at the top of a root has no parent directory to list, so the view returns to
			// the root list without using the connection.
			if (depth == 1 && index == 0) {
				showRoots();
				depth = 0;
				return;
			}
			String subentryName = ((ListItem) getItem(index)).label;
			connection.setFileConnection(subentryName);
			if (subentryName.endsWith("/") || subentryName.equals("..")) {
				listDirectory();
				// Index 0 is the ".." row, so it moves up one level, and any other directory moves
				// down one. At depth 1, choosing "docs/" gives depth 2, and ".." then gives depth
				// 1 again.
				if (index != 0x0) {
					++depth;
				} else {
					--depth;
				}
			} else {
				onFileChosen("file://" + connection.getPath() + subentryName, connection.fileSize());
				screenManager.popScreen(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while moving, listing or reading the size is printed and reported with
			// the access denied message.
			ScreenManager.showError(accessDeniedText);
		}
	}

	public final void onCommand(MenuItem command) {
		if (command.equals(closeCommand)) {
			screenManager.popScreen(this);
		}
	}

	/**
	 * Called to report the file URL of
	 * the file selected by user.
	 * @param fileName file URL of the selected file
	 * @param size size of the selected file in bytes
	 */
	protected abstract void onFileChosen(String fileName, long size);
	
	public final void paint(Graphics gfx, boolean focused) {
		super.paint(gfx, focused);
		screenManager.paintCommands(gfx, focused);
	}
	
	public final void show() {
		screenManager.pushScreen(this);
	}
	
	public final void close() {
		screenManager.popScreen(this);
	}

	static void setConnection(FileChooser chooser, FileConnection connection) {
		chooser.connection = connection;
	}

	static void openDirectory(FileChooser chooser) throws java.io.IOException {
		chooser.listDirectory();
	}

	static int getDepth(FileChooser chooser) {
		return chooser.depth;
	}

	static void setDepth(FileChooser chooser, int depth) {
		chooser.depth = depth;
	}

	static String[] getEntries(FileChooser chooser) {
		return chooser.entries;
	}

	static int getEntryCount(FileChooser chooser) {
		return chooser.entryCount;
	}

	static void setEntryCount(FileChooser chooser, int entryCount) {
		chooser.entryCount = entryCount;
	}

	static void refreshEntries(FileChooser chooser) {
		chooser.showRoots();
	}

	static String getAccessDeniedText() {
		return accessDeniedText;
	}
}
