/*
 * Shows a grid of punctuation characters over the bottom of the screen and inserts the chosen one
 * into a TextEditor. setListener resets the cursor, stores the editor and pushes the screen.
 * resize computes the cell size and the row and column counts that keyPressed, pointerPressed and
 * paint all use, with index = row * columns + col. A pick, by key or by tap, calls insertChar and
 * then commitPendingChar, and pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CharPickerScreen extends Widget {
	private static final String SELECT_KEY = Strings.get("shGUICmdSelect"), CANCEL_KEY = Strings.get("shGUICmdCancel");
	private int gridHeight;
	private int rows;
	private int columns;
	private char[] chars;

	private int cellWidth, cellHeight, cursorCol, cursorRow, originX;
	private TextEditor listener;

	protected CharPickerScreen() {
		super(Widget.screenManager);
		this.chars = new char[] { '.', ',', '\'', '?', '!', '"', '-', '(', ')',
				'@', '/', ':', '_', ';', '+', '&', '%', '*', '=', '<', '>',
				'$', '[', ']', '{', '}', '\\', '~', '^', '#', '|' };
	}

	protected final void resize(int width, int h) {
		this.width = width;
		super.height = h;

		// Cells are the width of 'M' plus 4 pixels. Example: charWidth 10 gives cellWidth 14, and
		// a width of 240 gives columns (240 - 4) / 14 = 16. The 31 characters then give rows 31 /
		// 16 = 1, plus 1 for the remainder, so 2 rows.
		cellWidth = ScreenManager.mediumBoldFont.charWidth('M') + 4;
		columns = (width - 4) / cellWidth;
		rows = chars.length / columns;
		if (chars.length % columns != 0)
			rows++;
		cellHeight = ScreenManager.mediumBoldFont.getHeight() + 4;
		// Allows a 5-pixel margin above and below the grid.
		gridHeight = 5 + 5 + rows * cellHeight;
		laidOut = true;
	}

	protected final void setPosition(int x, int y) {
		// Centers the grid horizontally and moves the widget down so its gridHeight-tall panel
		// sits at the bottom of the height given to resize.
		originX = (x + width - cellWidth * columns) / 2;
		super.setPosition(x, y + super.height - gridHeight);
	}

	protected final boolean keyPressed(int key) {
		if (this.inputHandler != null && this.inputHandler.handleKey(key))
			return true;
		// This key closes the picker without inserting anything.
		if (key == -7) {
			Widget.screenManager.popScreen(this);
			return true;
		}
		if (key == -5 || key == -6 || key == -42 || key == Canvas.KEY_NUM5)
			// select keys insert the highlighted character
			{
			this.listener.insertChar(this.chars[this.cursorRow * this.columns
					+ this.cursorCol]);
			this.listener.commitPendingChar();
			Widget.screenManager.popScreen(this);
			return true;
		}
		if (key == -3 || key == -38 || key == Canvas.KEY_NUM4)
			// Left, 4
			--this.cursorCol;
		else if (key == -4 || key == -39 || key == Canvas.KEY_NUM6)
			// Right, 6
			++this.cursorCol;
		else if (key == -1 || key == Canvas.KEY_NUM2)
			// Up, 2
			--this.cursorRow;
		else if (key == -2 || key == Canvas.KEY_NUM8)
			// Down, 8
			++this.cursorRow;
		// Moves past either side wrap into the neighbouring row, and rows wrap from top to bottom.
		// A cell past the last character on a partial last row sends the cursor back to the first
		// cell. Example with 16 columns and 31 characters: Right from row 1, column 14 reaches
		// index 31, so the cursor resets to row 0, column 0.
		if (this.cursorCol < 0) {
			--this.cursorRow;
			this.cursorCol = this.columns - 1;
		}
		if (this.cursorCol >= this.columns) {
			this.cursorCol = 0;
			++this.cursorRow;
		}
		if (this.cursorRow < 0)
			this.cursorRow = this.rows - 1;
		if (this.cursorRow >= this.rows)
			this.cursorRow = 0;
		if (this.cursorRow * this.columns + this.cursorCol >= this.chars.length) {
			this.cursorRow = (this.cursorCol = 0);
		}
		// Every key that reaches here is consumed and repaints the picker, even if the cursor did
		// not move.
		super.requestRepaint();

		return true;
	}

	protected final boolean pointerPressed(int px, int py) {
		// A tap above the picker closes it.
		if (py < this.top) {
			Widget.screenManager.popScreen(this);
			return true;
		}
		int col = (px - originX) / cellWidth;
		int row = (py - top - 5) / cellHeight;
		int index = row * columns + col;
		// A tap right of the grid, or on an empty cell of the last row, inserts nothing but is
		// still consumed.
		if (col < columns && index < chars.length) {
			listener.insertChar(chars[index]);
			listener.commitPendingChar();
			Widget.screenManager.popScreen(this);
		}
		return true;
	}

	protected final boolean keyReleased(int key) {
		return false;
	}

	protected final void paint(Graphics graphics, boolean focused) {
		ScreenManager.drawPanel(graphics, ThemeLoader.dialogPanelImage, left, top, width, gridHeight);
		graphics.setColor(ThemeLoader.charPickerGridColor);
		// drawRect covers w + 1 by h + 1 pixels, so the grid height rows * cellHeight, which
		// equals gridHeight - 10, is passed minus one.
		graphics.drawRect(originX, top + 5, cellWidth * columns - 1,
				gridHeight - 11);
		graphics.setFont(ScreenManager.mediumBoldFont);

		for (int i = 1; i < this.rows; ++i)
			graphics.drawLine(originX, top + 5 + this.cellHeight * i, originX
					+ this.cellWidth * this.columns - 1, top + 5
					+ this.cellHeight * i);
		for (int i = 1; i < this.columns; ++i)
			graphics.drawLine(originX + this.cellWidth * i, top + 5, originX
					+ this.cellWidth * i, top + 5 + this.cellHeight
					* this.rows - 1);

		graphics.setColor(ThemeLoader.charPickerCursorColor);
		// The offsets of 1 and 6 keep the highlight inside the grid lines, which start at top + 5.
		graphics.fillRect(originX + this.cellWidth * this.cursorCol + 1, top
				+ this.cellHeight * this.cursorRow + 6, this.cellWidth - 1,
				this.cellHeight - 1);
		graphics.setColor(ThemeLoader.charPickerTextColor);
		int index = 0;

		for (int y = 0; y < this.rows; ++y) {
			for (int x = 0; x < this.columns; ++x) {
				graphics.drawChar(this.chars[index], originX + this.cellWidth * x
						+ (this.cellWidth - ScreenManager.mediumBoldFont
								.charWidth(this.chars[index])) / 2, top + 7
						+ this.cellHeight * y, 0);
				// Stops after the last character, so a partial last row draws nothing in its empty
				// cells.
				if (++index >= this.chars.length) {
					break;
				}
			}
		}
		Widget.screenManager.paintSoftKeys(graphics, SELECT_KEY, CANCEL_KEY);
	}

	public final void onCancel() {
		Widget.screenManager.popScreen(this);
	}

	/**
	 * Must run before the picker is used, because both key and tap picks write to this listener.
	 */
	protected final void setListener(TextEditor textEditor) {
		this.cursorCol = (this.cursorRow = 0);
		this.listener = textEditor;
		Widget.screenManager.pushScreen(this);
	}

	public final void update() {
		super.requestRepaint();
	}
}
