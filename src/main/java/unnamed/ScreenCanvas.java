package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Full screen canvas that hosts the ScreenManager: paints it, lays it out on
 * size changes and forwards the key and pointer events to it.
 */
final class ScreenCanvas extends Canvas
{
	Display display;
	private ScreenManager screen;
	private ScreenManager target;

	/**
	 * screen gets painting, size and visibility, while target gets key and pointer input. They may
	 * be the same object.
	 */
	ScreenCanvas(ScreenManager screen, Display display, ScreenManager target)
	{
		this.screen = screen;
		this.display = display;
		this.target = target;

		// Pointer support is read once, when the canvas is built, and kept in a static.
		ScreenManager.hasPointer = hasPointerEvents();
		setFullScreenMode(true);
	}

	protected final void paint(Graphics g)
	{
		screen.paint(g, true);
	}

	protected final void sizeChanged(int w, int h)
	{
		screen.resize(w, h);
	}

	protected final void showNotify()
	{
		// Showing and hiding always set focus and visibility together.
		screen.setFocused(true);
		screen.setVisible(true);
	}

	protected final void hideNotify()
	{
		screen.setFocused(false);
		screen.setVisible(false);
	}

	protected final void keyPressed(int keyCode)
	{
		target.keyPressed(keyCode);
	}

	protected final void keyRepeated(int keyCode)
	{
		// Held key: the accelerating repeat thread delivers keyRepeated until release.
		target.keyRepeater.trigger(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		target.keyReleased(keyCode);
	}

	protected final void pointerPressed(int x, int y)
	{
		target.pointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		target.pointerReleased(x, y);
	}

	protected final void pointerDragged(int x, int y)
	{
		target.pointerDragged(x, y);
	}
}
