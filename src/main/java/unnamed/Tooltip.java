/*
 * Centred popup that shows a line of text above the cursor sprite, with an optional cancel action.
 * show and hide push and pop it on the screen manager under lock. An AnimationThread is started on
 * first show and dropped through clearAnimationThread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tooltip extends Widget
{
	private String text;
	private boolean shown;

	private AnimationThread animationThread;

	private int spriteX, spriteY;
	private int centerX, centerY;
	
	private ActionListener callback;
	
	public Tooltip ()
	{
		super (screenManager);
	}

	/**
	 * Width is the text width plus 16, or 32 when the text is narrower than 16px; height fits 16px
	 * of margins plus the sprite and one line of text.
	 */
	protected final void resize (final int width, final int height)
	{
		synchronized (lock)
		{
			final int stringWidth = ScreenManager.smallBoldFont.stringWidth (this.text);
			
			this.width = 16 > stringWidth ?
				32 : stringWidth + 16;
			
			this.height = 16 + ThemeLoader.cursorSprite.getHeight() + ScreenManager.smallBoldFont.getHeight();
			
			laidOut = true;
		}
	}
	
	/**
	 * The given x and y are ignored: the box is always centred in the screen manager's area. For
	 * example, width 100 on a 240px screen puts left 70px in.
	 */
	protected final void setPosition (final int x, final int y)
	{
		synchronized (lock)
		{
			final int dx = screenManager.left + (screenManager.width - this.width) / 2;
			final int dy = screenManager.top + (screenManager.height - this.height) / 2;

			spriteX = dx + (this.width - ThemeLoader.cursorSprite.getHeight()) / 2;
			spriteY = dy + this.height - 6 - ThemeLoader.cursorSprite.getHeight();
			
			centerX = dx + this.width / 2;
			centerY = dy + 6;
			
			super.setPosition (dx, dy);
		}
	}

	protected final void paint (final Graphics graphics, final boolean force)
	{
		// Painting happens only after resize has run and while the popup is shown; the cancel soft
		// key is drawn only when a callback exists.
		if (laidOut && shown)
		{
			graphics.setClip (screenManager.left, screenManager.top, screenManager.getWidth(), screenManager.getHeight());
			
			ScreenManager.drawPanel (graphics, ThemeLoader.infoPanelImage, left, top, width, height);
			graphics.setColor (ThemeLoader.tooltipTextColor);
			graphics.setFont (ScreenManager.smallBoldFont);
			graphics.drawString (text, centerX, centerY, Graphics.TOP | Graphics.HCENTER);

			ThemeLoader.cursorSprite.setPosition (spriteX, spriteY);
			ThemeLoader.cursorSprite.paint (graphics);
			
			if (callback != null) screenManager.paintSoftKeys (graphics, "", Strings.get ("shGUICmdCancel"));
		}
	}
	
	protected final boolean keyPressed (final int keyCode)
	{
		// Key -7 runs the callback when one is set; every key is consumed because the method
		// always returns true.
		if (keyCode == -7 && callback != null) callback.perform();
		return true;
	}

    public final void show (final String text, final ActionListener callback)
	{
		synchronized (lock)
		{
			this.callback = callback;
			this.text = text;
			
			// A second show while visible does not push again: it lays out again for the new text
			// and repaints.
			if (!shown)
			{
				shown = true;

				if (animationThread == null)
				{
					animationThread = new AnimationThread (this);
					animationThread.start();
				}

				screenManager.pushScreen (this);
			}
			else
			{
				resize (width, height);
				setPosition (left, top);
				screenManager.requestRepaint();
			}
		}
	}

	public final void hide()
	{
		synchronized (lock)
		{
			shown = false;
			screenManager.popScreen (this);
		}
	}
	
	static boolean isShown (final Tooltip owner)
	{
		return owner.shown;
	}

	/**
	 * The argument is ignored; clearing the field lets the next show start a new thread.
	 */
	static void clearAnimationThread (final Tooltip owner, final AnimationThread value)
	{
		owner.animationThread = null;
	}
}
