package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An input item in which the content is echoed
 * in a masked form, so that someone looking at
 * the screen can't read it. Useful for passwords and
 * authentication data.
 */
public final class MaskedTextField extends InputItem {
	private int limit = 0x10000;
	
	public MaskedTextField(Panel owner, String title) {
		super(owner, title);
		this.limit = 0x10000;
	}

	public MaskedTextField(Panel owner) {
		super(owner);
		this.limit = 0x10000;
	}

	public final void openEditor() {
		TextInputScreen.show(this, (title != null ? title : ""), getText(), limit);
	}

	protected final void paint(Graphics g, boolean focused) {
		if (!laidOut) return;
		g.clipRect(left + 0x2, top, width - 0x4, height);
		int x = left + 0x4 + paddingX;
		int y = top + 0x4 + padding;
		int w = width - 0x2 * (0x4 + paddingX);
		int h = height - 0x2 * (0x4 + padding);
		if (title != null) {
			if (focused) {
				g.setColor(ThemeLoader.inputLabelColor);
				g.setFont(ScreenManager.smallFont);
				g.drawString(title, left + 0x4, top + 0x3, Graphics.LEFT | Graphics.TOP);
			}
			y += ScreenManager.smallFont.getHeight();
			h -= ScreenManager.smallFont.getHeight();
		}
		ScreenManager.drawPanel(g, ThemeLoader.inputFieldImage, left + 0x4, y - padding, width - 8, h + 0x2 * padding);
		g.setFont(ScreenManager.smallBoldFont);
		g.setColor(ThemeLoader.inputTextColor);
		char[] maskedText = new char[buffer.length()];
		for (int i = 0; i < maskedText.length; ++i) {
			maskedText[i] = '*';
			if (i == caretIndex && pendingChar != 0)
				maskedText[i] = buffer.charAt(caretIndex);
		}
		int cursX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0x0, caretIndex) + scrollOffset;
		if (cursX + ScreenManager.smallBoldFont.charWidth(pendingChar) > x + w) {
			scrollOffset -= cursX - x - w + ScreenManager.smallBoldFont.charWidth(pendingChar);
			cursX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0x0, caretIndex) + scrollOffset;
		} else if (cursX < x) {
			scrollOffset += x - cursX;
			cursX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0x0, caretIndex) + scrollOffset;
		}
		g.clipRect(x, top, w, height);
		g.setColor(ThemeLoader.inputTextColor);
		g.drawString(new String(maskedText), x + scrollOffset, y, Graphics.LEFT | Graphics.TOP);
		if (caretVisible) {
			g.setColor(ThemeLoader.caretColor);
			g.drawLine(cursX, y, cursX, y + ScreenManager.smallBoldFont.getHeight());
		}
		if (repaintPending) {
			screenManager.paintCommands(g, focused);
			repaintPending = false;
		}
	}
}
