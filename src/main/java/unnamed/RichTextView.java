/*
 * A read-only widget that keeps an ordered list of text and image segments, wraps them to its
 * width, paints only the rows inside the clip, and lets the user select and open link segments.
 * Wrapping edits each text buffer in place. Char 0 marks a space turned into a line break, and
 * char 1 marks an inserted break. Both markers are split on like '\n' when painting and are
 * stripped when the text is read back or a link is opened. Segment x, y and bottom are pixel
 * offsets from the widget's top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextView extends Widget {

	/**
	 * This floor for lineHeight is shared by every instance and set through setMinHeight.
	 */
	private static int minHeight;

	private int lineCount = 1;
	private int lineHeight;

	/**
	 * items holds all segments in display order. selectableItems holds only the links, in the same
	 * order, and selectedIndex indexes into it.
	 */
	private Vector items = new Vector();
	private Vector selectableItems = new Vector();
	private int anchor = 0;

	private TextSegment selectedItem;
	private int selectedIndex = -1;

	/**
	 * The pen position after the last laid-out segment, from which later appends continue
	 * wrapping.
	 */
	private Point endPoint = new Point(0, 0);

	public RichTextView(Panel parent) {
		super(parent);
		paddingX = 4;
	}

	protected final void resize(int width, int height) {
		synchronized (lock) {
			this.width = width;
			updateHeight(); // the line height the layout needs
			layoutItems();
			// Height is computed again because layout has changed lineCount.
			updateHeight();
			laidOut = true;
		}
	}

	/**
	 * Sets lineHeight to the small font height, raised to minHeight if needed. When width exceeds
	 * 16, it also sets height to lineCount rows plus top and bottom padding; for example, 3 rows
	 * of 14 px with padding 2 give 46. It returns whether height changed, so callers only update
	 * the owner when needed.
	 */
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
		// Below 16 px nothing is wrapped, and the count stays at one row.
		if (width < 16) {
			return;
		}
		Point pos = new Point(0, 0);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof TextSegment) {
				TextSegment item = (TextSegment) items.elementAt(i);

				item.y = (lineCount - 1) * lineHeight;
				item.x = pos.x;
				wrapText(item, pos, item.isLink ? ScreenManager.underlinedFont
						: ScreenManager.smallFont);
				// bottom is the lower edge of the segment's last row and is used for clip tests
				// and tap hit tests.
				item.bottom = lineCount * lineHeight;
			} else if (items.elementAt(i) instanceof ImageSegment) {
				ImageSegment img = (ImageSegment) items.elementAt(i);
				img.y = (lineCount - 1) * lineHeight;
				img.x = pos.x;
				placeImage(img, pos);
			}
		}
		endPoint = pos;
	}

	/**
	 * Adds character widths to a running line width that starts at the pen x plus both side
	 * paddings. On overflow it breaks at the last space by turning it into char 0 and rescanning
	 * from there. With no space, it inserts char 1 at the segment start if the segment began
	 * mid-line, which moves the whole segment down, or else just before the overflowing char. Old
	 * markers are undone first, 0 back to a space and 1 deleted, so a relayout at a new width
	 * starts from plain text.
	 */
	private void wrapText(TextSegment item, Point pos, Font f) {
		if (width < 16) {
			return;
		}

		StringBuffer text = item.buffer;

		item.y = (lineCount - 1) * lineHeight;
		item.x = pos.x;
		char c;
		int lastSpace = -1, lineWidth;
		lineWidth = pos.x + (paddingX << 1);
		for (int i = 0; i < text.length(); i++) {
			if ((c = text.charAt(i)) == 0) {
				text.setCharAt(i, ' ');
				c = ' ';
			} else if (c == 1) {
				text.deleteCharAt(i);
				c = text.charAt(i);
			}

			if (c == ' ') {
				lastSpace = i;
			} else if (c == '\n') {
				lastSpace = -1;
				pos.x = 0;
				lineCount++;
				lineWidth = (paddingX << 1);
				continue;
			}
			lineWidth += f.charWidth(c);
			// For example, a width of 60 with paddingX 4 leaves room for 8 chars of 6 px, because
			// the ninth gives 8 + 9 * 6 = 62 > 60.
			if (lineWidth > this.width) {
				if (lastSpace == -1) {
					if (pos.x != 0) {
						text.insert(0, (char) 1);
						// The loop increment then lands on the first real char, so the whole
						// segment is measured again on the new row.
						i = 0;
					} else {
						// The loop increment then lands on the overflowing char, which is measured
						// again as the first char of the next row.
						text.insert(i, (char) 1);
					}
				} else {
					text.setCharAt(lastSpace, (char) 0);
					// Restarting after the space measures the words that follow it on the new row.
					i = lastSpace;
				}
				lineWidth = (paddingX << 1);
				lastSpace = -1;
				pos.x = 0;
				lineCount++;
			}
		}
		// Leaves the pen at the width of the last row, so the next segment continues on that row.
		pos.x = lineWidth - (paddingX << 1);
	}

	/**
	 * Moves the image to a new row when it would pass the right edge including padding, then
	 * advances the pen by its width plus a 1 px gap. The row height stays lineHeight whatever the
	 * image height.
	 */
	private void placeImage(ImageSegment img, Point pos) {
		Image im = img.image;
		if ((pos.x + im.getWidth() + (paddingX << 1)) > width) {
			lineCount++;
			pos.x = 0;
		}
		img.y = (lineCount - 1) * lineHeight;
		img.x = pos.x;
		pos.x += im.getWidth() + 1;
	}

	/**
	 * Draws each segment at its laid-out offsets and splits text into rows at '\n', 0 and 1.
	 * Segments wholly outside the clip are skipped, and the loop stops once the pen is below the
	 * clip. Only a segment's first row starts at its x; later rows start at 0.
	 */
	public final void paint(Graphics g, boolean active) {
		if (!laidOut)
			return;

		Point pos = new Point(0, top + padding);

		Object o;
		int clipTop = g.getClipY();
		int clipBottom = g.getClipY() + g.getClipHeight();

		for (int i = 0; i < items.size(); i++) {
			if (pos.y > clipBottom) {
				break;
			}
			if ((o = items.elementAt(i)) instanceof TextSegment) {
				TextSegment item = (TextSegment) o;

				if (top + item.bottom < clipTop
						|| top + item.y >= clipBottom) {
					continue;
				}
				pos.x = item.x;
				pos.y = top + padding + item.y;

				Font f = item.isLink ? ScreenManager.underlinedFont
						: ScreenManager.smallFont;
				int base = 0;
				g.setFont(f);
				StringBuffer text = item.buffer;
				int end = 0;
				for (int j = 0; j < text.length(); j++) {
					if (text.charAt(j) == '\n' || text.charAt(j) == 0
							|| text.charAt(j) == 1) {
						// buf holds the row text before the marker, and the marker itself is not
						// drawn.
						char[] buf = new char[j - base];
						text.getChars(base, j, buf, 0);

						if (pos.y >= clipBottom) {
							end = -1;
							break;
						} else if (pos.y + lineHeight > clipTop) {
							// The selected link is highlighted only while the widget has focus.
							if (item == selectedItem && focused) {
								g.setColor(ThemeLoader.richTextSelectionColor);
								g.fillRect(left + pos.x + paddingX, pos.y, f
										.charsWidth(buf, 0, buf.length),
										lineHeight);
							}
							g.setColor(item.isLink ? ThemeLoader.linkColor
									: (item.color != -1 ? item.color
											: ThemeLoader.richTextColor));

							g.drawChars(buf, 0, buf.length, left + pos.x
									+ paddingX, pos.y + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
						}
						pos.y += lineHeight;
						pos.x = 0;
						base = j + 1;
					}
				}
				// end is -1 when painting stopped below the clip, so the remaining tail is not
				// drawn.
				if (end != -1) {
					// Text after the last marker is the segment's final row, which may share its
					// line with the next segment.
					if (base < text.length()) {
						char[] buf = new char[text.length() - base];
						text.getChars(base, text.length(), buf, 0);

						if (pos.y < clipBottom && pos.y + lineHeight > clipTop) {
							if (item == selectedItem && focused) {
								g.setColor(ThemeLoader.richTextSelectionColor);
								g.fillRect(left + pos.x + paddingX, pos.y, f
										.charsWidth(buf, 0, buf.length),
										lineHeight);
							}

							g.setColor(item.isLink ? ThemeLoader.linkColor
									: (item.color >= 0 ? item.color
											: ThemeLoader.richTextColor));

							g.drawChars(buf, 0, buf.length, left + pos.x
									+ paddingX, pos.y + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
						}
						pos.x += f.charsWidth(buf, 0, buf.length);
					}
				}
			} else if (o instanceof ImageSegment) {
				ImageSegment img = (ImageSegment) o;

				if (top + img.y + img.image.getHeight() < clipTop
						|| top + img.y >= clipBottom) {
					continue;
				}
				pos.x = img.x;
				pos.y = top + padding + img.y;
				Image im = img.image;

				// Images are centered vertically within their row.
				g.drawImage(im, left + pos.x + paddingX, pos.y + lineHeight / 2,
						Graphics.VCENTER | Graphics.LEFT);
				pos.x += im.getWidth() + 1;
			}
		}
	}

	protected final boolean keyPressed(int key) {
		if ((inputHandler != null) && inputHandler.handleKey(key)) {
			return true;
		}
		TextSegment item;
		switch (key) {
		case -2:
		case -39:
			// select the next link
			if (selectedIndex >= (selectableItems.size() - 1)) {
				return false;
			}
			item = (TextSegment) selectableItems.elementAt(selectedIndex + 1);
			// Moves only to a link whose top lies within the widget's height.
			if ((top + item.y) < (top + height)) {
				selectedIndex++;
				selectedItem = item;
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
			item = (TextSegment) selectableItems.elementAt(selectedIndex - 1);
			if ((top + item.y) >= (top)) {
				selectedIndex--;
				selectedItem = item;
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
			// Makes a copy with the wrap markers removed, so the URL matches the text as it was
			// appended.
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

	/**
	 * Checks links from last to first. A tap inside a link's band, from its x to the right edge
	 * and from its top to its bottom row, selects that link, opens it and returns true.
	 */
	protected final boolean pointerReleased(int x, int y) {
		Object o;
		for (int i = items.size() - 1; i >= 0; i--) {
			if ((o = items.elementAt(i)) instanceof TextSegment) {
				TextSegment item = (TextSegment) o;
				if (!item.isLink) {
					continue;
				}
				if (x > left + item.x && x < left + width
						&& y > top + item.y && y < top + item.bottom) {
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

	public final void append(String text) {
		appendWithLinks(text, -1);
	}

	public final void appendWithLinks(String text, int color) {
		// Carriage returns become newlines, so a \r\n pair produces two line breaks.
		text = text.replace('\r', '\n');
		synchronized (lock) {
			int pos = 0;
			while (text.length() > 0) {
				pos = text.indexOf("http://");
				if (pos == -1 || text.indexOf("https://") != -1 && text.indexOf("https://") < pos) {
					pos = text.indexOf("https://");
				}
				if (pos == -1 || text.indexOf("www.") != -1 && text.indexOf("www.") < pos) {
					pos = text.indexOf("www.");
				}
				if (pos == -1 && (pos = text.indexOf("wap.")) > 0
						&& text.charAt(pos - 1) != 10 && text.charAt(pos - 1) != 32) {
					pos = -1;
				}
				if (pos == -1) {
					break;
				}
				addSegment(text.substring(0, pos), color, false);

				String link = text.substring(pos);
				int end = link.indexOf(' ');
				pos = link.indexOf('\n');
				if (pos != -1 && (end < 0 || pos < end)) {
					end = pos;
				}
				if (end == -1) {
					end = link.length();
				}
				addSegment(link.substring(0, end), -1, true);
				if (end != link.length()) {
					text = link.substring(end);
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

	/**
	 * Each link becomes the selected link, and incrementing selectedIndex keeps it equal to that
	 * link's index in selectableItems. After the first layout, the segment is wrapped straight
	 * away from endPoint, which wrapText advances.
	 */
	private void addSegment(String text, int color, boolean isLink) {
		StringBuffer newText = new StringBuffer(text);
		TextSegment item = new TextSegment(this);
		if (isLink) {
			selectedItem = item;
			selectedIndex++;
		}
		item.buffer = newText;
		item.isLink = isLink;
		item.color = color;
		items.addElement(item);
		if (isLink) {
			selectableItems.addElement(item);
		}
		if (laidOut) {
			wrapText(item, endPoint, isLink ? ScreenManager.underlinedFont
					: ScreenManager.smallFont);
			item.bottom = lineCount * lineHeight;
		}
	}

	public final void addImage(Image image, String text) {
		synchronized (lock) {
			ImageSegment item = new ImageSegment(this);
			item.image = image;
			// getText emits this text in place of the image.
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

	/**
	 * Replaces all content with one plain segment and clears the link selection; the text is not
	 * scanned for links.
	 */
	public final void setText(String text) {
		synchronized (lock) {
			items.removeAllElements();
			selectableItems.removeAllElements();
			selectedItem = null;
			selectedIndex = -1;
			TextSegment item = new TextSegment(this);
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

	/**
	 * The new value takes effect on each instance's next updateHeight.
	 */
	public static void setMinHeight(int mh) {
		minHeight = mh;

	}

	public final boolean isEmpty() {
		if (items.size() == 0)
			return true;
		return false;
	}

	/**
	 * Rebuilds the text with the wrap markers undone: char 0 becomes a space again and char 1 is
	 * dropped. Images contribute their text when it is set.
	 */
	public final String getText() {
		StringBuffer sb = new StringBuffer();
		Object o;
		for (int i = 0; i < items.size(); i++) {
			if ((o = items.elementAt(i)) instanceof TextSegment) {
				TextSegment item = (TextSegment) o;
				for (int j = 0; j < item.buffer.length(); j++) {
					char c = item.buffer.charAt(j);
					if (c == 0) {
						sb.append(' ');
					} else if (c != 1) {
						sb.append(c);
					}
				}
			} else if (o instanceof ImageSegment) {
				ImageSegment img = (ImageSegment) o;

				if (img.text != null) {
					sb.append(img.text);
				}
			}
		}
		return sb.toString();
	}
}
