package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tooltip extends Component2
{
	private String text;
	private boolean shown;

	private AnimationThread showThread;

	private int textX, textY;
	private int centerX, centerY;
	
	private ActionListener callback;
	
	public Tooltip ()
	{
		super (screen);
	}

	protected final void updateSize (final int width, final int height)
	{
		synchronized (lock)
		{
			final Tooltip owner = this;
			
			final int stringWidth = ScreenManager.smallBoldFont.stringWidth (owner.text);
			
			owner.width = 16 > stringWidth ?
				32 : stringWidth + 16;
			
			owner.height = 16 + Theme.cursorSprite.getHeight() + ScreenManager.smallBoldFont.getHeight();
			
			visible = true;
		}
	}
	
	protected final void layoutContent (final int width, final int height)
	{
		synchronized (lock)
		{
			final int dx = screen.x + (screen.width - this.width) / 2;
			final int dy = screen.y + (screen.height - this.height) / 2;

			textX = dx + (this.width - Theme.cursorSprite.getHeight()) / 2;
			textY = dy + this.height - 6 - Theme.cursorSprite.getHeight();
			
			centerX = dx + this.width / 2;
			centerY = dy + 6;
			
			super.layoutContent (dx, dy);
		}
	}

	protected final void paint (final Graphics graphics, final boolean force)
	{
		if (visible && shown)
		{
			graphics.setClip (screen.x, screen.y, screen.getWidth(), screen.getHeight());
			
			ScreenManager.drawPanel (graphics, Theme.panelImage, x, y, width, height);
			graphics.setColor (Theme.tooltipTextColor);
			graphics.setFont (ScreenManager.smallBoldFont);
			graphics.drawString (text, centerX, centerY, 17);

			Theme.cursorSprite.setPosition (textX, textY);
			Theme.cursorSprite.paint (graphics);
			
			if (callback != null) screen.paintSoftKeys (graphics, "", Strings.get ("shGUICmdCancel"));
		}
	}
	
	protected final boolean handleKey (final int keyCode)
	{
		if (keyCode == -7 && callback != null) callback.perform();
		return true;
	}

    public final void show (final String text, final ActionListener callback)
	{
		synchronized (lock)
		{
			this.callback = callback;
			this.text = text;
			
			if (!shown)
			{
				shown = true;

				if (showThread == null)
				{
					showThread = new AnimationThread (this);
					showThread.start();
				}

				screen.pushScreen (this);
			}
			else
			{
				updateSize (width, height);
				layoutContent (x, y);
				screen.requestRepaint();
			}
		}
	}

	public final void hide()
	{
		synchronized (lock)
		{
			shown = false;
			screen.popScreen (this);
		}
	}
	
	static boolean isShown (final Tooltip owner)
	{
		return owner.shown;
	}

	static void clearShowThread (final Tooltip owner, final AnimationThread value)
	{
		owner.showThread = null;
	}
}
