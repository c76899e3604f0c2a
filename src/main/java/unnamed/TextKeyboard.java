package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextKeyboard extends Panel {
	private int keyWidth;
	private int keyGap;
	private int keyHeight;
	private int rowGap;
	private int specialKeyWidth;
	private int textBaseline;
	private int selectedRow = -0x1;
	private int selectedCol = -0x1;
	
	private boolean shifted = false;
	
	private char[][] layouts = {{ 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm' }
		, {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '!', '@', '#', '$', '%', '^', '&', '*', '_', '(', ')', '-', '/', ',', '.', '?'}
		, {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '=', '+', '\"', '\'', '<', '>', '~', '`', '|', ':', ';', '[', ']', '{', '}', '?'}};
	private int layoutIndex = 0;
	
	public TextKeyboard() {
		super(Component2.screenManager);
	}

	protected final void resize(int width, int totalHeight) {
		this.width = width;
		this.height = (totalHeight << 1) / 0x5;
		int textHeight = ScreenManager.largeBoldFont.getHeight();
		int textWidth = ScreenManager.largeBoldFont.charWidth('W');
		this.rowGap = ((this.height - 4) * 0x64) / 0x13;
		this.keyHeight = this.rowGap << 2;
		this.keyHeight = (this.keyHeight / 0x64) + (this.keyHeight % 0x64 > 0x32 ? 0x1 : 0x0);
		this.rowGap = (this.rowGap / 0x64) + (this.rowGap % 0x64 >= 0x32 ? 0x1 : 0x0);
		if (textHeight + 0x6 > this.keyHeight && this.rowGap >= textHeight + 0x6 - this.keyHeight) {
			this.keyHeight = textHeight + 0x6;
			this.rowGap = ((this.height - 4 * this.keyHeight) * 0x64) / 0x3;
			this.rowGap = (this.rowGap / 0x64) + (this.rowGap % 0x64 >= 0x32 ? 0x1 : 0x0);
		}
		this.keyGap = ((this.width - 4) * 0x64) / 0x27;
		this.keyWidth = this.keyGap * 0x3;
		this.keyWidth = (this.keyWidth / 0x64) + (this.keyWidth % 0x64 > 0x32 ? 0x1 : 0x0);
		this.keyGap /= 0x64;
		if (textWidth + 0x6 > this.keyWidth && this.keyGap >= textWidth + 0x6 - this.keyWidth) {
			this.keyWidth = textWidth + 0x6;
			this.keyGap = ((this.width - 0xa * this.keyWidth) * 0x64) / 0x9;
			this.keyGap = (this.keyGap / 0x64) + (this.keyGap % 0x64 >= 0x32 ? 0x1 : 0x0);
		}
		this.specialKeyWidth = ((0x3 * this.keyWidth) + this.keyGap) / 0x2;
		this.textBaseline = (this.keyHeight - textHeight) / 0x2;
	}

	protected final void paintUpTo(Graphics gfx, Component2 owner) {
		paint(gfx, true);
	}

	private void drawKey(Graphics gfx, char character, int x, int y, boolean selected) {
		if (selected) {
			ScreenManager.drawPanel(gfx, ThemeLoader.selectedKeyImage, x, y - ScreenManager.titleHeight, this.keyWidth, this.keyHeight + ScreenManager.titleHeight);
			gfx.drawChar(character, x + this.keyWidth / 0x2, y + this.textBaseline - ScreenManager.titleHeight, 0x11);
		} else {
			ScreenManager.drawPanel(gfx, ThemeLoader.panelImage, x, y, this.keyWidth, this.keyHeight);
			gfx.drawChar(character, x + this.keyWidth / 0x2, y + this.textBaseline, 0x11);
		}
	}

	protected final void paint(Graphics gfx, boolean focused) {
		screenManager.paintCommands(gfx, false);
		gfx.setClip(this.left, this.top - ScreenManager.titleHeight, this.width, this.height + ScreenManager.titleHeight);
		gfx.setColor(ThemeLoader.backgroundColor);
		gfx.fillRect(this.left, this.top, this.width, this.height);
		gfx.setFont(ScreenManager.largeBoldFont);
		gfx.setColor(ThemeLoader.panelTextColor);
		int keyIndex = 0;
		int y = this.top + 0x2;
		int x = this.left + 0x2;
		int col;
		char keyChar = 0x0;
		for (col = 0x0; col < 0xa; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			drawKey(gfx, keyChar, x, y, this.selectedCol == col && this.selectedRow == 0x0);
			x += this.keyWidth + this.keyGap;
		}
		y += this.keyHeight + this.rowGap;
		x = this.left + 0x2 + (this.keyGap + this.keyWidth) / 0x2;
		for (col = 0x0; col < 0x9; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			drawKey(gfx, keyChar, x, y, this.selectedCol == col && this.selectedRow == 0x1);
			x += this.keyWidth + this.keyGap;
		}
		y += this.keyHeight + this.rowGap;
		x = this.left + 0x2;
		// shift key with an arrow icon
		ScreenManager.drawPanel(gfx, ((this.shifted || this.selectedRow == 0x2 && this.selectedCol == 0x0) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, this.specialKeyWidth, this.keyHeight);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 0x6, y + (this.keyHeight * 0x5) / 0x6, x + (this.specialKeyWidth << 2) / 0x6, y + (this.keyHeight * 0x5) / 0x6);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 0x6, y + (this.keyHeight * 0x5) / 0x6, x + (this.specialKeyWidth << 1) / 0x6, y + (this.keyHeight * 0x3) / 0x6);
		gfx.drawLine(x + (this.specialKeyWidth << 1) / 0x6, y + (this.keyHeight * 0x3) / 0x6, x + this.specialKeyWidth / 0x6, y + (this.keyHeight * 0x3) / 0x6);
		gfx.drawLine(x + this.specialKeyWidth / 0x6, y + (this.keyHeight * 0x3) / 0x6, x + (this.specialKeyWidth * 0x3) / 0x6, y + this.keyHeight / 0x6);
		gfx.drawLine(x + (this.specialKeyWidth * 0x3) / 0x6, y + this.keyHeight / 0x6, x + (this.specialKeyWidth * 0x5) / 0x6, y + (this.keyHeight * 0x3) / 0x6);
		gfx.drawLine(x + (this.specialKeyWidth * 0x5) / 0x6, y + (this.keyHeight * 0x3) / 0x6, x + (this.specialKeyWidth << 2) / 0x6, y + (this.keyHeight * 0x3) / 0x6);
		gfx.drawLine(x + (this.specialKeyWidth << 2) / 0x6, y + (this.keyHeight * 0x3) / 0x6, x + (this.specialKeyWidth << 2) / 0x6, y + (this.keyHeight * 0x5) / 0x6);
		x += this.specialKeyWidth + this.keyGap;
		for (col = 0x0; col < 0x7; col++) {
			keyChar = this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][keyIndex++]) : this.layouts[this.layoutIndex][keyIndex++];
			drawKey(gfx, keyChar, x, y, this.selectedCol == col + 0x1 && this.selectedRow == 0x2);
			x += this.keyWidth + this.keyGap;
		}
		// backspace key with a left arrow icon
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 0x2 && this.selectedCol > 0x7) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, this.specialKeyWidth, this.keyHeight);
		gfx.drawLine(x + this.specialKeyWidth / 0x8, y + (this.keyHeight * 0x9) / 0x10, x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x3) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x3) / 0x8, x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight << 2) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight << 2) / 0x8, x + (this.specialKeyWidth * 0x5) / 0x8, y + (this.keyHeight << 2) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x5) / 0x8, y + (this.keyHeight << 2) / 0x8, x + (this.specialKeyWidth * 0x5) / 0x8, y + (this.keyHeight << 1) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x5) / 0x8, y + (this.keyHeight << 1) / 0x8, x + (this.specialKeyWidth * 0x6) / 0x8, y + (this.keyHeight << 1) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x6) / 0x8, y + (this.keyHeight << 1) / 0x8, x + (this.specialKeyWidth * 0x6) / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x6) / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x6) / 0x8);
		gfx.drawLine(x + (this.specialKeyWidth * 0x3) / 0x8, y + (this.keyHeight * 0x6) / 0x8, x + this.specialKeyWidth / 0x8, y + (this.keyHeight * 0x9) / 0x10);
		y += this.keyHeight + this.rowGap;
		x = this.left + 0x2;
		ScreenManager.drawPanel(gfx, ((this.layoutIndex > 0x0 || this.selectedRow == 0x3 && this.selectedCol == 0x1) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (0x2 * this.keyWidth) + this.keyGap, this.keyHeight);
		gfx.drawString("123", x + this.keyWidth + this.keyGap / 0x2, y + this.textBaseline, 17);
		x += 0x2 * (this.keyWidth + this.keyGap);
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 0x3 && this.selectedCol == 0x2) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (0x3 * this.keyWidth) + (0x2 * this.keyGap), this.keyHeight);
		x += 0x3 * (this.keyWidth + this.keyGap);
		drawKey(gfx, ',', x, y, this.selectedCol == 0x3 && this.selectedRow == 0x3);
		x += this.keyWidth + this.keyGap;
		drawKey(gfx, '.', x, y, this.selectedCol == 0x4 && this.selectedRow == 0x3);
		x += this.keyWidth + this.keyGap;
		drawKey(gfx, '?', x, y, this.selectedCol == 0x5 && this.selectedRow == 0x3);
		x += this.keyWidth + this.keyGap;
		// hide key with a down arrow icon
		ScreenManager.drawPanel(gfx, ((this.selectedRow == 0x3 && this.selectedCol == 0x6) ? ThemeLoader.highlightPanelImage : ThemeLoader.panelImage), x, y, (0x2 * this.keyWidth) + this.keyGap, this.keyHeight);
		gfx.drawRect(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x3 / 0x8, y + this.keyHeight / 0x8, ((0x2 * this.keyWidth) + this.keyGap) * 0x2 / 0x8, this.keyHeight / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x3 / 0x8, y + (this.keyHeight * 0x3) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x3 / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x3 / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x2 / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x2 / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x4 / 0x8, y + (this.keyHeight * 0x7) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x4 / 0x8, y + (this.keyHeight * 0x7) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x6 / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x6 / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x5 / 0x8, y + (this.keyHeight * 0x5) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x5 / 0x8, y + (this.keyHeight * 0x5) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x5 / 0x8, y + (this.keyHeight * 0x3) / 0x8);
		gfx.drawLine(x + ((0x2 * this.keyWidth) + this.keyGap) * 0x5 / 0x8, y + (this.keyHeight * 0x3) / 0x8, x + ((0x2 * this.keyWidth) + this.keyGap) * 0x3 / 0x8, y + (this.keyHeight * 0x3) / 0x8);
	}

	protected final boolean selectAt(int mx, int my) {
		if ((my - this.top - 0x2) % (this.keyHeight + this.rowGap) <= this.keyHeight) {
			int row = (my - this.top - 0x2) / (this.keyHeight + this.rowGap);
			switch (row) {
			case 0:
				if (mx - this.left - 0x2 > 0x0 && (mx - this.left - 0x2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					int col = (mx - this.left - 0x2) / (this.keyWidth + this.keyGap);
					if (col != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = col;
						requestRepaint();
					}
					return true;
				}
				break;
			case 0x1:
				if (mx - this.left - 0x2 - (this.keyWidth + this.keyGap) / 0x2 > 0x0 && (mx - this.left - 0x2 - (this.keyWidth + this.keyGap) / 0x2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					int col = (mx - this.left - 0x2 - (this.keyWidth + this.keyGap) / 0x2) / (this.keyWidth + this.keyGap);
					if (col > 0x8) {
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
			case 0x2:
				int col = (mx - this.left - 0x2 - (this.keyWidth + this.keyGap) / 0x2) / (this.keyWidth + this.keyGap);
				if (col > 0x8) {
					col = 0x8;
				}
				if (col == 0x8 || (mx - this.left - 0x2 - (this.keyWidth + this.keyGap) / 0x2) % (this.keyWidth + this.keyGap) <= this.keyWidth) {
					if (col != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = col;
						requestRepaint();
					}
					return true;
				}
				break;
			case 0x3:
				int x = this.left + 0x2;
				if (mx <= x || mx >= x + (0x2 * this.keyWidth) + this.keyGap) {
					x += 0x2 * (this.keyWidth + this.keyGap);
					if (mx > x && mx < x + (0x3 * this.keyWidth) + (0x2 * this.keyGap)) {
						if (0x2 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 0x2;
							requestRepaint();
						}
						return true;
					}
					x += (0x3 * this.keyWidth) + (0x2 * this.keyGap);
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (0x3 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 0x3;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (0x4 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 0x4;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + this.keyWidth) {
						if (0x5 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 0x5;
							requestRepaint();
						}
						return true;
					}
					x += this.keyWidth;
					x += this.keyGap;
					if (mx > x && mx < x + (0x2 * this.keyWidth) + this.keyGap) {
						if (0x6 != this.selectedCol || row != this.selectedRow) {
							this.selectedRow = row;
							this.selectedCol = 0x6;
							requestRepaint();
						}
						return true;
					}
					break;
				} else {
					if (0x1 != this.selectedCol || row != this.selectedRow) {
						this.selectedRow = row;
						this.selectedCol = 0x1;
						requestRepaint();
					}
					return true;
				}
			}
		}
		this.selectedCol = -0x1;
		this.selectedRow = -0x1;
		requestRepaint();
		return true;
	}

	protected final boolean pointerReleased(int mx, int my) {
		try {
			if (this.selectedRow == 0x3 && this.selectedCol == 0x6) {
				screenManager.showMenu(false);
				return true;
			}

			if (this.selectedCol == -0x1 || this.selectedRow == -0x1) {
				return false;
			}

			switch (this.selectedRow) {
			case 0:
				if (listener != null) {
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][this.selectedCol]) : this.layouts[this.layoutIndex][this.selectedCol]);
				}
				break;
			case 0x1:
				if (listener != null) {
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][0xa + this.selectedCol]) : this.layouts[this.layoutIndex][0xa + this.selectedCol]);
				}
				break;
			case 0x2:
				if (this.selectedCol == 0x0) {
					this.shifted = !this.shifted;
					if (this.layoutIndex > 0x0) {
						if (this.layoutIndex == 0x1) {
							this.layoutIndex = 0x2;
						} else {
							this.layoutIndex = 0x1;
						}
					}
				} else if (this.selectedCol == 0x8) {
					if (listener != null) {
						// backspace
						listener.pressKey(-5);
					}
				} else if (listener != null) {
					listener.pressKey(this.shifted ? Character.toUpperCase(this.layouts[this.layoutIndex][0x12 + this.selectedCol]) : this.layouts[this.layoutIndex][0x12 + this.selectedCol]);
				}
				break;
			case 0x3:
				switch (this.selectedCol) {
				case 0x1:
					if (this.layoutIndex == 0) {
						this.layoutIndex = 1;
					} else {
						this.layoutIndex = 0;
					}
					this.shifted = false;
					break;
				case 0x2:
					if (listener != null) {
						listener.pressKey(' ');
					}
					break;
				case 0x3:
					if (listener != null) {
						listener.pressKey(',');
					}
					break;
				case 0x4:
					if (listener != null) {
						listener.pressKey('.');
					}
					break;
				case 0x5:
					if (listener != null) {
						listener.pressKey('?');
					}
					break;
				}
				break;
			}
		} finally {
			this.selectedCol = -0x1;
			this.selectedRow = -0x1;
			requestRepaint();
		}
	
		return true;
	}

	protected final boolean pointerPressed(int mx, int my) {
		return selectAt(mx, my);
	}
	private static TextEditor listener;

	public static void setListener(TextEditor listener) {
		TextKeyboard.listener = listener;
	}
}
