/*
 * Text input item whose content is painted as asterisks, while editing happens in a
 * TextInputScreen opened with the password constraint. paint draws an optional title, the field
 * panel and the masked text, and adjusts scrollOffset so the caret stays inside the field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * An input item in which the content is echoed
 * in a masked form, so that someone looking at
 * the screen can't read it. Useful for passwords and
 * authentication data.
 */
public final class MaskedTextField extends InputItem {
	private int constraints = TextField.PASSWORD;
	
	public MaskedTextField(Panel owner, String title) {
		super(owner, title);
		this.constraints = TextField.PASSWORD;
	}

	public MaskedTextField(Panel owner) {
		super(owner);
		this.constraints = TextField.PASSWORD;
	}

	public final void openEditor() {
		// A missing title is passed on as an empty string.
		TextInputScreen.show(this, (title != null ? title : ""), getText(), constraints);
	}

	protected final void paint(Graphics g, boolean focused) {
		if (!laidOut) return;
		g.clipRect(left + 2, top, width - 4, height);
		int x = left + 4 + paddingX;
		int y = top + 4 + padding;
		int w = width - 2 * (4 + paddingX);
		int h = height - 2 * (4 + padding);
		// The title is drawn only when focused, but its line is reserved either way, so the field
		// does not move when focus changes.
		if (title != null) {
			if (focused) {
				g.setColor(ThemeLoader.inputLabelColor);
				g.setFont(ScreenManager.smallFont);
				g.drawString(title, left + 4, top + 3, Graphics.LEFT | Graphics.TOP);
			}
			y += ScreenManager.smallFont.getHeight();
			h -= ScreenManager.smallFont.getHeight();
		}
		ScreenManager.drawPanel(g, ThemeLoader.inputFieldImage, left + 4, y - padding, width - 8, h + 2 * padding);
		g.setFont(ScreenManager.smallBoldFont);
		g.setColor(ThemeLoader.inputTextColor);
		char[] maskedText = new char[buffer.length()];
		for (int i = 0; i < maskedText.length; ++i) {
			maskedText[i] = '*';
			// While a key is pending, the character at the caret is shown in clear so the user
			// sees which one is being chosen.
			if (i == caretIndex && pendingChar != 0)
				maskedText[i] = buffer.charAt(caretIndex);
		}
		// The caret is measured on the masked text, so its position matches what is drawn.
		int caretX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0, caretIndex) + scrollOffset;
		// The text shifts left by the overflow past the right edge, or right by the gap before the
		// left edge. With the field from x=10 to 110 and the caret at 118 plus a 6-pixel pending
		// character, scrollOffset drops by 14 and the caret lands at 104.
		if (caretX + ScreenManager.smallBoldFont.charWidth(pendingChar) > x + w) {
			scrollOffset -= caretX - x - w + ScreenManager.smallBoldFont.charWidth(pendingChar);
			caretX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0, caretIndex) + scrollOffset;
		} else if (caretX < x) {
			scrollOffset += x - caretX;
			caretX = x + ScreenManager.smallBoldFont.charsWidth(maskedText, 0, caretIndex) + scrollOffset;
		}
		g.clipRect(x, top, w, height);
		g.setColor(ThemeLoader.inputTextColor);
		g.drawString(new String(maskedText), x + scrollOffset, y, Graphics.LEFT | Graphics.TOP);
		if (caretVisible) {
			g.setColor(ThemeLoader.caretColor);
			g.drawLine(caretX, y, caretX, y + ScreenManager.smallBoldFont.getHeight());
		}
		// Commands are repainted only when a repaint was flagged, and the flag is then cleared.
		if (repaintPending) {
			screenManager.paintCommands(g, focused);
			repaintPending = false;
		}
	}
}
