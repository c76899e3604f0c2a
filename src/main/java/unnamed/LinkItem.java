/*
 * Shows one line of text with an optional icon and, when the text holds a web address, acts as a
 * link that opens it on a select key or a tap. While an item is focused and visible, it is
 * registered with one scroll thread shared by all items, which drives scrollForward and
 * scrollBack. Text wider than the box can also be scrolled by hand with keys. setText removes line
 * breaks, measures the text and picks out the address used by keyPressed and pointerReleased.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item that shows a line of text, scrolls it
 * horizontally and opens the URL found in the text
 * when user clicks on it.
 */
public final class LinkItem extends Widget {
	private Image icon;
	private String text;
	private String url;
	/**
	 * Horizontal shift of the text in pixels; it is 0 or negative, moving the text left.
	 */
	private int scrollOffset;
	/**
	 * Pixel width of the whole text in the small font, measured once in setText.
	 */
	private int textWidth;

	public LinkItem(Panel owner) {
		super(owner);
		paddingX = 2;
		padding = 4;
	}

	protected final void resize(int maxWidth, int maxItemHeight) {
		width = maxWidth;
		if (preferredHeight != -1) {
			height = preferredHeight;
		} else {
			// Takes the larger of the font height and 14, plus padding on both sides; a 12-pixel
			// font with padding 4 gives 14 + 8 = 22.
			height = (ScreenManager.smallFont.getHeight() > 14) ? ScreenManager.smallFont.getHeight() : 14;
			height += 2 * padding;
		}
		laidOut = true;
	}
	
	int scrollDirection = 0;

	/**
	 * Gaining focus restarts the text at its left edge and registers with the shared scroller, and
	 * losing focus unregisters.
	 */
	protected final void setFocused(boolean isFocused) {
		super.setFocused(isFocused);
		if (isFocused) {
			scrollOffset = 0;
			scrollDirection = 1;
			scroller.addLink(this);
		} else {
			scroller.removeLink(this);
		}
	}

	/**
	 * A hidden item stops scrolling, and a focused item that becomes visible again resumes.
	 */
	protected final void setVisible(boolean shown) {
		super.setVisible(shown);
		if (!shown) {
			scroller.removeLink(this);
		} else if (focused) {
			scroller.addLink(this);
		}
	}

	private static LinkScrollThread scroller = new LinkScrollThread();

	static {
		// Starts the shared thread once, when the class is first initialized.
		scroller.start();
	}

	protected final void paint(Graphics g, boolean focused) {
		g.clipRect(left, top, width, height);
		ScreenManager.drawPanel(g, ThemeLoader.linkPanelImage, left + paddingX, top + padding - 2, width - 2 * paddingX, height - 2 * padding + 4);
		if (icon != null) {
			g.drawImage(icon, left + 5, top + height / 2, Graphics.LEFT | Graphics.VCENTER);
		}
		if (text != null) {
			int iconWidth = icon != null ? icon.getWidth() : 0;
			// The text clip starts 10 pixels right of the icon and leaves room at the right edge,
			// so scrolled text never covers the icon.
			g.clipRect(left + paddingX + iconWidth + 10, top + padding, width - 12 - 2 * paddingX - iconWidth, top + height);
			g.setFont(url == null ? ScreenManager.smallFont : ScreenManager.underlinedFont);
			g.setColor(url == null ? ThemeLoader.linkItemTextColor : ThemeLoader.linkColor);
			g.drawString(text, left + paddingX + scrollOffset + 10 + (icon != null ? icon.getWidth() : 0), top + (height - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Moves the text right by a quarter of the width, stopping at 0, and returns whether it moved;
	 * with width 200, an offset of -120 becomes -70, then -20, then 0.
	 */
	final boolean scrollBack() {
		if (scrollOffset < 0) {
			scrollOffset += width / 4;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
			requestRepaint();
			return true;
		}
		return false;
	}
	
	/**
	 * Moves the text left by a quarter of the width while its right end still lies past the
	 * visible area (width minus icon, 12 pixels and both paddings), and returns whether it moved.
	 */
	final boolean scrollForward() {
		if (scrollOffset + textWidth > width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * paddingX) {
			scrollOffset -= width / 4;
			requestRepaint();
			return true;
		}
		return false;
	}

	protected final boolean keyPressed(int keyCode) {
		// Codes -5 and -42 open the address only when one was found; other keys, or these keys
		// without an address, go on to scrolling.
		if ((keyCode != -5 && keyCode != -42) || url == null) {
			// Text that fits the box needs no scrolling, so the key is left unhandled.
			if (textWidth <= width - (icon != null ? icon.getWidth() : 0) - 12 - 2 * paddingX) {
				return false;
			}
			// -3 scrolls back and -4 forward; both count as handled even when the text is already
			// at an end.
			if (keyCode == -3) {
				scrollBack();
				return true;
			} else if (keyCode == -4) {
				scrollForward();
				return true;
			}
			return false;
		}
		screenManager.openUrl(url);
		return true;
	}

	protected final boolean pointerReleased(int mx, int my) {
		if (url != null) {
			screenManager.openUrl(url);
			return true;
		}
		return false;
	}

	/**
	 * Replaces text in this link and resets scrolling.
	 * @param text The text to display and scroll inside control.
	 * Newlines are replaced by spaces before the text is displayed.
	 * The first URL found in the text is opened when the item
	 * is clicked.
	 */
	public final void setText(String text) {
		url = null;
		// Line breaks become spaces, so the text stays on one line and an address ends at them.
		String textualContent = text.replace('\n', ' ');
		textualContent = textualContent.replace('\r', ' ');
		this.text = textualContent;
		textWidth = ScreenManager.smallFont.stringWidth(textualContent);
		scrollOffset = 0;
		scrollDirection = 1;
		// looking for an URL
		int urlPos = textualContent.indexOf("http://");
		if (urlPos == -1 || textualContent.indexOf("https://") != -1 && textualContent.indexOf("https://") < urlPos) urlPos = textualContent.indexOf("https://");
		if (urlPos == -1 || textualContent.indexOf("www.") != -1 && textualContent.indexOf("www.") < urlPos) urlPos = textualContent.indexOf("www.");
		// "wap." is only tried when none of the others was found, and it only counts at the start
		// of the text or right after a space.
		if (urlPos == -1 && (urlPos = textualContent.indexOf("wap.")) > 0 && textualContent.charAt(urlPos - 1) != ' ')
			urlPos = -1;
		if (urlPos != -1) {
			textualContent = textualContent.substring(urlPos);
			int urlEnd = textualContent.indexOf(' ');
			if (urlEnd == -1) urlEnd = textualContent.length();
			url = textualContent.substring(0, urlEnd);
		}
		requestRepaint();
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
		requestRepaint();
	}

	/**
	 * The argument is the content height; padding is added because resize uses preferredHeight as
	 * the total height.
	 */
	public final void setPreferredHeight(int height) {
		preferredHeight = height + 2 * padding;
	}
}
