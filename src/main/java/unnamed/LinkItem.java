package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list item that shows a line of text, scrolls it
 * horizontally and opens the URL found in the text
 * when user clicks on it.
 */
public final class LinkItem extends Component2 {
	private Image icon;
	private String text;
	private String url;
	private int scrollOffset;
	private int textWidth;

	public LinkItem(Panel owner) {
		super(owner);
		paddingX = 0x2;
		padding = 0x4;
	}

	protected final void resize(int maxWidth, int maxItemHeight) {
		width = maxWidth;
		if (preferredHeight != -1) {
			height = preferredHeight;
		} else {
			height = (ScreenManager.smallFont.getHeight() > 0xe) ? ScreenManager.smallFont.getHeight() : 0xe;
			height += 0x2 * padding;
		}
		laidOut = true;
	}
	
	int state = 0x0;

	protected final void setFocused(boolean isFocused) {
		super.setFocused(isFocused);
		if (isFocused) {
			scrollOffset = 0x0;
			state = 0x1;
			scroller.addTask(this);
		} else {
			scroller.removeTask(this);
		}
	}

	protected final void setVisible(boolean isActive) {
		super.setVisible(isActive);
		if (!isActive) {
			scroller.removeTask(this);
		} else if (focused) {
			scroller.addTask(this);
		}
	}

	private static TaskQueueThread scroller = new TaskQueueThread();

	static {
		scroller.start();
	}

	protected final void paint(Graphics g, boolean focused) {
		g.clipRect(left, top, width, height);
		ScreenManager.drawPanel(g, ThemeLoader.linkPanelImage, left + paddingX, top + padding - 0x2, width - 0x2 * paddingX, height - 0x2 * padding + 0x4);
		if (icon != null) {
			g.drawImage(icon, left + 0x5, top + height / 0x2, Graphics.LEFT | Graphics.VCENTER);
		}
		if (text != null) {
			int iconWidth = icon != null ? icon.getWidth() : 0x0;
			g.clipRect(left + paddingX + iconWidth + 0xa, top + padding, width - 0xc - 0x2 * paddingX - iconWidth, top + height);
			g.setFont(url == null ? ScreenManager.smallFont : ScreenManager.underlinedFont);
			g.setColor(url == null ? ThemeLoader.linkItemTextColor : ThemeLoader.linkColor);
			g.drawString(text, left + paddingX + scrollOffset + 0xa + (icon != null ? icon.getWidth() : 0x0), top + (height - g.getFont().getHeight()) / 0x2, Graphics.LEFT | Graphics.TOP);
		}
	}

	final boolean scrollBack() {
		if (scrollOffset < 0x0) {
			scrollOffset += width / 0x4;
			if (scrollOffset > 0x0) {
				scrollOffset = 0x0;
			}
			requestRepaint();
			return true;
		}
		return false;
	}
	
	final boolean scrollForward() {
		if (scrollOffset + textWidth > width - (icon != null ? icon.getWidth() : 0x0) - 0xc - 0x2 * paddingX) {
			scrollOffset -= width / 0x4;
			requestRepaint();
			return true;
		}
		return false;
	}

	protected final boolean keyPressed(int keyCode) {
		if ((keyCode != -5 && keyCode != -42) || url == null) {
			if (textWidth <= width - (icon != null ? icon.getWidth() : 0x0) - 0xc - 0x2 * paddingX) {
				return false;
			}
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
		String textualContent = text.replace('\n', ' ');
		textualContent = textualContent.replace('\r', ' ');
		this.text = textualContent;
		textWidth = ScreenManager.smallFont.stringWidth(textualContent);
		scrollOffset = 0x0;
		state = 0x1;
		// looking for an URL
		int urlPos = textualContent.indexOf("http://");
		if (urlPos == -1 || textualContent.indexOf("https://") != -1 && textualContent.indexOf("https://") < urlPos) urlPos = textualContent.indexOf("https://");
		if (urlPos == -1 || textualContent.indexOf("www.") != -1 && textualContent.indexOf("www.") < urlPos) urlPos = textualContent.indexOf("www.");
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

	public final void setPreferredHeight(int height) {
		preferredHeight = height + 0x2 * padding;
	}
}
