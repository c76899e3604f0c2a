/*
 * On-screen touch keyboard that fills two fifths of the height it is given. It draws four rows:
 * ten keys; nine keys set in by half a key; shift, seven keys and backspace; and a bottom row of
 * layout switch, space, comma, period, question mark and hide. resize works out key and gap sizes,
 * paint draws the current layout, selectAt maps a pointer to a row and column, and pointerReleased
 * acts on that choice. Presses must come in order: pointerPressed sets selectedRow and
 * selectedCol, and pointerReleased reads them and then always clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextKeyboard extends Panel {
	/**
	 * Key sizes in pixels, set by resize; paint and selectAt use the same values, so what is drawn
	 * and what is hit agree.
	 */
	private int keyWidth;
	private int keyGap;
	private int keyHeight;
	private int rowGap;
	private int specialKeyWidth;
	/**
	 * Offset from the top of a key to the top of its text, which centers the text vertically.
	 */
	private int textBaseline;
	/**
	 * Row and column of the key under the pointer, or -1 when there is none; in the bottom row,
	 * column 1 is the layout switch and column 0 is unused.
	 */
	private int selectedRow = -1;
	private int selectedCol = -1;
	
	/**
	 * When set, keys are drawn and sent in upper case; digits and symbols are left unchanged by
	 * toUpperCase.
	 */
	private boolean shifted = false;
	
	/**
	 * Three pages of 26 characters, read in order across the top three rows as 10, then 9, then 7.
	 * Page 0 holds letters, and pages 1 and 2 hold digits and two sets of symbols.
	 */
	private char[][] layouts = {{ 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm' }
		, {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '!', '@', '#', '$', '%', '^', '&', '*', '_', '(', ')', '-', '/', ',', '.', '?'}
		, {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '=', '+', '\"', '\'', '<', '>', '~', '`', '|', ':', ';', '[', ']', '{', '}', '?'}};
	/**
	 * Current page: 0 for letters, 1 or 2 for symbols.
	 */
	private int layoutIndex = 0;
	
	public TextKeyboard() {
		super(Widget.screenManager);
	}

	protected final void resize(int width, int totalHeight) {
		this.width = width;
		// A total height of 320 gives 128.
		this.height = (totalHeight << 1) / 5;
		int textHeight = ScreenManager.largeBoldFont.getHeight();
		int textWidth = ScreenManager.largeBoldFont.charWidth('W');
		// Sizes are kept in hundredths of a pixel so they can be rounded. The height minus 4
		// pixels is split into 19 units: 4 rows of 4 units and 3 gaps of 1. With height 128, a
		// unit is 652, so keys are 2608 rounded to 26 and gaps 652 rounded to 7.
		this.rowGap = ((this.height - 4) * 100) / 19;
		this.keyHeight = this.rowGap << 2;
		this.keyHeight = (this.keyHeight / 100) + (this.keyHeight % 100 > 50 ? 1 : 0);
		this.rowGap = (this.rowGap / 100) + (this.rowGap % 100 >= 50 ? 1 : 0);
		// If the large bold font plus 6 pixels does not fit a key and the gap can give up the
		// difference, keys grow to the font height plus 6 and the 3 gaps share the rest.
		if (textHeight + 6 > this.keyHeight && this.rowGap >= textHeight + 6 - this.keyHeight) {
			this.keyHeight = textHeight + 6;
			this.rowGap = ((this.height - 4 * this.keyHeight) * 100) / 3;
			this.rowGap = (this.rowGap / 100) + (this.rowGap % 100 >= 50 ? 1 : 0);
		}
		// Width is split the same way into 39 units: 10 keys of 3 units and 9 gaps of 1. With
		// width 240, a unit is 605, so keys are 18 pixels and gaps 6 after truncation.
		this.keyGap = ((this.width - 4) * 100) / 39;
		this.keyWidth = this.keyGap * 3;
		this.keyWidth = (this.keyWidth / 100) + (this.keyWidth % 100 > 50 ? 1 : 0);
		this.keyGap /= 100;
		// Keys widen to the width of 'W' plus 6 when they are narrower and the gap can absorb the
		// difference; the 9 gaps then share the remaining width.
		if (textWidth + 6 > this.keyWidth && this.keyGap >= textWidth + 6 - this.keyWidth) {
			this.keyWidth = textWidth + 6;
			this.keyGap = ((this.width - 10 * this.keyWidth) * 100) / 9;
			this.keyGap = (this.keyGap / 100) + (this.keyGap % 100 >= 50 ? 1 : 0);
		}
		// Shift and backspace are each one and a half keys plus half a gap wide, so with 7 keys
		// and 8 gaps between them, row 2 spans exactly 10 keys and 9 gaps.
		this.specialKeyWidth = ((3 * this.keyWidth) + this.keyGap) / 2;
		this.textBaseline = (this.keyHeight - textHeight) / 2;
	}

	/**
	 * The whole keyboard is painted, whatever widget is passed.
	 */
	protected final void paintUpTo(Graphics gfx, Widget owner) {
		paint(gfx, true);
	}

	private void drawKey(Graphics gfx, char character, int x, int y, boolean selected) {
		if (selected) {
			// A selected key is drawn raised by the soft key height and that much taller, and
			// paint widens its clip upward to make room for it.
			ScreenManager.drawPanel(gfx, ThemeLoader.selectedKeyImage, x, y - ScreenManager.softKeyHeight, this.keyWidth, this.keyHeight + ScreenManager.softKeyHeight);
			gfx.drawChar(character, x + this.keyWidth / 2, y + this.textBaseline - ScreenManager.softKeyHeight, Graphics.TOP | Graphics.HCENTER);
		} else {
			ScreenManager.drawPanel(gfx, ThemeLoader.panelImage, x, y, this.keyWidth, this.keyHeight);
			gfx.drawChar(character, x + this.keyWidth / 2, y + this.textBaseline, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected final void paint(Graphics gfx, boolean focused) {
		// Commands are painted before the keys, so anything the keys overlap is covered by them.
		screenManager.paintCommands(gfx, false);
		gfx.setClip(this.left, this.top - ScreenManager.softKeyHeight, this.width, this.height + ScreenManager.softKeyHeight);
		gfx.setColor(ThemeLoader.backgroundColor);
		gfx.fillRect(this.left, this.top, this.width, this.height);
		gfx.setFont(ScreenManager.largeBoldFont);
		gfx.setColor(ThemeLoader.panelTextColor);
		// keyIndex runs on through the page across the first three rows, so row 1 starts at index
		// 10 and row 2 at 19.
		int keyIndex = 0;
		int y = this.top + 2;
		int x = this.left + 2;
		int col;
		char keyChar = 0;
		for (col = 0; col < 10; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			drawKey(gfx, keyChar, x, y, this.selectedCol == col && this.selectedRow == 0);
			x += this.keyWidth + this.keyGap;
		}
		y += this.keyHeight + this.rowGap;
		// The second row starts half a key pitch in, which centers nine keys under ten.
		x = this.left + 2 + (this.keyGap + this.keyWidth) / 2;
		for (col = 0; col < 9; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			drawKey(gfx, keyChar, x, y, this.selectedCol == col && this.selectedRow == 1);
			x += this.keyWidth + this.keyGap;
		}
		y += this.keyHeight + this.rowGap;
		x = this.left + 2;
		// shift key with an arrow icon
		ScreenManager.drawPanel(gfx, ((this.shifted || this.selectedRow == 2 && this.selectedCol == 0) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, this.specialKeyWidth, this.keyHeight);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 6, y + (this.keyHeight * 5) / 6, x + (this.specialKeyWidth << 2) / 6, y + (this.keyHeight * 5) / 6);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 6, y + (this.keyHeight * 5) / 6, x + (this.specialKeyWidth << 1) / 6, y + (this.keyHeight * 3) / 6);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 6, y + (this.keyHeight * 3) / 6, x + this.specialKeyWidth / 6, y + (this.keyHeight * 3) / 6);
		gfx.drawLine(x + this.specialKeyWidth / 6, y + (this.keyHeight * 3) / 6, x + (this.specialKeyWidth * 3) / 6, y + this.keyHeight / 6);
		gfx.drawLine(x + (this.specialKeyWidth * 3) / 6, y + this.keyHeight / 6, x + (this.specialKeyWidth * 5) / 6, y + (this.keyHeight * 3) / 6);
		gfx.drawLine(x + (this.specialKeyWidth * 5) / 6, y + (this.keyHeight * 3) / 6, x + (this.specialKeyWidth << 2) / 6, y + (this.keyHeight * 3) / 6);
		gfx.drawLine(x + (this.specialKeyWidth << 2) / 6, y + (this.keyHeight * 3) / 6, x + (this.specialKeyWidth << 2) / 6, y + (this.keyHeight * 5) / 6);
		x += this.specialKeyWidth + this.keyGap;
		for (col = 0; col < 7; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			// Letter keys in this row are columns 1 to 7, since column 0 is shift.
			drawKey(gfx, keyChar, x, y, this.selectedCol == col + 1 && this.selectedRow == 2);
			x += this.keyWidth + this.keyGap;
		}
		// backspace key with a left arrow icon
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 2 && this.selectedCol > 7) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, this.specialKeyWidth, this.keyHeight);
		gfx.drawLine(x + this.specialKeyWidth / 8, y + (this.keyHeight * 9) / 16, x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 3) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 3) / 8, x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight << 2) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight << 2) / 8, x + (this.specialKeyWidth * 5) / 8, y + (this.keyHeight << 2) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 5) / 8, y + (this.keyHeight << 2) / 8, x + (this.specialKeyWidth * 5) / 8, y + (this.keyHeight << 1) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 5) / 8, y + (this.keyHeight << 1) / 8, x + (this.specialKeyWidth * 6) / 8, y + (this.keyHeight << 1) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 6) / 8, y + (this.keyHeight << 1) / 8, x + (this.specialKeyWidth * 6) / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 6) / 8, y + (this.keyHeight * 5) / 8, x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 5) / 8, x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 6) / 8);
		gfx.drawLine(x + (this.specialKeyWidth * 3) / 8, y + (this.keyHeight * 6) / 8, x + this.specialKeyWidth / 8, y + (this.keyHeight * 9) / 16);
		y += this.keyHeight + this.rowGap;
		x = this.left + 2;
		// Stays highlighted while a symbol page is shown.
		ScreenManager.drawPanel(gfx, ((this.layoutIndex > 0 || this.selectedRow == 3 && this.selectedCol == 1) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (2 * this.keyWidth) + this.keyGap, this.keyHeight);
		gfx.drawString("123", x + this.keyWidth + this.keyGap / 2, y + this.textBaseline, Graphics.TOP | Graphics.HCENTER);
		x += 2 * (this.keyWidth + this.keyGap);
		// Space is column 2 and three keys plus two gaps wide, with no label.
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 3 && this.selectedCol == 2) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (3 * this.keyWidth) + (2 * this.keyGap), this.keyHeight);
		x += 3 * (this.keyWidth + this.keyGap);
		drawKey(gfx, ',', x, y, this.selectedCol == 3 && this.selectedRow == 3);
		x += this.keyWidth + this.keyGap;
		drawKey(gfx, '.', x, y, this.selectedCol == 4 && this.selectedRow == 3);
		x += this.keyWidth + this.keyGap;
		drawKey(gfx, '?', x, y, this.selectedCol == 5 && this.selectedRow == 3);
		x += this.keyWidth + this.keyGap;
		// hide key with a down arrow icon
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 3 && this.selectedCol == 6) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (2 * this.keyWidth) + this.keyGap, this.keyHeight);
		gfx.drawRect(x + ((2 * this.keyWidth) + this.keyGap) * 3 / 8, y + this.keyHeight / 8, ((2 * this.keyWidth) + this.keyGap) * 2 / 8, this.keyHeight / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 3 / 8, y + (this.keyHeight * 3) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 3 / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 3 / 8, y + (this.keyHeight * 5) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 2 / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 2 / 8, y + (this.keyHeight * 5) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 4 / 8, y + (this.keyHeight * 7) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 4 / 8, y + (this.keyHeight * 7) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 6 / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 6 / 8, y + (this.keyHeight * 5) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 5 / 8, y + (this.keyHeight * 5) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 5 / 8, y + (this.keyHeight * 5) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 5 / 8, y + (this.keyHeight * 3) / 8);
		gfx.drawLine(x + ((2 * this.keyWidth) + this.keyGap) * 5 / 8, y + (this.keyHeight * 3) / 8, x + ((2 * this.keyWidth) + this.keyGap) * 3 / 8, y + (this.keyHeight * 3) / 8);
	}

	/**
	 * Hit test used on press, which repaints only when the selection changes. Gaps, points past
	 * the last key and rows beyond the fourth clear the selection, and the method always returns
	 * true.
	 */
	protected final boolean selectAt(int mx, int my) {
		// A remainder past keyHeight means the gap below a row; otherwise the row is the offset
		// divided by the key-plus-gap pitch.
		if ((my - this.top - 2) % (this.keyHeight + this.rowGap) <= this.keyHeight) {
			int row = (my - this.top - 2) / (this.keyHeight + this.rowGap);
			switch (row) {
			case 0:
				// The column is the offset divided by the pitch, and a remainder past keyWidth
				// means the gap after a key.
				if (mx - this.left - 2 > 0 && (mx - this.left - 2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					int col = (mx - this.left - 2) / (this.keyWidth + this.keyGap);
					if (col != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = col;
						requestRepaint();
					}
					return true;
				}
				break;
			case 1:
				if (mx - this.left - 2 - (this.keyWidth + this.keyGap) / 2 > 0 && (mx - this.left - 2 - (this.keyWidth + this.keyGap) / 2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					int col = (mx - this.left - 2 - (this.keyWidth + this.keyGap) / 2) / (this.keyWidth + this.keyGap);
					// Column 8 is the ninth key, and anything further right is empty space.
					if (col > 8) {
						break;
					}
					if (col != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = col;
						requestRepaint();
					}
					return true;
				}
				break;
			case 2:
				// The same half-pitch offset makes column 0 cover shift, whose width is about one
				// and a half pitches. Integer division rounds toward zero, so points left of the
				// offset also give column 0.
				int col = (mx - this.left - 2 - (this.keyWidth + this.keyGap) / 2) / (this.keyWidth + this.keyGap);
				if (col > 8) {
					col = 8;
				}
				// Everything right of the last letter key counts as backspace, with no gap test.
				if (col == 8 || (mx - this.left - 2 - (this.keyWidth + this.keyGap) / 2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					if (col != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = col;
						requestRepaint();
					}
					return true;
				}
				break;
			case 3:
				int x = this.left + 2;
				// Bottom-row keys differ in width, so their bounds are checked one by one from the
				// left; a point inside the first, double-width key is handled as the layout switch
				// in the else branch.
				if (mx <= x || mx >= x + (2 * this.keyWidth) + this.keyGap) {
					x += 2 * (this.keyWidth + this.keyGap);
					if (mx > x && mx < x + (3 * this.keyWidth) + (2 * this.keyGap)) {
						if (2 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 2;
							requestRepaint();
						}
						return true;
					}
					// Steps past the space key and the following gap to reach the comma key.
					x += (3 * this.keyWidth) + (2 * this.keyGap);
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (3 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 3;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (4 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 4;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (5 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 5;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + (2 * this.keyWidth) + this.keyGap) {
						if (6 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 6;
							requestRepaint();
						}
						return true;
					}
					break;
				} else {
					if (1 != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = 1;
						requestRepaint();
					}
					return true;
				}
			}
		}
		// Reached for gaps and for rows outside the keyboard; the selection is cleared, but the
		// press still counts as handled.
		this.selectedCol = -1;
		this.selectedRow = -1;
		requestRepaint();
		return true;
	}

	/**
	 * Acts on the key chosen by the last selectAt and ignores the release position.
	 */
	protected final boolean pointerReleased(int x, int y) {
		try {
			// Hide is checked first, and it closes the keyboard even when no listener is set.
			if (this.selectedRow == 3 && this.selectedCol == 6) {
				screenManager.showKeyboard(false);
				return true;
			}

			// A release with no key selected reports not handled, and the finally block still
			// repaints.
			if (this.selectedCol == -1 || this.selectedRow == -1) {
				return false;
			}

			switch (this.selectedRow) {
			case 0:
				if (listener != null) {
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][this.selectedCol]) : this.layouts[this.layoutIndex][this.selectedCol]);
				}
				break;
			case 1:
				if (listener != null) {
					// Row 1 reads the page from index 10, after the ten keys of row 0.
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][10 + this.selectedCol]) : this.layouts[this.layoutIndex][10 + this.selectedCol]);
				}
				break;
			case 2:
				if (this.selectedCol == 0) {
					this.shifted = !this.shifted;
					// On a symbol page, shift also flips between pages 1 and 2, reaching the
					// second set of symbols.
					if (this.layoutIndex > 0) {
						if (this.layoutIndex == 1) {
							this.layoutIndex = 2;
						} else {
							this.layoutIndex = 1;
						}
					}
				} else if (this.selectedCol == 8) {
					if (listener != null) {
						// backspace
						listener.pressKey(-5);
					}
				} else if (listener != null) {
					// Letter columns in row 2 start at 1, so 18 plus the column maps them to
					// indices 19 to 25.
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][18 + this.selectedCol]) : this.layouts[this.layoutIndex][18 + this.selectedCol]);
				}
				break;
			case 3:
				switch (this.selectedCol) {
				case 1:
					// Switches between the letter page and the first symbol page, and always
					// clears shift.
					if (this.layoutIndex == 0) {
						this.layoutIndex = 1;
					} else {
						this.layoutIndex = 0;
					}
					this.shifted = false;
					break;
				case 2:
					if (listener != null) {
						listener.pressKey(' ');
					}
					break;
				case 3:
					if (listener != null) {
						listener.pressKey(',');
					}
					break;
				case 4:
					if (listener != null) {
						listener.pressKey('.');
					}
					break;
				case 5:
					if (listener != null) {
						listener.pressKey('?');
					}
					break;
				}
				break;
			}
		} finally {
			// Runs on every exit, including early returns, so each press starts with no selection.
			this.selectedCol = -1;
			this.selectedRow = -1;
			requestRepaint();
		}
	
		return true;
	}

	protected final boolean pointerPressed(int x, int y) {
		return selectAt(x, y);
	}
	/**
	 * A single listener is shared by all keyboards; while it is null, key presses are dropped, but
	 * shift, the layout switch and hide still work.
	 */
	private static TextEditor listener;

	/**
	 * Replaces the shared listener; passing null stops delivery.
	 */
	public static void setListener(TextEditor listener) {
		TextKeyboard.listener = listener;
	}
}
