package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component
{
	public int index;
	protected boolean enabled = true;

	public abstract int getHeight2();

	public abstract void paint (Graphics g, int x, int y, int width);
}
