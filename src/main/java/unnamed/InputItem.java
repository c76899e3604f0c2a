/*
 * Single-line text field that keeps its text in a StringBuffer with a caret index and a horizontal
 * scroll offset, and draws an optional label, a themed background panel, the visible part of the
 * text and a caret line. Character entry has two steps: insertChar writes a pending character at
 * the caret without moving it, and commitPendingChar advances past it, while pressKey inserts a
 * finished character at once. Keys go first to an optional input handler and then to
 * handleEditKey, which moves the caret, deletes, pastes or opens the full editor, and hands other
 * keys to KeyTextInput. The default command follows the content: clear when there is text, paste
 * when the field is empty and pasting is allowed with clipboard text present, otherwise none. Each
 * text change sends the whole string to the optional listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class InputItem extends Widget implements TextEditor, MenuCommandListener {
    /**
     * When true, a tap while the on-screen keyboard is closed shows the canvas keyboard; when
     * false, it opens the full editor instead.
     */
    public static boolean useCanvasInput = true;
    
    private static final String pasteLabel = Strings.get("shGUICmdPaste");
    private static final String clearLabel = Strings.get("shGUICmdClear");
    private static final String nativeInputLabel = Strings.get("shGUICmdNativeInput");
    
	private int lineCount = 1;
    
	/**
	 * '\0' means nothing is pending; otherwise it is the uncommitted character sitting at
	 * caretIndex.
	 */
	protected char pendingChar = '\0';
    
	protected boolean caretVisible;
    
	protected int caretIndex = 0;
    
	protected StringBuffer buffer = new StringBuffer();
    
	/**
	 * Always zero or negative: the pixel shift added to the text's x so that the caret stays
	 * inside the field.
	 */
	protected int scrollOffset;
    
	private int inputFlags = 0;
    
	/**
	 * -1 means no native input mode; any other value is passed to KeyTextInput.setInputMode on
	 * focus, and key codes 35 and 19 are then swallowed.
	 */
	private int nativeInputIndex;
    
	private MenuItem pasteCommand;
    
	private MenuItem clearCommand;
    
	private MenuItem nativeInputCommand;
    
	private StringListener textListener;
    
	private boolean allowPaste;
    
	private int textX;
    
	private int textY;
    
	private int textWidth;
    
	private int lineHeight;
    
	private int caretX;
    
	/**
	 * Scratch array for measuring the text before the caret; it starts at 512 chars and is
	 * replaced when the caret index exceeds its length.
	 */
	private char[] charBuffer;
    
	/**
	 * Set when the default command changes, so that the next paint also redraws the command bar.
	 */
	protected boolean repaintPending;

	public InputItem(Panel panel) {
		this(panel, (String) null, false, false);
	}
    
	public InputItem(Panel panel, String label) {
		this(panel, label, false, false);
	}
    
	public InputItem(Panel panel, String label, boolean allowPaste, boolean nativeInput) {
		this(panel, label, allowPaste, -1, nativeInput);
	}
    
	private InputItem(Panel panel,
            String label,
            boolean allowPaste,
            int flags,
            boolean nativeInput) {
		super(panel);
		this.charBuffer = new char[512];
		this.pasteCommand = new MenuItem(this, InputItem.pasteLabel);
		this.clearCommand = new MenuItem(this, InputItem.clearLabel);
		this.nativeInputCommand = new MenuItem(this, InputItem.nativeInputLabel);
		// Horizontal padding 5 and vertical padding 4 feed the text origin in setPosition and the
		// size in updateLayout.
		this.paddingX = 5;
		this.padding = 4;
		this.title = label;
		this.allowPaste = allowPaste;

		// Paste is offered only when allowed at construction; its enabled state is refreshed each
		// time the field gains focus.
		if (allowPaste)
			this.addCommand(this.pasteCommand);

		if (nativeInput)
			this.addCommand(this.nativeInputCommand);

		this.setCommandListener(this);
		this.nativeInputIndex = -1;
	}
    
	protected final void resize(int width, int height) {
		this.width = width;
		this.updateLayout();
		// paint draws nothing until this first resize has run.
		this.laidOut = true;
	}
    
	protected void paint(Graphics graphics, boolean focused) {
		if (!this.laidOut)
			return;

		// The label is drawn only while focused; a field without a label draws its frame only
		// while unfocused.
		if (this.title != null) {
			if (focused) {
				graphics.clipRect(this.left + 2, this.top, this.width - 4, this.height);
				graphics.setFont(ScreenManager.smallFont);
				graphics.setColor(ThemeLoader.inputLabelColor);
				graphics.drawString(this.title, this.left + 4, this.top + 3, Graphics.TOP | Graphics.LEFT);
			}
		} else if (!this.focused) {
			ScreenManager.drawFrame(graphics, this.left, this.top, this.width,
					this.height);
		}

		// The background spans the text line plus padding above and below, inset 4 pixels on each
		// side.
		ScreenManager.drawPanel(graphics, ThemeLoader.inputFieldImage, this.left + 4,
				this.textY - this.padding, this.width - 8, this.lineHeight
						+ 2 * this.padding);

		this.updateScroll();
		graphics.setFont(ScreenManager.smallBoldFont);
		graphics.setColor(ThemeLoader.inputTextColor);
		// Clipping to the text column hides characters scrolled off either side; the text is
		// shifted by scrollOffset, and its bottom sits on the line's lower edge.
		graphics.clipRect(this.textX, this.top, this.textWidth, this.height);
		graphics.setColor(ThemeLoader.inputTextColor);
		graphics.drawString(this.buffer.toString(), this.textX + this.scrollOffset,
				this.textY + this.lineHeight, Graphics.BOTTOM | Graphics.LEFT);

		if (this.caretVisible) {
			graphics.setColor(ThemeLoader.caretColor);
			graphics.drawLine(this.caretX, this.textY, this.caretX,
					this.textY + ScreenManager.smallBoldFont.getHeight());
		}

		if (this.repaintPending) {
			Widget.screenManager.paintCommands(graphics, focused);
			this.repaintPending = false;
		}
	}
    
	/**
	 * Puts the caret at textX plus the width of the text before it plus scrollOffset, then shifts
	 * scrollOffset so the caret keeps one 'W' of room at the right edge, or jumps back by half the
	 * field when it passes the left edge.
	 */
	private void updateScroll() {
		this.caretX = this.textX;

		if (this.caretIndex == 0) {
			this.scrollOffset = 0;
		} else {
			if (this.caretIndex > this.charBuffer.length)
				this.charBuffer = new char[this.buffer.length()];
			try {
				this.buffer.getChars(0, this.caretIndex, this.charBuffer, 0);
			}

			catch (Exception ex) {
			}

			this.caretX += ScreenManager.smallBoldFont.charsWidth(this.charBuffer, 0,
					this.caretIndex)
					+ this.scrollOffset;

			if (this.caretX + ScreenManager.smallBoldFont.charWidth('W') >= this.textX
					+ this.textWidth) {
				// Example: textX 9, textWidth 100, 'W' width 8, caretX 105 gives offset
				// 105-9-100+8 = 4, so the text moves 4 left and the caret lands at 101, exactly
				// one 'W' before the right edge at 109.
				int offset = this.caretX - this.textX - this.textWidth
						+ ScreenManager.smallBoldFont.charWidth('W');
				this.scrollOffset -= offset;
				this.caretX -= offset;
			}

			else if (this.caretX < this.textX) {
				// Scrolls right by half the field width but never past 0, then recomputes the
				// caret from the new offset.
				this.scrollOffset += this.textWidth / 2;

				if (this.scrollOffset > 0)
					this.scrollOffset = 0;

				this.caretX = this.textX
						+ ScreenManager.smallBoldFont.charsWidth(this.charBuffer, 0,
								this.caretIndex) + this.scrollOffset;
			}
		}
	}
    
	/**
	 * Example: font height 12, padding 4, no label gives height 12 + 2*(4+4) = 28; textWidth is
	 * the width minus 2*(4+5), so a width of 120 leaves 102.
	 */
	private void updateLayout() {
		this.lineHeight = ScreenManager.smallBoldFont.getHeight() * this.lineCount;
		this.height = this.lineHeight + 2 * (4 + this.padding);

		if (this.title != null)
			this.height += ScreenManager.smallFont.getHeight();

		this.textWidth = this.width - 2 * (4 + this.paddingX);
	}
    
	protected final void setPosition(int x, int y) {
		super.setPosition(x, y);
		// The text origin sits inside the 4-pixel frame plus padding, and below the label when
		// there is one.
		this.textX = x + 4 + this.paddingX;
		this.textY = y + 4 + this.padding;

		if (this.title != null)
			this.textY += ScreenManager.smallFont.getHeight();
	}
    
	protected final void setFocused(boolean focused) {
		super.setFocused(focused);

		// On focus gain, KeyTextInput and TextKeyboard are routed to this field, and the default
		// command is chosen from the current text and clipboard.
		if (focused) {
			KeyTextInput.setTarget(this);
			TextKeyboard.setListener((TextEditor) this);

			if (this.nativeInputIndex != -1)
				KeyTextInput.setInputMode(this.nativeInputIndex, false);

			this.pasteCommand.setEnabled(ClipboardHolder.text != null);

			if (this.buffer.length() > 0)
				this.setDefaultCommand(this.clearCommand);
			else if (ClipboardHolder.text != null && this.allowPaste)
				this.setDefaultCommand(this.pasteCommand);
			else
				this.setDefaultCommand((MenuItem) null);

			this.updateScroll();
		} else {
			// On focus loss, the caret is hidden and both input routes are detached.
			this.caretVisible = false;
			KeyTextInput.setTarget((TextEditor) null);
			TextKeyboard.setListener((TextEditor) null);
		}
	}
    
	public final void setCaretVisible(boolean visible) {
		this.caretVisible = visible;
		this.requestRepaint();
	}
    
	/**
	 * While a character is pending, the next one overwrites it in place, so successive calls
	 * replace the same position until commitPendingChar moves the caret.
	 */
	public final void insertChar(char c) {
		if (this.pendingChar == '\0')
			this.buffer.insert(this.caretIndex, c);
		else
			this.buffer.setCharAt(this.caretIndex, c);

		this.pendingChar = c;
		this.setCaretVisible(false);
	}
    
	public final void commitPendingChar() {
		if (this.pendingChar != '\0') {
			this.pendingChar = '\0';
			++this.caretIndex;
			this.updateScroll();

			// A length of 1 here means this commit made the field non-empty, so clear becomes the
			// default command.
			if (this.buffer.length() == 1) {
				this.setDefaultCommand(this.clearCommand);
				this.repaintPending = true;
			}

			KeyTextInput.resetKeyTimer();

			if (this.textListener != null)
				this.textListener.onTextChanged(this.buffer.toString());
		}
	}
    
	public final void pressKey(int key) {
		// Key -5 goes to the input handler and is never inserted.
		if (key == -5) {
			if (this.inputHandler != null)
				this.inputHandler.handleKey(-5);

			return;
		}

		if (this.buffer.length() == 0) {
			this.setDefaultCommand(this.clearCommand);
			this.repaintPending = true;
		}

		// Inserts at the caret, moves the caret past the new character and clears any pending
		// state.
		this.buffer.insert(this.caretIndex++, (char) key);
		this.updateScroll();
		this.pendingChar = '\0';
		KeyTextInput.resetKeyTimer();

		if (this.textListener != null)
			this.textListener.onTextChanged(this.buffer.toString());
	}
    
	public final void setText(String text) {
		this.replaceText(text);
	}
    
	public final String getText() {
		return this.buffer.toString();
	}
    
	public final void replaceText(String text) {
		this.buffer = new StringBuffer(text);

		if (this.buffer.length() > 0)
			this.setDefaultCommand(this.clearCommand);
		else if (ClipboardHolder.text != null && this.allowPaste)
			this.setDefaultCommand(this.pasteCommand);
		else
			this.setDefaultCommand((MenuItem) null);

		this.caretIndex = this.buffer.length();
		this.scrollOffset = 0;
		this.pendingChar = '\0';

		// Scrolling is recalculated only for a shown field; a focused one just restarts the key
		// timer, and an unfocused one repaints.
		if (this.isAdded()) {
			this.updateScroll();

			if (this.focused) {
				KeyTextInput.resetKeyTimer();
			} else {
				this.requestRepaint();
			}
		}

		if (this.textListener != null)
			this.textListener.onTextChanged(this.buffer.toString());
	}
    
	public final void insertText(String text) {
		this.buffer.insert(this.caretIndex, text);

		if (this.buffer.length() > 0)
			this.setDefaultCommand(this.clearCommand);
		else if (ClipboardHolder.text != null && this.allowPaste)
			this.setDefaultCommand(this.pasteCommand);
		else
			this.setDefaultCommand((MenuItem) null);

		// Example: caret 2 in "abcd" with "XY" gives "abXYcd" and caret 4.
		this.caretIndex += text.length();
		this.updateScroll();
		this.repaintPending = true;
		KeyTextInput.resetKeyTimer();

		if (this.textListener != null)
			this.textListener.onTextChanged(this.buffer.toString());
	}
    
	public final void setLabel(String label) {
		super.setTitle(label);
		this.updateLayout();
		this.requestRepaint();
	}
    
	public final void setTextListener(StringListener textListener) {
		this.textListener = textListener;
	}
    
	/**
	 * Returns true when the key was consumed here, and false to leave it to the caller.
	 */
	private boolean handleEditKey(int keyCode) {
		if ((keyCode == 35 || keyCode == 19)
				&& this.nativeInputIndex != -1) {
			return true;
		}

		// Key -3 moves the caret left, wrapping from 0 to the end; with a pending character it
		// only commits that character, which moves the caret right.
		if (keyCode == -3) {
			if (this.buffer.length() == 0)
				return false;

			if (this.pendingChar == '\0') {
				--this.caretIndex;

				if (this.caretIndex < 0)
					this.caretIndex = this.buffer.length();

				this.updateScroll();
				KeyTextInput.resetKeyTimer();
			} else {
				this.commitPendingChar();
			}

			return true;
		}

		// Key -4 moves the caret right, wrapping from past the end back to 0; a pending character
		// is committed instead.
		if (keyCode == -4) {
			if (this.buffer.length() == 0)
				return false;

			if (this.pendingChar == '\0') {
				++this.caretIndex;

				if (this.caretIndex > this.buffer.length())
					this.caretIndex = 0;

				this.updateScroll();
				KeyTextInput.resetKeyTimer();
			} else {
				this.commitPendingChar();
			}

			return true;
		}

		// Deletes on -7 (only while clear is the default), -8, 127 or 8. A pending character is
		// committed first, then the character before the caret is removed; "abc" with caret 3
		// becomes "ab" with caret 2.
		if ((keyCode == -7 && this.defaultCommand == this.clearCommand)
				|| keyCode == -8 || keyCode == 127 || keyCode == 8) {
			if (this.pendingChar != '\0') {
				this.pendingChar = '\0';
				++this.caretIndex;
			}

			if (this.caretIndex > 0) {
				this.buffer.deleteCharAt(--this.caretIndex);
				this.updateScroll();

				if (this.textListener != null)
					this.textListener.onTextChanged(this.buffer.toString());
			}

			if (this.buffer.length() == 0) {
				this.setDefaultCommand((MenuItem) null);
				this.repaintPending = true;
			}

			KeyTextInput.resetKeyTimer();
			return true;
		}

		// Keys -1 and -2 commit any pending character, and the false result lets the caller still
		// act on them.
		if (keyCode == -1 || keyCode == -2) {
			this.commitPendingChar();
			return false;
		}

		// Keys -5, 13 and 10 open the full editor.
		if (keyCode == -5 || keyCode == 13 || keyCode == 10) {
			this.openEditor();
			return true;
		}

		// In KeyTextInput mode 1, code 22 pastes the clipboard; with an empty clipboard it falls
		// through to the checks below.
		if (KeyTextInput.mode == 1 && keyCode == 22) {
			if (ClipboardHolder.text != null) {
				this.insertText(ClipboardHolder.text);
				return true;
			}
		}

		// Once the text reaches 500 characters, further keys are consumed without adding input.
		if (this.buffer.length() >= 500)
			return true;

		KeyTextInput.handleKey(keyCode);
		return false;
	}

	protected final boolean keyPressed(int key) {
		if (this.inputHandler != null && this.inputHandler.handleKey(key))
			return true;

		return this.handleEditKey(key);
	}
    
	protected final boolean keyRepeated(int key) {
		// Repeats are offered to handleEvent rather than handleKey. Only delete, caret and -1/-2
		// keys repeat as edits; other keys feed KeyTextInput.onKeyInput.
		if (this.inputHandler != null && this.inputHandler.handleEvent(this, key))
			return true;

		if (key == -8 || key == 127 || key == 8 || key == -7
				&& this.defaultCommand == this.clearCommand || key == -3
				|| key == -4 || key == -1 || key == -2)
			return this.handleEditKey(key);

		if (this.buffer.length() >= 500)
			return true;

		KeyTextInput.onKeyInput(key);
		return false;
	}
    
	protected final boolean keyReleased(int key) {
		return false;
	}
    
	public final void onCommand(MenuItem command) {
		if (command == this.pasteCommand && ClipboardHolder.text != null)
			this.insertText(ClipboardHolder.text);

		if (command == this.nativeInputCommand)
			this.openEditor();
	}
    
	protected final boolean pointerReleased(int pointerX, int pointerY) {
		// A tap while the keyboard is closed opens input instead of moving the caret.
		if (!Widget.screenManager.isKeyboardOpen()) {
			if (useCanvasInput) {
				Widget.screenManager.showKeyboard(true);
			} else {
				this.openEditor();
			}
			return true;
		}

		// Adds up the character widths, and the caret goes before the first character whose right
		// edge passes the tap. With widths of 6 starting at x 9, a tap at 20 gives index 1 (edges
		// 15, then 21).
		int drawX = this.textX + this.scrollOffset;
        
		for (int i = 0; i < this.buffer.length(); ++i) {
			drawX += ScreenManager.smallBoldFont.charWidth(this.buffer.charAt(i));

			if (drawX > pointerX) {
				this.commitPendingChar();
				this.caretIndex = i;
				this.updateScroll();
				KeyTextInput.resetKeyTimer();
				return true;
			}
		}

		// A tap past the last character puts the caret at the end.
		this.caretIndex = this.buffer.length();
		this.updateScroll();
		KeyTextInput.resetKeyTimer();
		return true;
	}
    
	public void openEditor() {
		// A missing label is passed as an empty string, and the current text seeds the editor.
		TextInputScreen.show(this, (this.title == null) ? "" : this.title,
				this.buffer.toString(), 0);
	}
}
