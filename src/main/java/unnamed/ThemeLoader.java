/*
 * Reads a binary theme stream into the static colour and image fields that the GUI paints with.
 * loadTheme reads a three-byte version, a debug-grid flag, an element count and forty three-byte
 * colours, and skips any extra elements. It then hands the rest of the stream to loadImages, which
 * reads forty-one images, discards any extra ones, and is followed by building the cursor sprite.
 * The stream comes from a bundled resource (loadDefaultTheme), a URL connection (loadThemeFromUrl)
 * or a caller's stream (applyTheme), and setTheme picks between the bundled theme and a background
 * thread for a URL. Fields are assigned one by one as they are read, so a load that fails partway
 * leaves the earlier fields from the new theme and the later ones from the previous theme.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static class to load the GUI themes.
 */
public final class ThemeLoader {
	// GUI theme images
	public static javax.microedition.lcdui.Image panelImage;
	/**
	 * Each image field is assigned by loadImages in the fixed order of the stream, which is not
	 * this declaration order, so moving a read line changes which image lands in which field.
	 */
	public static javax.microedition.lcdui.Image receivedPointerImage;
	public static javax.microedition.lcdui.Image sentPanelImage;
	public static javax.microedition.lcdui.Image sentPointerImage;
	public static javax.microedition.lcdui.Image highlightPanelImage;
	public static javax.microedition.lcdui.Image sentHighlightPanelImage;
	public static javax.microedition.lcdui.Image backgroundImage;
	public static javax.microedition.lcdui.Image frameImage;
	public static javax.microedition.lcdui.Image popupFrameImage;
	public static javax.microedition.lcdui.Image dialogPanelImage;
	public static javax.microedition.lcdui.Image infoPanelImage;
	public static javax.microedition.lcdui.Image progressTrackImage;
	public static javax.microedition.lcdui.Image titleBarImage;
	public static javax.microedition.lcdui.Image softKeyBarImage;
	public static javax.microedition.lcdui.Image submenuArrowImage;
	public static javax.microedition.lcdui.Image checkedImage;
	public static javax.microedition.lcdui.Image uncheckedImage;
	public static javax.microedition.lcdui.Image listBackground;
	public static javax.microedition.lcdui.Image listBoxFill;
	public static javax.microedition.lcdui.Image arrowIcon;
	public static javax.microedition.lcdui.Image leftSoftKeyImage;
	public static javax.microedition.lcdui.Image rightSoftKeyImage;
	public static javax.microedition.lcdui.Image mailImage;
	public static javax.microedition.lcdui.Image rootImage;
	public static javax.microedition.lcdui.Image parentFolderImage;
	public static javax.microedition.lcdui.Image statusPanelImage;
	public static javax.microedition.lcdui.Image questionImage;
	public static javax.microedition.lcdui.Image errorImage;
	public static javax.microedition.lcdui.Image messageImage;
	public static javax.microedition.lcdui.Image progressFillImage;
	public static javax.microedition.lcdui.Image overlayImage;
	/**
	 * Private because its only use here is as the source image for cursorSprite once loading ends.
	 */
	private static javax.microedition.lcdui.Image spriteImage;
	public static javax.microedition.lcdui.Image selectedKeyImage;
	public static javax.microedition.lcdui.Image linkPanelImage;
	public static javax.microedition.lcdui.Image folderImage;
	public static javax.microedition.lcdui.Image fileImage;
	public static javax.microedition.lcdui.Image selectedTabImage;
	public static javax.microedition.lcdui.Image tabImage;
	public static javax.microedition.lcdui.Image inputFieldImage;
	public static javax.microedition.lcdui.Image scrollTrackImage;
	public static javax.microedition.lcdui.Image scrollThumbImage;
	/**
	 * Rebuilt at the end of every load that reaches the images; its frames are squares whose side
	 * equals the sprite image's height.
	 */
	public static Sprite cursorSprite;

	/**
	 * Theme changing text.
	 */
	private static final String changingThemeMessage = Strings
		.get("shGUIMsgChangingTheme");

	/**
	 * Theme error text.
	 */
	private static final String themeErrorMessage = Strings.get("shGUIMsgThemeErr");

	/**
	 * Loads a set of images from a InputStream.
	 *
	 * @param is
	 * 	The InputStream with the images.
	 */
	private static void loadImages(java.io.InputStream is) throws java.io.IOException {
		// Read images count:
		int imageCount = (is.read() << 16) + (is.read() << 8) + is.read();

		// The three count bytes have already been taken from the raw stream, so the reader starts
		// at the first image.
		RecordStoreIO reader = new RecordStoreIO(is, true);

		// Read panel image:
		panelImage = reader.readImage();
		// Read received pointer image:
		receivedPointerImage = reader.readImage();
		highlightPanelImage = reader.readImage();
		backgroundImage = reader.readImage();
		popupFrameImage = reader.readImage();
		infoPanelImage = reader.readImage();
		dialogPanelImage = reader.readImage();
		frameImage = reader.readImage();
		titleBarImage = reader.readImage();
		softKeyBarImage = reader.readImage();
		checkedImage = reader.readImage();
		uncheckedImage = reader.readImage();
		// Read list box fill image:
		listBoxFill = reader.readImage();
		// Read list background image:
		listBackground = reader.readImage();
		leftSoftKeyImage = reader.readImage();
		rightSoftKeyImage = reader.readImage();
		statusPanelImage = reader.readImage();
		errorImage = reader.readImage();
		mailImage = reader.readImage();
		rootImage = reader.readImage();
		parentFolderImage = reader.readImage();
		messageImage = reader.readImage();
		questionImage = reader.readImage();
		folderImage = reader.readImage();
		fileImage = reader.readImage();
		overlayImage = reader.readImage();
		// Read cursor sprite image:
		spriteImage = reader.readImage();
		selectedKeyImage = reader.readImage();
		selectedTabImage = reader.readImage();
		tabImage = reader.readImage();
		inputFieldImage = reader.readImage();
		linkPanelImage = reader.readImage();
		scrollTrackImage = reader.readImage();
		scrollThumbImage = reader.readImage();
		sentPanelImage = reader.readImage();
		sentPointerImage = reader.readImage();
		sentHighlightPanelImage = reader.readImage();
		// Read arrow icon image:
		arrowIcon = reader.readImage();
		submenuArrowImage = reader.readImage();
		progressTrackImage = reader.readImage();
		progressFillImage = reader.readImage();

		// Ignore the remaining images:
		for(int i = 0; i < imageCount - 41; i++) {
			// Forty-one images are read above. A stream declaring 43 has two more read and dropped
			// here so the stream ends past them, and a count of 41 or less drops none.
			reader.readImage();
		}
	}

	/**
	 * Loads a theme from a InputStream.
	 *
	 * @param is
	 * 	The InputStream with the theme.
	 */
	private static void loadTheme(java.io.InputStream is) {
		// Read errors leave through rethrow as the original IOException, while a version below 6
		// throws RuntimeException before any field changes.
		try {
			// Read and check the theme version:
			int version = (is.read() << 16) + (is.read() << 8) + is.read();
			// Each header value is three bytes with the first byte highest; for example, the bytes
			// 0x00, 0x00, 0x07 give 7, which passes this check.
			if(version < 6) {
				throw new RuntimeException("Incorrect theme version");
			}

			// Read debug grid value and set it:
			int debugGrid = (is.read() << 16) + (is.read() << 8) + is.read();
			// This static flag is set before any colour is read, so it keeps the new value even if
			// the rest of the load fails.
			if(debugGrid == 0) {
				ScreenManager.debugGrid = true;
			} else {
				ScreenManager.debugGrid = false;
			}

			// Read theme elements count.
			int themeElements = (is.read() << 16) + (is.read() << 8) + is.read();

			// Read theme colors:
			ThemeLoader.titleBarColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			// This colour and every one below is packed the same way as the header values; for
			// example, the bytes 0x20, 0x40, 0x80 give 0x204080.
			ThemeLoader.titleTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.titleLineColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.softKeyBarColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.softKeyTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.softKeyLineColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.softKeyTitleColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.backgroundColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.panelTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.imageViewBackgroundColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.imageViewTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.tabBarColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.tabTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.selectedTabTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.alertedTabTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.tabLineColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.charPickerGridColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.charPickerTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.charPickerCursorColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.messageLabelTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			// Six bytes, two three-byte elements, are consumed without being stored; they still
			// count among the forty elements subtracted below.
			is.read();
			is.read();
			is.read();
			is.read();
			is.read();
			is.read();
			ThemeLoader.checkItemTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.listTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.labelTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.selectionColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.listItemTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.menuItemTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.richTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.linkColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.richTextSelectionColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.tooltipTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.progressTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.linkItemTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.inputLabelColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.inputTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.caretColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.incomingMessageColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.outgoingMessageColor = (is.read() << 16) + (is.read() << 8) + is
				.read();
			ThemeLoader.statusTextColor = (is.read() << 16) + (is.read() << 8) + is
				.read();

			// Ignore other theme info elements:
			for(int i = 0; i < themeElements - 40; i++) {
				// Forty element slots have been consumed: twenty colours, two skipped elements and
				// eighteen more colours. A theme declaring 45 elements leaves 5 elements, or 15
				// bytes, skipped here so that the images start at the right byte, and a count of
				// 40 or less skips nothing.
				is.read();
				is.read();
				is.read();
			}

			// Load theme images:
			ThemeLoader.loadImages(is);

			// Create cursor sprite:
			ThemeLoader.cursorSprite = new Sprite(ThemeLoader.spriteImage,
				ThemeLoader.spriteImage.getHeight(), ThemeLoader.spriteImage
					.getHeight());
		} catch(java.io.IOException ioe) {
			// Pass the read error on to the caller unchanged:
			throw ThemeLoader.<RuntimeException>rethrow(ioe);
		}
	}

	/**
	 * Loads the default theme.
	 */
	private static void loadDefaultTheme() {
		// Any object's class works here, because a path starting with a slash is resolved from the
		// root of the application's resources rather than from the class's package.
		Object ref = new Object();
		InputStream is = null;
		try {
			is = ref.getClass().getResourceAsStream(
				"/shm/mobile/shgui/themes/r16/default.shtheme");
			ThemeLoader.loadTheme(is);
		} finally {
			// Closing is tried even when loading throws, and an exception while closing is
			// swallowed so it cannot replace the loading exception.
			try {
				is.close();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Applies a theme from a InputStream.
	 */
	public static void applyTheme(java.io.InputStream is) {
		// Apply theme:
		ThemeLoader.loadTheme(is);
		// Repainting is re-enabled only after loadTheme returns; if it throws, the flag keeps its
		// previous value.
		ScreenManager.repaintEnabled = true;
	}

	/**
	 * Sets the current theme.
	 *
	 * @param themePath
	 * 	The theme URL, or an empty string for the default theme.
	 */
	public static void setTheme(String themePath) throws java.io.IOException {
		// The changing-theme message is shown only while repainting is on.
		if(ScreenManager.repaintEnabled) {
			ScreenManager.showMessage(ThemeLoader.changingThemeMessage);
		}

		// Check if is default theme:
		if(themePath.length() > 0) {
			// A non-empty path is loaded on ThemeLoadThread, so this method returns before that
			// theme is applied, while the default branch below loads on the caller's thread.
			ThemeLoadThread themeLoadThread = new ThemeLoadThread(themePath);

			// Start the connect thread:
			themeLoadThread.start();
		} else {
			// Load the default theme:
			ThemeLoader.loadDefaultTheme();

			// Close alert message:
			if(ScreenManager.getInstance() != null) {
				// The alert is cleared only when a ScreenManager instance exists.
				ScreenManager.clearAlert();
			}

			// Call the Garbage collector:
			System.gc();

			// Repainting is re-enabled after the default load, as applyTheme does after its own
			// load.
			ScreenManager.repaintEnabled = true;
		}
	}

	/**
	 * Loads a theme from a URL.
	 *
	 * @param themeUrl
	 * 	The URL of the theme.
	 */
	static void loadThemeFromUrl(String themeUrl) throws java.io.IOException {
		java.io.DataInputStream dis = null;
		// The connection is opened read-only before the try, so if Connector.open throws there is
		// nothing to close.
		StreamConnection connection = (StreamConnection)Connector.open(
				themeUrl, Connector.READ);
		try {
			// Open input stream:
			dis = connection.openDataInputStream();

			// Apply theme:
			ThemeLoader.loadTheme(dis);
		} finally {
			// Each close has its own try, so a failure closing the stream still lets the
			// connection be closed.
			try {
				dis.close();
			} catch(Exception e) {
			}
			try {
				connection.close();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Reloads the default theme.
	 */
	static void reloadDefaultTheme() throws java.io.IOException {
		// Read errors from the bundled theme come out of loadTheme through rethrow as the original
		// IOException.
		ThemeLoader.loadDefaultTheme();
	}

	/**
	 * Gets the theme loading error message.
	 *
	 * @return	The error message.
	 */
	static String getThemeError() {
		return ThemeLoader.themeErrorMessage;
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// With T inferred as RuntimeException at the call site, the cast is unchecked and erased,
		// so the original exception is thrown unchanged without loadTheme declaring it. The
		// RuntimeException return type only lets callers write throw, so the compiler sees that
		// path end.
		throw (T) thrown;
	}

	/**
	 * Colour fields are filled by loadTheme in stream order, which is not this declaration order.
	 */
	public static int titleBarColor;
	public static int titleTextColor;
	public static int titleLineColor;
	public static int softKeyBarColor;
	public static int softKeyTextColor;
	public static int softKeyTitleColor;
	public static int statusTextColor;
	public static int softKeyLineColor;
	public static int backgroundColor;
	public static int panelTextColor;
	public static int incomingMessageColor;
	public static int outgoingMessageColor;
	public static int imageViewBackgroundColor;
	public static int imageViewTextColor;
	public static int tabBarColor;
	public static int tabTextColor;
	public static int selectedTabTextColor;
	public static int alertedTabTextColor;
	public static int tabLineColor;
	public static int charPickerGridColor;
	public static int charPickerTextColor;
	public static int charPickerCursorColor;
	public static int messageLabelTextColor;
	public static int checkItemTextColor;
	public static int listTextColor;
	public static int labelTextColor;
	public static int selectionColor;
	public static int richTextColor;
	public static int linkColor;
	public static int richTextSelectionColor;
	public static int progressTextColor;
	public static int linkItemTextColor;
	public static int tooltipTextColor;
	public static int listItemTextColor;
	public static int menuItemTextColor;
	public static int inputLabelColor;
	public static int inputTextColor;
	public static int caretColor;
}
