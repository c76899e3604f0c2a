package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextView extends Component2 {

	private static int minHeight;

	private int lineCount = 1;
	private int lineHeight;

	private Vector items = new Vector();
	private Vector selectableItems = new Vector();
	private int anchor = 0;

	private TextBuffer selectedItem;
	private int selectedIndex = -1;

	private Point endPoint = new Point(0, 0);

	public RichTextView(Panel parent) {
		super(parent);
		paddingX = 4;
	}

	protected final void resize(int width, int maxWidth) {
		synchronized (lock) {
			this.width = width;
			updateHeight(); // the line height the layout needs
			layoutItems();
			updateHeight();
			laidOut = true;
		}
	}

	private boolean updateHeight() {
		synchronized (lock) {
			lineHeight = ScreenManager.smallFont.getHeight();
			if (lineHeight < minHeight) {
				lineHeight = minHeight;
			}
			int oldHeight = height;
			if (width <= 16) {
				return false;
			}
			height = lineCount * lineHeight + (padding << 1);
			if (height < 0) {
				height = 0;
			}
			if (width < 0) {
				width = 0;
			}
			return (oldHeight != height);
		}
	}

	private void layoutItems() {
		lineCount = 1;
		if (width < 16) {
			return;
		}
		Point pos = new Point(0, 0);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof TextBuffer) {
				TextBuffer item = (TextBuffer) items.elementAt(i);

				item.end = (lineCount - 1) * lineHeight;
				item.start = pos.x;
				wrapText(item, pos, item.dirty ? ScreenManager.underlinedFont
						: ScreenManager.smallFont);
				item.mark = lineCount * lineHeight;
			} else if (items.elementAt(i) instanceof ItemData) {
				ItemData img = (ItemData) items.elementAt(i);
				img.y = (lineCount - 1) * lineHeight;
				img.x = pos.x;
				placeImage(img, pos);
			}
		}
		endPoint = pos;
	}

	private void wrapText(TextBuffer item, Point pos, Font f) {
		if (width < 16) {
			return;
		}

		StringBuffer text = item.buffer;

		item.end = (lineCount - 1) * lineHeight;
		item.start = pos.x;
		char c;
		int offs = -1, width2;
		width2 = pos.x + (paddingX << 1);
		for (int i = 0; i < text.length(); i++) {
			if ((c = text.charAt(i)) == 0) {
				text.setCharAt(i, ' ');
				c = ' ';
			} else if (c == 1) {
				text.deleteCharAt(i);
				c = text.charAt(i);
			}

			if (c == ' ') {
				offs = i;
			} else if (c == '\n') {
				offs = -1;
				pos.x = 0;
				lineCount++;
				width2 = (paddingX << 1);
				continue;
			}
			width2 += f.charWidth(c);
			if (width2 > this.width) {
				if (offs == -1) {
					if (pos.x != 0) {
						text.insert(0, (char) 1);
						i = 0;
					} else {
						text.insert(i, (char) 1);
					}
				} else {
					text.setCharAt(offs, (char) 0);
					i = offs;
				}
				width2 = (paddingX << 1);
				offs = -1;
				pos.x = 0;
				lineCount++;
			}
		}
		pos.x = width2 - (paddingX << 1);
	}

	private void placeImage(ItemData img, Point pos) {
		Image im = img.image;
		if ((pos.x + im.getWidth() + (paddingX << 1)) > width) {
			lineCount++;
			pos.x = 0;
		}
		img.y = (lineCount - 1) * lineHeight;
		img.x = pos.x;
		pos.x += im.getWidth() + 1;
	}

	public final void paint(Graphics g, boolean active) {
		if (!laidOut)
			return;

		Point pos = new Point(0, top + padding);

		Object o;
		int clip1 = g.getClipY();
		int clip2 = g.getClipY() + g.getClipHeight();

		for (int i = 0; i < items.size(); i++) {
			if (pos.y > clip2) {
				break;
			}
			if ((o = items.elementAt(i)) instanceof TextBuffer) {
				TextBuffer item = (TextBuffer) o;

				if (top + item.mark < clip1
						|| top + item.end >= clip2) {
					continue;
				}
				pos.x = item.start;
				pos.y = top + padding + item.end;

				Font f = item.dirty ? ScreenManager.underlinedFont
						: ScreenManager.smallFont;
				int base = 0;
				g.setFont(f);
				StringBuffer text = item.buffer;
				int end = 0;
				int clip;
				int clip22, clip12;
				clip12 = (clip = g.getClipY());
				clip22 = clip + g.getClipHeight();
				for (int j = 0; j < text.length(); j++) {
					if (text.charAt(j) == '\n' || text.charAt(j) == 0
							|| text.charAt(j) == 1) {
						char[] buf = new char[j - base];
						text.getChars(base, j, buf, 0);

						if (pos.y >= clip22) {
							end = -1;
							break;
						} else if (pos.y + lineHeight > clip12) {
							if (item == selectedItem && focused) {
								g.setColor(ThemeLoader.richTextSelectionColor);
								g.fillRect(left + pos.x + paddingX, pos.y, f
										.charsWidth(buf, 0, buf.length),
										lineHeight);
							}
							g.setColor(item.dirty ? ThemeLoader.linkColor
									: (item.lastIndex != -1 ? item.lastIndex
											: ThemeLoader.richTextColor));

							g.drawChars(buf, 0, buf.length, left + pos.x
									+ paddingX, pos.y + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
						}
						pos.y += lineHeight;
						pos.x = 0;
						base = j + 1;
					}
				}
				if (end != -1) {
					if (base < text.length()) {
						char[] buf = new char[text.length() - base];
						text.getChars(base, text.length(), buf, 0);

						if (pos.y < clip22 && pos.y + lineHeight > clip12) {
							if (item == selectedItem && focused) {
								g.setColor(ThemeLoader.richTextSelectionColor);
								g.fillRect(left + pos.x + paddingX, pos.y, f
										.charsWidth(buf, 0, buf.length),
										lineHeight);
							}

							g.setColor(item.dirty ? ThemeLoader.linkColor
									: (item.lastIndex >= 0 ? item.lastIndex
											: ThemeLoader.richTextColor));

							g.drawChars(buf, 0, buf.length, left + pos.x
									+ paddingX, pos.y + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
						}
						pos.x += f.charsWidth(buf, 0, buf.length);
					}
				}
			} else if (o instanceof ItemData) {
				ItemData img = (ItemData) o;

				if (top + img.y + img.image.getHeight() < clip1
						|| top + img.y >= clip2) {
					continue;
				}
				pos.x = img.x;
				pos.y = top + padding + img.y;
				Image im = img.image;

				g.drawImage(im, left + pos.x + paddingX, pos.y + lineHeight / 2,
						6 /* Graphics.VCENTER | Graphics.LEFT */);
				pos.x += im.getWidth() + 1;
			}
		}
	}

	protected final boolean keyPressed(int key) {
		if ((inputHandler != null) && inputHandler.handleKey(key)) {
			return true;
		}
		TextBuffer itm;
		switch (key) {
		case -2:
		case -39:
			// select the next link
			if (selectedIndex >= (selectableItems.size() - 1)) {
				return false;
			}
			itm = (TextBuffer) selectableItems.elementAt(selectedIndex + 1);
			if ((top + itm.end) < (top + height)) {
				selectedIndex++;
				selectedItem = itm;
				owner.requestRepaint();
				return true;
			}
			break;
		case -1:
		case -38:
			// select the previous link
			if (selectedIndex <= 0) {
				return false;
			}
			itm = (TextBuffer) selectableItems.elementAt(selectedIndex - 1);
			if ((top + itm.end) >= (top)) {
				selectedIndex--;
				selectedItem = itm;
				owner.requestRepaint();
				return true;
			}
			break;
		case -5:
		case -42:
			// open the selected link
			if (selectedItem == null) {
				break;
			}
			StringBuffer sb = new StringBuffer(selectedItem.buffer.toString());

			char c;
			for (int j = sb.length() - 1; j >= 0; j--) {
				if ((c = sb.charAt(j)) == 0) {
					sb.deleteCharAt(j);
				} else if (c == 1) {
					sb.deleteCharAt(j);
				}
			}
			String link = sb.toString();
			if (!link.startsWith("http://") && !link.startsWith("https://")) {
				link = "http://" + link;
			}
			screenManager.openUrl(link);
			return false;
		}
		return false;
	}

	protected final boolean keyReleased(int keyCode) {
		return false;
	}

	protected final boolean pointerReleased(int x, int y) {
		Object o;
		for (int i = items.size() - 1; i >= 0; i--) {
			if ((o = items.elementAt(i)) instanceof TextBuffer) {
				TextBuffer item = (TextBuffer) o;
				if (!item.dirty) {
					continue;
				}
				if (x > left + item.start && x < left + width
						&& y > top + item.end && y < top + item.mark) {
					selectedIndex = selectableItems.indexOf(item);
					selectedItem = item;
					StringBuffer sb = new StringBuffer(item.buffer.toString());
					char c;
					for (int j = sb.length() - 1; j >= 0; j--) {
						if ((c = sb.charAt(j)) == 0) {
							sb.deleteCharAt(j);
						} else if (c == 1) {
							sb.deleteCharAt(j);
						}
					}
					String link = sb.toString();
					if (!link.startsWith("http://") && !link.startsWith("https://")) {
						link = "http://" + link;
					}
					screenManager.openUrl(link);
					owner.requestRepaint();
					return true;
				}
			}
		}
		return false;
	}

	public final void append2(String text) {
		appendWithLinks(text, -1);
	}

	public final void appendWithLinks(String text, int color) {
		text = text.replace('\r', '\n');
		synchronized (lock) {
			int p1 = 0;
			while (text.length() > 0) {
				p1 = text.indexOf("http://");
				if (p1 == -1 || text.indexOf("https://") != -1 && text.indexOf("https://") < p1) {
					p1 = text.indexOf("https://");
				}
				if (p1 == -1 || text.indexOf("www.") != -1 && text.indexOf("www.") < p1) {
					p1 = text.indexOf("www.");
				}
				if (p1 == -1 && (p1 = text.indexOf("wap.")) > 0
						&& text.charAt(p1 - 1) != 10 && text.charAt(p1 - 1) != 32) {
					p1 = -1;
				}
				if (p1 == -1) {
					break;
				}
				addSegment(text.substring(0, p1), color, false);

				String link = text.substring(p1);
				int p2 = link.indexOf(' ');
				p1 = link.indexOf('\n');
				if (p1 != -1 && (p2 < 0 || p1 < p2)) {
					p2 = p1;
				}
				if (p2 == -1) {
					p2 = link.length();
				}
				addSegment(link.substring(0, p2), -1, true);
				if (p2 != link.length()) {
					text = link.substring(p2);
				} else {
					text = "";
				}
			}
			if (text.length() > 0) {
				addSegment(text, color, false);
			}
			updateHeight();
		}

		if (laidOut) {
			owner.update();
			owner.requestRepaint();
		}
	}

	private void addSegment(String text, int color, boolean dirty) {
		StringBuffer newText = new StringBuffer(text);
		TextBuffer item = new TextBuffer(this);
		if (dirty) {
			selectedItem = item;
			selectedIndex++;
		}
		item.buffer = newText;
		item.dirty = dirty;
		item.lastIndex = color;
		items.addElement(item);
		if (dirty) {
			selectableItems.addElement(item);
		}
		if (laidOut) {
			wrapText(item, endPoint, dirty ? ScreenManager.underlinedFont
					: ScreenManager.smallFont);
			item.mark = lineCount * lineHeight;
		}
	}

	public final void addImage(Image image, String text) {
		synchronized (lock) {
			ItemData item = new ItemData(this);
			item.image = image;
			item.text = text;
			items.addElement(item);
			if (laidOut) {
				placeImage(item, endPoint);
			}
		}

		if (laidOut) {
			if (updateHeight()) {
				owner.update();
			}
			owner.requestRepaint();
		}
	}

	public final void setText(String text) {
		synchronized (lock) {
			items.removeAllElements();
			selectableItems.removeAllElements();
			selectedItem = null;
			selectedIndex = -1;
			TextBuffer item = new TextBuffer(this);
			item.buffer = new StringBuffer(text);
			items.addElement(item);
			if (laidOut) {
				layoutItems();
			}
		}
		if (laidOut) {
			if (updateHeight()) {
				owner.update();
			}
			owner.requestRepaint();
		}
	}

	public static void setMinHeight(int mh) {
		minHeight = mh;

	}

	public final boolean isEmpty() {
		if (items.size() == 0)
			return true;
		return false;
	}

	public final String getText() {
		StringBuffer sb = new StringBuffer();
		Object o;
		for (int i = 0; i < items.size(); i++) {
			if ((o = items.elementAt(i)) instanceof TextBuffer) {
				TextBuffer item = (TextBuffer) o;
				for (int j = 0; j < item.buffer.length(); j++) {
					char c = item.buffer.charAt(j);
					if (c == 0) {
						sb.append(' ');
					} else if (c != 1) {
						sb.append(c);
					}
				}
			} else if (o instanceof ItemData) {
				ItemData img = (ItemData) o;

				if (img.text != null) {
					sb.append(img.text);
				}
			}
		}
		return sb.toString();
	}
}
