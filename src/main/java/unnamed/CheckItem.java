/*
 * A checkbox row with text and an optional icon, toggled by select keys or a tap. An optional
 * ItemFilter can veto each toggle. setChecked and setText repaint only while the item is shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckItem extends Widget {
	private String text;
	private boolean checked;

	private ItemFilter validator;
	private Image icon;

	/**
	 * value must be non-null, since toString is called on it.
	 */
	public CheckItem(Panel panel, String value) {
		super(panel);
		this.text = "";
		this.checked = false;
		this.text = value.toString();
	}

	protected final void resize(int width, int h) {
		synchronized (lock) {
			this.width = width;
			// Height is the font height plus 4 when the font is taller than 16 pixels, otherwise
			// 20. It is then raised to at least the check image height plus 2. Example: a 14-pixel
			// font and a 22-pixel image give 24.
			height = ScreenManager.smallBoldFont.getHeight() > 16 ? ScreenManager.smallBoldFont.getHeight() + 4
					: 20;

			if (height < ThemeLoader.checkedImage.getHeight() + 2) {
				height = ThemeLoader.checkedImage.getHeight() + 2;
			}

			laidOut = true;
		}
	}

	protected final void paint(Graphics graphics, boolean focused) {
		if (!laidOut)
			return;
		// Text starts past the checkbox image, and also past the icon when one is set, with a
		// 3-pixel gap after each.
		int textX = left + 5 + ThemeLoader.checkedImage.getWidth() + 3;
		if (icon != null)
			textX += icon.getWidth() + 3;
		graphics.clipRect(left + paddingX, top, width - 2 * paddingX, height);
		graphics.setColor(ThemeLoader.checkItemTextColor);
		graphics.setFont(ScreenManager.smallBoldFont);
		graphics.drawString(text, textX, top + height - 3,
				Graphics.LEFT | Graphics.BOTTOM);
		if (checked)
			graphics.drawImage(ThemeLoader.checkedImage, left + 5, top + height
					/ 2, Graphics.LEFT | Graphics.VCENTER);
		else
			graphics.drawImage(ThemeLoader.uncheckedImage, left + 5, top + height
					/ 2, Graphics.LEFT | Graphics.VCENTER);

		if (icon != null)
			graphics.drawImage(icon, left + 8 + ThemeLoader.checkedImage.getWidth(), top
					+ height / 2, Graphics.LEFT | Graphics.VCENTER);
	}

	protected final boolean pointerPressed(int x, int y) {
		// A vetoed tap returns false, so it is not consumed; a vetoed select key in keyPressed
		// still returns true.
		if (validator != null && !validator.accepts(this))
			return false;
		setChecked(!checked);
		return true;
	}

	protected final boolean keyPressed(int key) {
		if (this.inputHandler != null && this.inputHandler.handleKey(key))
			return true;
		if (key == -5 || key == -42 || key == 13 || key == 10
				|| key == Canvas.KEY_NUM5) {
			// fire/select keys and Enter toggle the box
			if (this.validator == null || this.validator.accepts(this)) {
				setChecked(!checked);
			}
			return true;
		}
		return false;
	}

	protected final boolean keyReleased(int key) {
		return false;
	}

	public final void setValidator(ItemFilter validator) {
		this.validator = validator;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final boolean isChecked() {
		return this.checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
		if (this.shown)
			this.screenManager.requestRepaint();
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		this.text = text.toString();
		if (this.shown)
			this.screenManager.requestRepaint();
	}
}
