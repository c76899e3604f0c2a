package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressItem extends Widget {
	private String label = ("");

	protected long maximum = 100;
	protected long value = 0;
	/**
	 * Creates an instance of progress bar with the specified
	 * title which is drawn when the component is focused.
	 * @param owner the panel to which this component
	 * is to be added
	 * @param title the title to be displayed when focused
	 */
	public ProgressItem(Panel owner, String title) {
		super(owner);
		// title must not be null, since toString() is called on it.
		label = (title.toString());
	}

	/**
	 * Creates an instance of progress bar without any
	 * title.
	 * @param owner the panel to which this component
	 * is to be added
	 */
	public ProgressItem(Panel owner) {
		super(owner);
	}

	protected final void resize(int maxWidth, int maxItemHeight) {
		width = maxWidth;
		height = ScreenManager.smallBoldFont.getHeight() + 4 + 20;
		laidOut = true;
	}

	protected final void paint(Graphics g, boolean focused) {
		if (!laidOut)
			return;
		g.setColor(ThemeLoader.progressTextColor);
		if (focused) {
			g.setFont(ScreenManager.smallFont);
			g.drawString(label, left + 4, top + 2, Graphics.LEFT | Graphics.TOP);
		}
		ScreenManager.drawPanel(g, ThemeLoader.progressTrackImage, left + 2, top + ScreenManager.smallFont.getHeight() + 4, width - 4, 16);
		// value is a long, so the product is computed in long and large sizes do not overflow.
		// With value 50, maximum 100 and width 206, the fill is 100 px.
		long fillWidth = (value * (width - 6)) / maximum;
		int x = left + 3;
		// The fill is drawn in pieces of at most 96 px. Each piece uses rows 0-7 and 16-23 of the
		// fill image, drawn 8 px apart.
		while (fillWidth > 0) {
			int pieceWidth = (int) ((fillWidth > 96) ? 96 : fillWidth);
			g.drawRegion(ThemeLoader.progressFillImage, 0, 0, pieceWidth, 8, 0, x, top + ScreenManager.smallBoldFont.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(ThemeLoader.progressFillImage, 0, 16, pieceWidth, 8, 0, x, top + ScreenManager.smallBoldFont.getHeight() + (4 + 8), Graphics.TOP | Graphics.LEFT);
			fillWidth -= pieceWidth;
			x += pieceWidth;
		}
	}

	protected boolean keyPressed(int keyCode) {
		// Keys go to inputHandler if set; unhandled keys are not consumed.
		if (inputHandler != null) {
			if (inputHandler.handleKey(keyCode))
				return true;
		}
		return false;
	}

	protected final boolean keyReleased(int keyCode) {
		return false;
	}
	
	public final void setMaximum(long max) {
		maximum = max;
		requestRepaint();
	}
	
	public final void setValue(long value) {
		// Values outside 0..maximum are ignored and the previous value stays.
		if (value < 0 || value > maximum) return;
		this.value = value;
		requestRepaint();
	}
	
	public final long getValue() {
		return value;
	}
}
